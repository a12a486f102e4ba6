/*
 * Runs the coin shop scene: six purchase buttons whose price labels appear once the billing helper
 * returns product details, plus a side menu and back and menu buttons. A click starts a
 * WalletBilling purchase, and the results come back through the listener registered in onEnter.
 * Bought orders are appended to the "GWU" preferences as numbered GWOrder/GWJson/GWSign triples,
 * and pending orders as Pt/Po pairs. restoreStoredPurchases consumes the first stored triple,
 * consumption starts a ConsumeTask that verifies with ServerApi, and showVerifyResult then shows
 * the outcome and restores the next triple. onEnter initializes billing and onExit releases it, so
 * purchases only work between the two.
 */
package app.lobby;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Message;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ralvenex.itw.itwmj16.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import ads.WalletBilling;
import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.SequenceAction;
import app.core.AppUtil;
import app.core.MenuItem;
import app.core.TextureAtlas;
import app.gfx.Button2;
import app.gfx.Rect2;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.gfx.TextSprite;
import app.net.CoinsHandler;
import app.net.ServerApi;

public class PaymentScene extends BaseScene {
	/**
	 * Verifies one purchase with the server off the UI thread. It holds the scene through a
	 * WeakReference, so a finished task does not keep a scene that was left alive, and the result
	 * is dropped if that scene is gone.
	 */
	public static class ConsumeTask extends AsyncTask<Void, Void, CoinsHandler> {
		public final WeakReference sceneRef;
		public final String sku;
		public final Purchase purchase;

		public ConsumeTask(PaymentScene scene, String sku, Purchase purchase) {
			this.sceneRef = new WeakReference(scene);
			this.sku = sku;
			this.purchase = purchase;
		}

		@Override
		public CoinsHandler doInBackground(Void... params) {
			try {
				// Any exception becomes a null result, which showVerifyResult treats as result
				// code 0.
				return ServerApi.verifyPurchase(this.sku, this.purchase);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void onPostExecute(CoinsHandler result) {
			PaymentScene scene = (PaymentScene) sceneRef.get();
			if (scene == null) {
				return;
			}
			// onPostExecute runs on the UI thread after doInBackground, passing the order id along
			// so the result message can name it.
			scene.showVerifyResult(this.purchase.getOrderId(), result);
		}
	}

	/**
	 * Sends a one-way report of a coin amount to the server. The first argument is 20 when
	 * fromPurchase is true and 2 otherwise. Failures are only printed and nothing is returned.
	 */
	public static class GrantTask extends AsyncTask<Void, Void, Void> {
		public final int amount;
		public final boolean fromPurchase;

		public GrantTask(int amount, boolean fromPurchase) {
			this.amount = amount;
			this.fromPurchase = fromPurchase;
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				ServerApi.reportResult(this.fromPurchase ? 20 : 2, this.amount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Product ids in button order. Index i maps to button key 101+i and to the amounts 1, 5, 11,
	 * 20, 40 and 80 in the switch statements of the click handler and onPurchased, so this list
	 * and those switches must stay aligned.
	 */
	public final ArrayList skuList = new ArrayList();
	/**
	 * Set to 5 when a purchase is reported and set to 0 by showVerifyResult. While it is positive,
	 * onBackPressed swallows back presses and decrements it, so at most five presses are blocked
	 * per purchase.
	 */
	public int retryCount = 0;

	@Override
	public void showMenu(ArrayList menuItems) {
		MenuItem menuItem = new MenuItem();
		// The music entry is built from the current state. Both 10001 and 10002 are handled in
		// onMenuAction as the same toggle.
		if (AppHelper.musicOn) {
			menuItem.setNormalIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
			menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
			menuItem.setText(AppUtil.resources.getString(R.string.menu_txt_musicoff));
			menuItem.setCommand(10001);
		} else {
			menuItem.setNormalIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
			menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
			menuItem.setText(AppUtil.resources.getString(R.string.menu_txt_musicon));
			menuItem.setCommand(10002);
		}
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setNormalIcon(AppUtil.loadAssetBitmap("menu_service.png"));
		menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
		menuItem.setText(AppUtil.resources.getString(R.string.menu_txt_service));
		menuItem.setCommand(10003);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setNormalIcon(AppUtil.loadAssetBitmap("menu_rate.png"));
		menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_rate2.png"));
		menuItem.setText(AppUtil.resources.getString(R.string.menu_txt_rate));
		menuItem.setCommand(10004);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setNormalIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
		menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
		menuItem.setText(AppUtil.resources.getString(R.string.menu_txt_exit));
		menuItem.setCommand(10007);
		menuItems.add(menuItem);

		super.showMenu(menuItems);
	}

	@Override
	public boolean onBackPressed() {
		// While a purchase is being verified, back presses only show a wait notice
		if (this.retryCount-- > 0) {
			AppHelper.showShortToast(getActivity(), AppUtil.resources.getString(R.string.txt_pleasewait));
			return true;
		}
		// Reached once the counter is zero or below. The post-decrement has already pushed it to
		// -1 or lower, which later code tolerates because onPurchased and showVerifyResult assign
		// it outright rather than adjusting it. Example: with 1, the first press tests 1>0 and
		// shows the wait toast, and the second press tests 0 and leaves.
		switchScene(new LoginScreen());
		return true;
	}

	@Override
	public void initContent() {
		Bitmap bmp = AppUtil.loadAssetBitmap("bg.jpg");
		TexturedSprite bg = new TexturedSprite(bmp);
		bg.setPosition(0.0f, 0.0f);
		// Layout uses a 960x640 coordinate space. Later positions such as the back button at x 960
		// and the topbar at y 640 are in the same space.
		bg.setSize(960.0f, 640.0f);
		bg.setFillScreen(true);
		TextureAtlas atlas = AppHelper.textureAtlas;

		addChild(bg);
		int x;
		SceneNode topbar = atlas.findSprite("topbar.png");
		topbar.setAnchor(0.0f, 1.0f);
		topbar.setPosition(0.0f, 640.0f);
		addChild(topbar);

		SceneNode logo = atlas.findSprite("logo.png");
		logo.setAnchor(0.0f, 0.0f);
		logo.setPosition(5.0f, (float) (-15));
		topbar.addChild(logo);
		// The same lock object is synchronized on in onProductDetailsReceived when that callback
		// edits the purchase buttons.
		Object lock = getGameLock();
		PlayerInfoBar pinfobar = new PlayerInfoBar(lock);
		addChild(pinfobar);
		addChild(AppHelper.createParticleEffect(), 1);
		Button2 tempObj = new Button2("common_menubtn.png", "common_menubtn2.png", atlas);
		final Button2 menubtn = tempObj;
		tempObj.setAnchor(0.0f, 0.0f);
		tempObj.setPosition(0, 0);
		tempObj.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 button) {
				AppHelper.playSound();
				// The click only plays a sound and posts the real action to the scene's handler.
				// The back button below follows the same pattern.
				PaymentScene.this.getHandler().post(new Runnable() {
					@Override
					public void run() {
						PaymentScene.this.showDefaultMenu();
					}
				});
			}
		});
		addChild(menubtn, 3);
		tempObj = new Button2("common_backbtn.png", "common_backbtn2.png", atlas);
		final Button2 backbtn = tempObj;
		tempObj.setAnchor(1.0f, 0.0f);
		tempObj.setPosition(960, 0);
		tempObj.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 button) {
				AppHelper.playSound();
				PaymentScene.this.getHandler().post(new Runnable() {
					@Override
					public void run() {
						PaymentScene.this.onBackPressed();
					}
				});
			}
		});
		addChild(backbtn, 3);
		this.skuList.add("coins1");
		this.skuList.add("coins5");
		this.skuList.add("coins11");
		this.skuList.add("coins20");
		this.skuList.add("coins40");
		this.skuList.add("coins80");
		Point[][] arrayOfPoint = new Point[][]{{new Point(190, 320), new Point(480, 320), new Point(770, 320), new Point(190, 150), new Point(480, 150), new Point(770, 150)}, {new Point(160, 320), new Point(395, 320), new Point(630, 320), new Point(160, 150), new Point(395, 150), new Point(630, 150)}};
		boolean bool = AppHelper.tempFlagJ;
		int i = 0;
		while (i < this.skuList.size()) {
			x = i + 1;
			// Image names use the 1-based index. For i = 0 they are payment_purchase1btn.png,
			// payment_purchase1btn2.png and payment_purchase1btn3.png.
			Button2 itemBtn = new Button2(String.format(Locale.US, "payment_purchase%dbtn.png", new Object[]{Integer.valueOf(x)}), String.format(Locale.US, "payment_purchase%dbtn2.png", new Object[]{Integer.valueOf(x)}), String.format(Locale.US, "payment_purchase%dbtn3.png", new Object[]{Integer.valueOf(x)}), AppHelper.fullscreenAd);
			itemBtn.setAnchor(0.5f, 0.0f);
			itemBtn.setPosition(arrayOfPoint[(bool ? 1 : 0)][i]);
			itemBtn.setScale(1.7f);
			// Key 101+i is how the click handler and onProductDetailsReceived recover the index,
			// for example key 103 gives index 2, which is sku coins11 and amount 11.
			itemBtn.setKey(i + 101);
			itemBtn.setUserData(this.skuList.get(i));
			// Buttons start disabled and are enabled only in onProductDetailsReceived, when a
			// matching product detail arrives.
			itemBtn.setEnabled(false);
			itemBtn.setListener(new Button2.ButtonListener() {
				@Override
				public void onClick(Button2 button) {
					AppHelper.playSound();
					int index = button.getKeyInt() - 101;
					int itemCount = 0;
					// The range check ignores keys outside the list. An index past 5 would leave
					// itemCount at 0.
					if (index >= 0 && index < PaymentScene.this.skuList.size()) {
						switch (index) {
							case 0:
								itemCount = 1;
								break;
							case 1:
								itemCount = 5;
								break;
							case 2:
								itemCount = 11;
								break;
							case 3:
								itemCount = 20;
								break;
							case 4:
								itemCount = 40;
								break;
							case 5:
								itemCount = 80;
								break;
						}
						// Reports the amount through GrantTask with fromPurchase false, then
						// starts the billing flow for the sku with the user id as the second
						// argument.
						new GrantTask(itemCount, false).execute(new Void[0]);
						WalletBilling.purchase((String) PaymentScene.this.skuList.get(index), String.valueOf(AppHelper.userId), "");
					}
				}
			});
			addChild(itemBtn, 3);
			Rect2 rect = new Rect2(20.0f, 60.0f, 100.0f, 22.0f);
			// Each button shows the loading text until a price arrives. Key 100 lets
			// onProductDetailsReceived find this label under each button.
			TextSprite caText = new TextSprite(AppUtil.resources.getString(R.string.txt_loading), rect.toRectF());
			caText.setAnchor(0.5f, 0.5f);
			caText.setPosition(rect.getX(), rect.getY());
			caText.setTextColor(Color.argb(255, 255, 251, 197));
			caText.setTextSize(18.0f);
			caText.setKey(100L);
			caText.setTypeface(Typeface.DEFAULT_BOLD);
			caText.setShrinkToLines(true);
			caText.setAutoFitLimits(true, 10.0f);
			caText.setShadow(2.0f, 1.0f, -1.0f, -12303292);
			itemBtn.addChild(caText);
			// x already holds i+1, so this advances the loop.
			i = x;
		}
		bool = AppHelper.tempFlagJ;
		if (bool) {
			// Shown only when AppHelper.tempFlagJ is true, at x 780, the space the second position
			// set leaves free.
			Button2 otherbtn = new Button2("other.png", "other2.png", AppHelper.textureAtlas);
			final Button2 otherbtn2 = otherbtn;
			otherbtn.setAnchor(0.0f, 0.5f);
			otherbtn.setScale(1.5f);
			otherbtn.setPosition(780, 285);
			otherbtn.setListener(new Button2.ButtonListener() {
				@Override
				public void onClick(Button2 button) {
					AppHelper.playSound();
					PaymentScene.this.getHandler().post(new Runnable() {
						@Override
						public void run() {
							AppHelper.openUrl(PaymentScene.this.getActivity(), AppHelper.buildRequestUrl(AppHelper.webUrl + AppUtil.xorDecode(new byte[]{}), 5, 0, 0, ""));
						}
					});
				}
			});
			addChild(otherbtn2, 3);
			TextSprite dollarlbl = new TextSprite("$");
			dollarlbl.setAnchor(0.0f, 1.0f);
			dollarlbl.setPosition(18, 88);
			dollarlbl.setTextColor(-1);
			dollarlbl.setTextSize(40.0f);
			dollarlbl.setTypeface(Typeface.DEFAULT_BOLD);
			dollarlbl.setOutline(0.1f, -256);
			dollarlbl.setShadow(3.0f, 2.0f, -2.0f, -16777216);
			otherbtn2.addChild(dollarlbl);
			TextSprite otherlbl = new TextSprite(AppUtil.resources.getString(R.string.txt_other));
			otherlbl.setAnchor(1.0f, 0.0f);
			otherlbl.setPosition(120, 15);
			otherlbl.setTextColor(-1);
			otherlbl.setTextSize(22.0f);
			otherlbl.setTypeface(Typeface.DEFAULT_BOLD);
			otherlbl.setShadow(2.0f, 1.0f, -1.0f, -12303292);
			otherbtn2.addChild(otherlbl);
		}
	}

	@Override
	public void onEnter() {
		// The listener's callbacks drive the whole purchase cycle. onReady asks for details of
		// every sku, and the details callback then enables the buttons, queries owned purchases
		// and restores stored ones.
		WalletBilling.init(getActivity(), new WalletBilling.WalletListener() {
			@Override
			public void onReady() {
				AppUtil.logDebug("Wallet >> onReady");
				WalletBilling.queryProductDetails(skuList);
			}

			@Override
			public void onPurchased(Purchase purchase, String purchaseType, String inappCurrency) {
				AppUtil.logDebug("Wallet >> onPurchaseSuccessed : " + purchase.getOrderId());
				// Blocks back presses until showVerifyResult resets the counter.
				PaymentScene.this.retryCount = 5;
				int rewardAmount = 0;
				int itemAmount = 0;
				int i = 0;
				// Only the first sku of the purchase is compared. If no entry matches,
				// rewardAmount stays 0 and GrantTask reports 0.
				while (i < PaymentScene.this.skuList.size()) {
					ArrayList<String> skus = purchase.getSkus();
					if (!((String) PaymentScene.this.skuList.get(i)).equals(skus.get(0))) {
						i += 1;
					} else {
						switch (i) {
							case 0:
								itemAmount = 1;
								break;
							case 1:
								itemAmount = 5;
								break;
							case 2:
								itemAmount = 11;
								break;
							case 3:
								itemAmount = 20;
								break;
							case 4:
								itemAmount = 40;
								break;
							case 5:
								itemAmount = 80;
								break;
						}
						rewardAmount = itemAmount;
						break;
					}
				}
				try {
					// Appends the order as the next triple. Example: with GWCount 2, records
					// becomes 3 and the triple is written as GWOrder3, GWJson3 and GWSign3.
					SharedPreferences pref = PaymentScene.this.getActivity().getSharedPreferences("GWU", 0);
					int records = pref.getInt("GWCount", 0) + 1;
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(String.format(Locale.US, "GWOrder%d", new Object[]{Integer.valueOf(records)}), purchase.getOrderId());
					editor.putString(String.format(Locale.US, "GWJson%d", new Object[]{Integer.valueOf(records)}), purchase.getOriginalJson());
					editor.putString(String.format(Locale.US, "GWSign%d", new Object[]{Integer.valueOf(records)}), purchase.getSignature());
					editor.putInt("GWCount", records);

					// Rewrites the pending list compactly in the same editor. Each Pt/Po pair from
					// 1 to PCount is removed, and the kept pairs are written back starting from 1.
					// Example: PCount 3, with pair 2 being this order and pair 3 older than 259200
					// seconds, leaves only pair 1 and sets PCount to 1.
					long currtime = System.currentTimeMillis() / 1000;
					ArrayList pList = new ArrayList();
					int pcount = pref.getInt("PCount", 0);
					i = 1;
					while (true) {
						long xTime;
						if (i <= pcount) {
							xTime = pref.getLong(String.format(Locale.US, "Pt%d", new Object[]{Integer.valueOf(i)}), 0);
							String xOid = pref.getString(String.format(Locale.US, "Po%d", new Object[]{Integer.valueOf(i)}), "");
							// keep other pending orders that are younger than three days
							if (currtime - xTime < 259200 && !xOid.equals(purchase.getOrderId())) {
								PendingRecord pRecord = new PendingRecord();

								pRecord.setPurchaseTime(xTime);
								pRecord.setOrderId(xOid);
								pList.add(pRecord);
							}
							editor.remove(String.format(Locale.US, "Pt%d", new Object[]{Integer.valueOf(i)}));
							editor.remove(String.format(Locale.US, "Po%d", new Object[]{Integer.valueOf(i)}));
							i += 1;
						} else {
							if (pList.size() > 0) {
								int count = 1;

								Iterator pIterator = pList.iterator();
								while (pIterator.hasNext()) {
									PendingRecord ptemp = (PendingRecord) pIterator.next();

									editor.putLong(String.format(Locale.US, "Pt%d", new Object[]{Integer.valueOf(count)}), ptemp.getPurchaseTime());
									editor.putString(String.format(Locale.US, "Po%d", new Object[]{Integer.valueOf(count)}), ptemp.getOrderId());
									count++;
								}
							}
							editor.putInt("PCount", pList.size());
							// A single commit writes the new triple and the rewritten pending list
							// together. If an exception occurs before it, none of these edits are
							// saved.
							editor.commit();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even if the preference update above threw, because the catch block only
				// prints the exception.
				new GrantTask(rewardAmount, true).execute(new Void[0]);
			}

			@Override
			public void onConsumed(int purchaseType, Purchase purchase, String purchaseState, String inappCurrency) {
				AppUtil.logDebug("Wallet >> onConsumeManual : " + purchase.getOrderId());
				removePurchase(purchase.getOrderId());
				if (purchaseType == 0) {
					PaymentScene.this.removePurchase(purchase.getOrderId());
					new ConsumeTask(PaymentScene.this, purchaseState, purchase).execute(new Void[0]);
				} else if (purchaseType == 8) {
					PaymentScene.this.removePurchase(purchase.getOrderId());
				}
			}

			@Override
			public void onPurchaseConsumed(Purchase purchase, String purchaseType, String inappCurrency) {
				AppUtil.logDebug("Wallet >> onConsumeSuccessed : " + purchase.getOrderId());
				removePurchase(purchase.getOrderId());
				String userId = purchaseType;
				if (userId.isEmpty()) {
					userId = String.valueOf(AppHelper.userId);
				}
				new ConsumeTask(PaymentScene.this, userId, purchase).execute(new Void[0]);
			}

			@Override
			public void onError(int errorCode, int subCode, String errorMsg) {
				AppUtil.logDebug("Wallet >> onError : " + errorCode + " - " + subCode + " - " + errorMsg);
				// Init errors show the unsupported toast. Consume errors return silently, which
				// leaves the stored triple for a later restore. A purchase error with sub code 7
				// shows the already-owned toast. Any other error shows the failure text, the
				// message and the code pair, for example "(3/5)" for error 3, sub code 5.
				if (errorCode == WalletBilling.TYPE_INIT) {
					PaymentScene.this.showToastOnUi(AppUtil.resources.getString(R.string.wallet_unsupport));
					return;
				}
				if (errorCode == WalletBilling.TYPE_CONSUME) {
					return;
				}
				if (errorCode == WalletBilling.TYPE_PURCHASE && subCode == 7) {
					PaymentScene.this.showToastOnUi(AppUtil.resources.getString(R.string.wallet_alreadyowned));
				} else {
					final String message = String.format(Locale.US, "%s\n%s (%d/%d)", new Object[]{AppUtil.resources.getString(R.string.wallet_failed), errorMsg, Integer.valueOf(errorCode), Integer.valueOf(subCode)});

					PaymentScene.this.getHandler().post(new Runnable() {
						@Override
						public void run() {
							AppHelper.showMessage(PaymentScene.this.getActivity(), "", message);
						}
					});
				}
			}

			@Override
			public void onCancelled() {
				AppUtil.logDebug("Wallet >> onPurchaseCanceled");
				PaymentScene.this.showToastOnUi(AppUtil.resources.getString(R.string.wallet_cancel));
			}

			@Override
			public void onPending(Purchase purchase, String purchaseType, String inappCurrency) {
				AppUtil.logDebug("Wallet >> onPurchasePending : " + purchase.getOrderId());
				try {
					SharedPreferences pref = PaymentScene.this.getActivity().getSharedPreferences("GWU", 0);
					int pcount = pref.getInt("PCount", 0);
					SharedPreferences.Editor editor = pref.edit();
					int i = 0;
					while (true) {
						if (i >= pcount) {
							editor.putLong(String.format(Locale.US, "Pt%d", new Object[]{Integer.valueOf(pcount + 1)}), System.currentTimeMillis() / 1000);
							editor.putString(String.format(Locale.US, "Po%d", new Object[]{Integer.valueOf(pcount + 1)}), purchase.getOrderId());
							editor.putInt("PCount", pcount + 1);
							editor.remove("PLast");
							editor.commit();
							break;
						} else if (!pref.getString(String.format(Locale.US, "Po%d", new Object[]{Integer.valueOf(i + 1)}), "").equals(purchase.getOrderId())) {
							i += 1;
						} else {
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The pending message is shown even when the order was already recorded. The order
				// id is appended only when it is non-null.
				PaymentScene.this.getHandler().post(new Runnable() {
					@Override
					public void run() {
						String msg = AppUtil.resources.getString(R.string.wallet_pending);
						if (purchase.getOrderId() != null) {
							msg = msg + "\n";
							msg = msg + purchase.getOrderId();
						}
						AppHelper.showMessage(PaymentScene.this.getActivity(), "", msg);
					}
				});
			}

			@Override
			public void onProductDetailsReceived(ArrayList productDetailsList) {
				// For each sku, scans the details for a matching product id and stops at the first
				// match. Skus without a match keep their loading label and stay disabled.
				int i = 0;
				while (i < PaymentScene.this.skuList.size()) {
					int loop = 0;
					while (loop < productDetailsList.size()) {
						ProductDetails detail = (ProductDetails) productDetailsList.get(loop);
						if (!((String) PaymentScene.this.skuList.get(i)).equals(detail.getProductId())) {
							loop += 1;
						} else {
							AppUtil.logDebug("Wallet >> onSKUDetail : " + detail.getProductId());
							// Holds the lock object also handed to PlayerInfoBar while finding and
							// editing a button and its label from this callback.
							synchronized (PaymentScene.this.getGameLock()) {
								final Button2 itembtn = (Button2) PaymentScene.this.findChildByKey(i + 101);
								if (itembtn != null) {
									TextSprite itemcalabel = (TextSprite) itembtn.findChildByKey(100L);
									if (itemcalabel != null) {
										ProductDetails.OneTimePurchaseOfferDetails offerDetails = detail.getOneTimePurchaseOfferDetails();
										if (offerDetails != null) {
											String price = offerDetails.getFormattedPrice();
											// Drops the last three characters when the price
											// contains ".00". For example, "$1.00" becomes "$1".
											if (price.contains(".00")) {
												itemcalabel.setText(price.substring(0, price.length() - 3));
											} else {
												itemcalabel.setText(price);
											}
										}
									}
									itembtn.setEnabled(true);
								}
							}
							break;
						}
					}
					i += 1;
				}
				// After the labels are set, it queries owned purchases and starts consuming the
				// first stored triple.
				WalletBilling.queryPurchases();
				PaymentScene.this.restoreStoredPurchases();
			}
		});
		// A banner is shown only when bit 0x80 of adShowLocation is set.
		if ((AppHelper.adShowLocation & 0x80L) > 0L) {
			AppHelper.showBannerAd(getActivity(), getContentLayout());
		}
		// Removes any marquee view still referenced by AppHelper.marqueeFlipper before adding a
		// new one, so the shared reference always points at the view this scene added.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (AppHelper.marqueeFlipper != null) {
					PaymentScene.this.getContentLayout().removeView(AppHelper.marqueeFlipper);
				}
				AppHelper.marqueeFlipper = AppHelper.createMarqueeView(PaymentScene.this.getActivity());
				PaymentScene.this.getContentLayout().addView(AppHelper.marqueeFlipper);
			}
		});
		super.onEnter();
	}

	@Override
	public void onExit() {
		// Releases billing and the banner, and removes and clears the shared marquee reference on
		// the handler.
		WalletBilling.release();
		AppHelper.clearBanner(getContentLayout());
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (AppHelper.marqueeFlipper != null) {
					PaymentScene.this.getContentLayout().removeView(AppHelper.marqueeFlipper);
				}
				AppHelper.marqueeFlipper = null;
			}
		});
		super.onExit();
	}

	@Override
	public void onMenuAction(int command) {
		// Exit (10007) only opens a confirmation dialog tagged 10007. The answer comes back
		// through handleMessage.
		switch (command) {
			case 10001:
			case 10002:
				AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
				return;
			case 10003:
				AppHelper.showServiceDialog(getActivity(), false, 0);
				return;
			case 10004:
				AppHelper.rateApp(getActivity());
				return;
			case 10007:
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						AppHelper.showMessageDialog(PaymentScene.this.getActivity(), "", AppUtil.resources.getString(R.string.txt_terminal), true, false, 10007);
					}
				});
				return;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// A message with what 7001, arg1 10007 and arg2 1 is a confirmed exit. It queues a fade
		// action followed by a callback that exits the app. Every message still reaches the
		// superclass.
		if (msg.what == 7001) {
			switch (msg.arg1) {
				case 10007:
					if (msg.arg2 == 1) {
						ArrayList actionlist = new ArrayList();
						actionlist.add(new AlphaAction(0, 500, true));
						actionlist.add(new CallbackAction(new Callback() {
							@Override
							public void invoke(SceneNode node) {
								AppHelper.exitApp(PaymentScene.this.getActivity());
							}
						}));
						addComponent(new SequenceAction(actionlist));
						break;
					}
					break;
			}
		}
		super.handleMessage(msg);
	}

	/**
	 * Rebuilds the stored triples compactly. It drops the triple whose order matches itemOrderId,
	 * or none when the id is empty, and any triple with an empty order, json or signature.
	 * Example: GWCount 3 with triple 2 matching rewrites triples 1 and 3 as slots 1 and 2, removes
	 * slot 3 and sets GWCount to 2.
	 */
	public final void removePurchase(String itemOrderId) {
		try {
			SharedPreferences pref = getActivity().getSharedPreferences("GWU", 0);
			int records = pref.getInt("GWCount", 0);
			ArrayList gList = new ArrayList();

			int i = 1;
			while (i <= records) {
				String tempOrderId = pref.getString(String.format(Locale.US, "GWOrder%d", new Object[]{Integer.valueOf(i)}), "");
				if ((itemOrderId.isEmpty() || !tempOrderId.equals(itemOrderId)) && !tempOrderId.isEmpty()) {
					GrantedRecord gRecord = new GrantedRecord();

					gRecord.setOrderId(tempOrderId);
					gRecord.setOriginalJson(pref.getString(String.format(Locale.US, "GWJson%d", new Object[]{Integer.valueOf(i)}), ""));
					gRecord.setSignature(pref.getString(String.format(Locale.US, "GWSign%d", new Object[]{Integer.valueOf(i)}), ""));
					if (!(gRecord.getOriginalJson().isEmpty() || gRecord.getSignature().isEmpty())) {
						gList.add(gRecord);
					}
				}
				i += 1;
			}
			SharedPreferences.Editor editor = pref.edit();
			if (gList.size() > 0) {
				int count = 1;

				Iterator gIterator = gList.iterator();
				while (gIterator.hasNext()) {
					GrantedRecord gtemp = (GrantedRecord) gIterator.next();

					editor.putString(String.format(Locale.US, "GWOrder%d", new Object[]{Integer.valueOf(count)}), gtemp.getOrderId());
					editor.putString(String.format(Locale.US, "GWJson%d", new Object[]{Integer.valueOf(count)}), gtemp.getOriginalJson());
					editor.putString(String.format(Locale.US, "GWSign%d", new Object[]{Integer.valueOf(count)}), gtemp.getSignature());
					count++;
				}
			}
			// Only the slot just past the new count is removed here.
			editor.remove(String.format(Locale.US, "GWOrder%d", new Object[]{Integer.valueOf(gList.size() + 1)}));
			editor.remove(String.format(Locale.US, "GWJson%d", new Object[]{Integer.valueOf(gList.size() + 1)}));
			editor.remove(String.format(Locale.US, "GWSign%d", new Object[]{Integer.valueOf(gList.size() + 1)}));
			editor.putInt("GWCount", gList.size());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes only the first stored triple, and the variables hold its json and signature. If
	 * either is empty, it instead calls removePurchase("") to compact out the incomplete triples
	 * and returns. Each consume leads through ConsumeTask and showVerifyResult back here, so the
	 * stored triples are worked off one per round.
	 */
	public final void restoreStoredPurchases() {
		try {
			SharedPreferences pref = getActivity().getSharedPreferences("GWU", 0);
			int records = pref.getInt("GWCount", 0);

			if (records > 0) {
				String iOrderId = pref.getString("GWJson1", "");
				String iToken = pref.getString("GWSign1", "");
				if (iOrderId.isEmpty() || iToken.isEmpty()) {
					removePurchase("");
					return;
				}

				WalletBilling.consume(iOrderId, iToken);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showVerifyResult(String orderId, CoinsHandler result) {
		final String orderID = orderId;
		CoinsHandler coinsHandler = result;
		int resultCode = 0;
		// Clearing the counter first means the onBackPressed call for code 0 leaves for
		// LoginScreen instead of showing the wait toast.
		this.retryCount = 0;
		if (coinsHandler != null) {
			resultCode = Integer.parseInt(coinsHandler.resultCode);
		}
		// A null result counts as code 0. Code -1 reports an expired login and sends an event, and
		// code 0 shows the update error and leaves.
		if (resultCode == -1) {
			showToastOnUi(AppUtil.resources.getString(R.string.txt_loginexpire));
			sendMjEvent(-1, 0, 0);
			return;
		}
		if (resultCode == 0) {
			String errorMsg = String.format(Locale.US, AppUtil.resources.getString(R.string.error_update), new Object[]{Integer.valueOf(0)});
			showToastOnUi(errorMsg);
			onBackPressed();
			return;
		}
		// The next stored triple is restored before the user check, so it is restored even when
		// the result belongs to another user and no message is shown.
		restoreStoredPurchases();
		if (result.userId != AppHelper.userId) {
			return;
		}
		// Codes 6, 100 and 101 show success with the added coins, current coins and order id.
		// Codes 1 to 5 and 201 show the error text with the order id. Any other code shows
		// nothing.
		switch (resultCode) {
			case 6:
			case 100:
			case 101:
				String successMessage = String.format(Locale.US, AppUtil.resources.getString(R.string.wallet_success),
						new Object[]{Integer.valueOf(result.addCoins), Integer.valueOf(result.currentCoins), orderID});
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						AppHelper.showMessage(PaymentScene.this.getActivity(), "", successMessage);
					}
				});
				return;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 201:
				String failedMessage = String.format(Locale.US, AppUtil.resources.getString(R.string.wallet_error), new Object[]{orderID});

				getHandler().post(new Runnable() {
					@Override
					public void run() {
						AppHelper.showMessage(PaymentScene.this.getActivity(), "", failedMessage);
					}
				});
		}
	}

	/**
	 * Holds one Pt/Po pair while onPurchased rewrites the pending list.
	 */
	class PendingRecord {
		private long purchaseTime;
		private String orderId;

		PendingRecord() {
		}

		long getPurchaseTime() {
			return this.purchaseTime;
		}

		void setPurchaseTime(long pTime) {
			this.purchaseTime = pTime;
		}

		String getOrderId() {
			return this.orderId;
		}

		void setOrderId(String oId) {
			this.orderId = oId;
		}
	}

	/**
	 * Holds one GWOrder/GWJson/GWSign triple while removePurchase rewrites the stored list.
	 */
	class GrantedRecord {
		private String orderId;
		private String originalJson;
		private String signature;

		GrantedRecord() {
		}

		String getOrderId() {
			return this.orderId;
		}

		void setOrderId(String oId) {
			this.orderId = oId;
		}

		String getOriginalJson() {
			return this.originalJson;
		}

		void setOriginalJson(String oJson) {
			this.originalJson = oJson;
		}

		String getSignature() {
			return this.signature;
		}

		void setSignature(String sig) {
			this.signature = sig;
		}
	}
}
