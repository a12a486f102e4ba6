/*
 * A lobby scene that lays out six navigation buttons, plus an optional video button and menu and
 * back buttons, each of which switches to another scene or opens the options menu. On entering, it
 * may show a banner, rebuilds the shared marquee view, increments a stored login counter and
 * checks stored wallet records. If all three fill-reward values are positive, it also covers the
 * screen with a modal reward panel. That panel's claim and ad-bonus buttons, the rewarded-ad
 * callbacks and DataLoadTask share the rewardPending flag and the node keys below. Tree changes
 * made from callbacks are posted to the handler and done under getGameLock.
 */
package app.lobby;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Message;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import com.ralvenex.itw.itwmj16.R;

import ads.AdManager;
import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.DelayAction;
import animation.MoveByAction;
import animation.RepeatAction;
import animation.RotateByAction;
import animation.SequenceAction;
import app.core.AppUtil;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.ColorSprite;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.net.ServerApi;
import app.net.UserInfoHandler;

public class LoginScreen extends BaseScene {
	
	/**
	 * Keys of the reward panel tree: the dim overlay (LAYER_BACKGROUND) holds the panel
	 * (LAYER_CONTENT), which holds the two buttons; the loading spinner sits inside the ad-bonus
	 * button. onTouch and onKeyDown treat the panel as open only while a LAYER_BACKGROUND child
	 * exists.
	 */
	public final int LAYER_BACKGROUND	 		 		 	= 2688;
	public final int LAYER_CONTENT				 			= 3688;
	public final int LAYER_BUTTON_PLAY		         		= 5688;
	public final int LAYER_BUTTON_ADBONUS         			= 5689;
	
	public final int LAYER_LOADING_INDICATOR		 		= 6688;
	
	/**
	 * Key of the reward button picked by keyboard navigation, either LAYER_BUTTON_PLAY or
	 * LAYER_BUTTON_ADBONUS, or -1 when nothing is picked.
	 */
	public int selectedButtonId;
	/**
	 * Set to true in showRewardPanel after the rewarded ad starts loading. Cleared by onStatus
	 * -1/-2 or onReady(true). While true, the claim button asks for confirmation instead of
	 * closing at once.
	 */
	public boolean rewardPending;
	
	public LoginScreen(){
		selectedButtonId = -1;
		rewardPending = false;
	}

	/**
	 * Runs ServerApi.fetchReward on a background thread and hands the result to processLoginResult
	 * on the main thread. The screen is held only weakly, so a collected screen simply drops the
	 * result.
	 */
	public static class DataLoadTask extends AsyncTask<Void, Void, UserInfoHandler> {
	  public final WeakReference<LoginScreen> screenRef;
	  public final boolean forceReload;
      public final boolean showProgress;

		public DataLoadTask(LoginScreen pane, boolean forceReload, boolean showProgress) {
		  this.screenRef = new WeakReference<>(pane);
		  this.forceReload = forceReload;
          this.showProgress = showProgress;
        }
		
		/**
		 * Any exception becomes null, which processLoginResult treats as result code 0 and handles
		 * as a server error.
		 */
		public UserInfoHandler doLoad(Void... values) {
			try {
                return ServerApi.fetchReward(forceReload, showProgress);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Runs through onPostExecute, so processLoginResult is called on the main thread, and only
		 * if the screen has not been collected.
		 */
		public void onLoaded(UserInfoHandler result) {
			LoginScreen pane = screenRef.get();
			if (pane == null) {
				return;
			}
			pane.processLoginResult(result);
		}

		@Override
		public UserInfoHandler doInBackground(Void... values) {
			return doLoad(values);
		}

		@Override
		public void onPostExecute(UserInfoHandler result) {
			onLoaded(result);
		}
	}

	@Override
	public void showMenu(ArrayList<MenuItem> menu){
		// The music item shows the opposite of the current state: id 10001 ("off") while music is
		// on, 10002 ("on") while it is off. onMenuAction handles both ids by flipping musicOn, so
		// the id only picks the label.
		MenuItem menuItem = new MenuItem();
		if(AppHelper.musicOn){
			menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
			menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
			menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_musicoff));
			menuItem.setActionId(10001);
		}else{
			menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
			menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
			menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_musicon));
			menuItem.setActionId(10002);
		}
		menu.add(menuItem);
		
		menuItem = new MenuItem();
		// Action ids 10003, 10004 and 10007 must match the cases in onMenuAction.
		menuItem.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
		menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
		menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_service));
		menuItem.setActionId(10003);
		menu.add(menuItem);
		
		menuItem = new MenuItem();
		menuItem.setIcon(AppUtil.loadAssetBitmap("menu_rate.png"));
		menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_rate2.png"));
		menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_rate));
		menuItem.setActionId(10004);
		menu.add(menuItem);
		
		menuItem = new MenuItem();
		menuItem.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
		menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
		menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_exit));
		menuItem.setActionId(10007);
		menu.add(menuItem);
		
		super.showMenu(menu);
	}
	
	@Override
	public boolean onTouch(float touchX, float touchY, int action) {
		// While the reward overlay exists, every touch is consumed so the lobby buttons beneath
		// never react. The claim button is tried first, and the ad-bonus button only sees touches
		// the claim button did not take.
		SceneNode scene = findChildByKey(LAYER_BACKGROUND);
		if (scene != null) {
			scene = scene.findChildByKey(LAYER_CONTENT);
			if (scene != null) {
				Button2 button = (Button2) scene.findChildByKey(LAYER_BUTTON_PLAY);
				if(button!=null && button.onTouch(touchX, touchY, action)){
					return true;
				}
				button = (Button2) scene.findChildByKey(LAYER_BUTTON_ADBONUS);
				if (button != null) {
					button.onTouch(touchX, touchY, action);
				}
			}
			// Returns true even when neither button took the touch, which keeps the overlay modal.
			return true;
		}
		return super.onTouch(touchX, touchY, action);
	}

	
	@Override
	public boolean onBackPressed() {
		// Both the hardware back key and the on-screen back button end up here and return to
		// WelcomeScene.
		switchScene(new WelcomeScene());
		return true;
	}

	@Override
	public void initContent() {
		// Layout uses a 960x640 design space; the background is sized to it and then set to fill
		// the screen.
		TexturedSprite scene = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
		scene.setPosition(0, 0);
		scene.setSize(960, 640);
		scene.setFillScreen(true);
		addChild(scene);
		
		SceneNode sprite = AppHelper.textureAtlas.createSprite("topbar.png");
		sprite.setAnchor(0, 1);
		sprite.setPosition(0, 640);
		addChild(sprite);
		
		// Positioned relative to the top bar it is added to, not to the scene.
		SceneNode subsprite = AppHelper.textureAtlas.createSprite("logo.png");
		subsprite.setAnchor(0, 0);
		subsprite.setPosition(5, -15);
		sprite.addChild(subsprite);
		
		PlayerInfoBar infoBar = new PlayerInfoBar(getGameLock());
		addChild(infoBar);
		
		addChild(AppHelper.createParticleEffect(), 1);
		
		// The six main buttons form a grid of three columns (x 200, 480, 760) and two rows (y 420,
		// 256), all scaled 1.7. Each click plays a sound and posts the scene switch to the
		// handler, so the switch runs after the click callback returns.
		Button2 button = new Button2("select_serverbtn.png", "select_serverbtn2.png", AppHelper.fullscreenAd);
		button.setAnchor(0.5f, 1.0f);
		button.setPosition(200, 420);
		button.setScale(1.7f);
		button.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 clickedButton) {
				AppHelper.playSound();
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						switchScene(new ServerSelectScene());
					}
				});
			}
		});
		addChild(button, 3);
		
		button = new Button2("select_paymentbtn.png", "select_paymentbtn2.png", AppHelper.fullscreenAd);
		button.setAnchor(0.5f, 1.0f);
		button.setPosition(480, 420);
		button.setScale(1.7f);
		// The name lets checkWalletQueue find this button with findChild("payment") and attach the
		// bouncing pointer to it.
		button.setName("payment");
		button.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 clickedButton) {
				AppHelper.playSound();
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						switchScene(new PaymentScene());
					}
				});
			}
		});
		addChild(button, 3);
		
		button = new Button2("select_coinbtn.png", "select_coinbtn2.png", AppHelper.fullscreenAd);
		button.setAnchor(0.5f, 1.0f);
		button.setPosition(760, 420);
		button.setScale(1.7f);
		button.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 clickedButton) {
				AppHelper.playSound();
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						switchScene(new CoinScene());
					}
				});
			}
		});
		addChild(button, 3);
		
		button = new Button2("select_memberbtn.png", "select_memberbtn2.png", AppHelper.fullscreenAd);
		button.setAnchor(0.5f, 1.0f);
		button.setPosition(200, 256);
		button.setScale(1.7f);
		button.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 clickedButton) {
				AppHelper.playSound();
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						switchScene(new MainMenuScene2());
					}
				});
			}
		});
		addChild(button, 3);
		
		button = new Button2("select_noticebtn.png", "select_noticebtn2.png", AppHelper.fullscreenAd);
		button.setAnchor(0.5f, 1.0f);
		button.setPosition(480, 256);
		button.setScale(1.7f);
		button.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 clickedButton) {
				AppHelper.playSound();
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						switchScene(new MainMenuScreen3(null));
					}
				});
			}
		});
		addChild(button, 3);
		
		button = new Button2("select_rankbtn.png", "select_rankbtn2.png", AppHelper.fullscreenAd);
		button.setAnchor(0.5f, 1.0f);
		button.setPosition(760, 256);
		button.setScale(1.7f);
		button.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 clickedButton) {
				AppHelper.playSound();
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						switchScene(new SubMenuScene());
					}
				});
			}
		});
		addChild(button, 3);
		
		// The video button, leading to RewardScene, exists only while AppHelper.tempFlagK is set.
		if(AppHelper.tempFlagK){
			button = new Button2("btnvideo.png", "btnvideo2.png", AppHelper.fullscreenAd);
			button.setAnchor(0.0f, 1.0f);
			button.setPosition(690, 550);
			button.setListener(new Button2.ButtonListener() {
				@Override
				public void onClick(Button2 clickedButton) {
					AppHelper.playSound();
					getHandler().post(new Runnable(){
						@Override
						public void run() {
							switchScene(new RewardScene());
						}
					});
				}
			});
			addChild(button, 3);
		}
		// Menu button in the corner at (0,0). The back button uses anchor (1,0) at x 960, so its
		// right edge lines up with the right edge of the design space.
		button = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
		button.setAnchor(0.0f, 0.0f);
		button.setPosition(0, 0);
		button.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 clickedButton) {
				AppHelper.playSound();
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						showDefaultMenu();
					}
				});
			}
		});
		addChild(button, 3);

		button = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
		button.setAnchor(1.0f, 0.0f);
		button.setPosition(960, 0);
		button.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 clickedButton) {
				AppHelper.playSound();
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						// Going through onBackPressed makes the on-screen button behave exactly
						// like the hardware back key.
						onBackPressed();
					}
				});
			}
		});
		addChild(button, 3);
	}

	@Override
	public void onEnter(){
		// adShowLocation is a bitmask, and bit 0x10 enables the banner here: a value of 0x13 shows
		// it, while 0x03 does not.
		if((AppHelper.adShowLocation&0x10)>0){
			AppHelper.showBannerAd(getActivity(), getContentLayout());
		}
		// Posted because it changes the Android view hierarchy. Any previous marquee is removed
		// first, so only one stays attached to the content layout.
		getHandler().post(new Runnable(){
			@Override
			public void run() {
				if (AppHelper.marqueeFlipper != null) { //remove old marqueeview
					getContentLayout().removeView(AppHelper.marqueeFlipper);
				}
				AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
				getContentLayout().addView(AppHelper.marqueeFlipper);
			}
		});
		// All three values must be positive. Every way of closing the panel resets them to 0, so
		// it does not reappear on the next enter.
		if(AppHelper.fillRewardPoints>0 && AppHelper.fillRewardCode>0 && AppHelper.fillRewardAdBonus>0){
			showRewardPanel();
		}
		// The counter is stored as an encoded string: it is decoded, incremented and re-encoded.
		// Any failure is printed and skipped, so entering the scene continues.
		try { //increase login times
			SharedPreferences preferences = getActivity().getSharedPreferences("Avector.iTWMJ",0);
			String value = preferences.getString("SingleRecord_Login", "");
			long longValue = AppUtil.decodeLong(value)+1;
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("SingleRecord_Login", AppUtil.encryptLong(longValue));
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Wallet records are checked before the loading indicator is cleared and before the base
		// class finishes entering.
		checkWalletQueue();
		updateLoadingIndicator(false);
		super.onEnter();
	}
	
	@Override
	public void onExit(){
		// Removes the banner and the marquee. Setting the shared field to null makes the next
		// onEnter skip its removal step.
		AppHelper.clearBanner(getContentLayout());
		getHandler().post(new Runnable(){
			@Override
			public void run() {
				if (AppHelper.marqueeFlipper != null) {
					getContentLayout().removeView(AppHelper.marqueeFlipper);
				}
				AppHelper.marqueeFlipper = null;
			}
		});
		super.onExit();
	}

	// keyboard navigation between the claim and reward buttons of the reward panel
	@Override
	public boolean onKeyDown(int keyCode) {
		// While the reward overlay exists, every key is consumed. Down/right picks the ad-bonus
		// button first and then alternates; up/left picks the claim button first and then
		// alternates.
		SceneNode scene = findChildByKey(LAYER_BACKGROUND);
		if (scene != null) {
			scene = scene.findChildByKey(LAYER_CONTENT);
			if (scene != null) {
				switch (keyCode) {
				// Only hides the pointer; the selection is kept and the overlay stays open.
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_ESCAPE:
				case KeyEvent.KEYCODE_DEL:
					pointer.setVisible(false);
					return true;
				case KeyEvent.KEYCODE_D:
				case KeyEvent.KEYCODE_S:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (selectedButtonId != LAYER_BUTTON_ADBONUS) {
						selectedButtonId = LAYER_BUTTON_ADBONUS;
					}else{
						selectedButtonId = LAYER_BUTTON_PLAY;
					}
					break;
				case KeyEvent.KEYCODE_A:
				case KeyEvent.KEYCODE_W:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (selectedButtonId != LAYER_BUTTON_PLAY) {
						selectedButtonId = LAYER_BUTTON_PLAY;
					}else{
						selectedButtonId = LAYER_BUTTON_ADBONUS;
					}
					break;
				// Clicks the picked button and resets the selection to -1, so the block below does
				// not show the pointer again.
				case KeyEvent.KEYCODE_SPACE:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (selectedButtonId == LAYER_BUTTON_PLAY || selectedButtonId == LAYER_BUTTON_ADBONUS) {
						pointer.setVisible(false);
						SceneNode buttonNode = scene.findChildByKey(selectedButtonId);
						if (buttonNode != null) {
							((Button2)buttonNode).performClick();
						}
						selectedButtonId = -1;
					}
					break;
				}
				// If the ad-bonus button is picked but still disabled because its ad is not ready,
				// the pointer is drawn over the claim button instead. selectedButtonId stays
				// LAYER_BUTTON_ADBONUS.
				if ((selectedButtonId == LAYER_BUTTON_PLAY || selectedButtonId == LAYER_BUTTON_ADBONUS)) {
					SceneNode buttonNode = scene.findChildByKey(selectedButtonId);
					if (buttonNode != null) {
						Button2 button = (Button2)buttonNode;
						if (selectedButtonId == LAYER_BUTTON_ADBONUS) {
							if(!button.isEnabled()){
								button = (Button2)scene.findChildByKey(LAYER_BUTTON_PLAY);
							}
						}
						
						// The pointer is placed at the centre of the button's global bounds, with
						// rotation and scale reset on each move.
						RectF rect = button.getGlobalBounds();
						pointer.setVisible(true);
						pointer.setPosition(rect.centerX(), rect.centerY());
						pointer.setRotation(0);
						pointer.setScale(1);
						pointer.setAnchor(0, 1); // top
					}
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode);
	}
	
	@Override
	public void onMenuAction(int menuId){
		// 10001 and 10002 share one branch that flips the current music state, whichever label was
		// shown.
		switch(menuId){
		case 10001: // music off
		case 10002: // music on
			AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
		break;
		case 10004: // rate
			AppHelper.rateApp(getActivity());
		break;
		case 10003: // service
			AppHelper.showServiceDialog(getActivity(), false, 0);
		break;
		case 10007: // exit
			// Exit only opens a confirmation dialog with id 10007; the actual exit happens in
			// handleMessage when that dialog returns.
			getHandler().post(new Runnable(){
				@Override
				public void run() {
					AppHelper.showMessageDialog(getActivity(), "", AppUtil.resources.getString(R.string.txt_terminal), true, false, 10007);
				}
			});
		break;
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Message 7001 carries dialog results: arg1 is the dialog id and arg2 0x1 marks a confirm.
		// Every message, handled or not, is then passed to the base class.
		if (msg.what == 7001) { // dialog result
			if (msg.arg1 == 10007 && msg.arg2 == 0x1) {
				// On confirmed exit, an AlphaAction runs first, and the callback that exits the
				// app runs only after it finishes inside the sequence.
				ArrayList actionList = new ArrayList();
				actionList.add(new AlphaAction(0, 500, true));
				actionList.add(new CallbackAction(new Callback() {
					@Override
					public void invoke(SceneNode owner) {
						AppHelper.exitApp(getActivity());
					}
				}));
				addComponent(new SequenceAction(actionList));
			}
			
			// The wallet-queue dialog (id 10005) opens PaymentScene whatever arg2 holds.
			if (msg.arg1 == 10005) {
				switchScene(new PaymentScene());
			}
			
			// A confirmed cancel while the ad is still loading does the same teardown as the claim
			// button when no ad is pending: remove the overlay, refresh the data and zero the fill
			// values.
			if (msg.arg1 == R.id.reward_cancel && msg.arg2 == 0x1) {
				synchronized (getGameLock()) {
					SceneNode scene = findChildByKey(LAYER_BACKGROUND);
					if (scene != null) { // Clear reward panel
						scene.removeFromParent();
					}
					new DataLoadTask(this, false, false).execute();
					AppHelper.fillRewardPoints = 0;
					AppHelper.fillRewardCode = 0;
					AppHelper.fillRewardAdBonus = 0;
				}
			}
		}
		super.handleMessage(msg);
	}
	
	/**
	 * If the GWU store has queued wallet entries (GWCount > 0), it shows a dialog whose result
	 * opens PaymentScene. Otherwise it cleans up the numbered records Pt1/Po1 to PtN/PoN, where N
	 * is PCount.
	 */
	public final void checkWalletQueue() {
		try {
			SharedPreferences preferences = getActivity().getSharedPreferences("GWU", 0);
			int count = preferences.getInt("GWCount", 0);
			if (count > 0) {
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						AppHelper.showMessageDialog(getActivity(), "", AppUtil.resources.getString(R.string.wallet_queue), false, false, 10005);
					}
				});
			} else {
				// Both times are in seconds, and records are kept for 3 days (259200 s). Stored
				// times are therefore compared as seconds.
				long now = System.currentTimeMillis() / 1000;
				long timeout = 3 * 24 * 3600;
				count = preferences.getInt("PCount", 0);
				if (count > 0) {
					class Info {
						long time;
						String desc;
					}
					ArrayList<Info> infoArray = new ArrayList<Info>();
					SharedPreferences.Editor editor = preferences.edit();
					// Every numbered key is removed, and only records newer than the timeout are
					// collected for rewriting.
					for (int i = 1; i <= count; ++i) {
						long storeTime = preferences.getLong(String.format(Locale.US, "Pt%d", i), 0);
						if ((now - storeTime) < timeout) {
							Info info = new Info();
							info.time = storeTime;
							info.desc = preferences.getString(String.format(Locale.US, "Po%d", i), "");
							infoArray.add(info);
						}
						editor.remove(String.format(Locale.US, "Pt%d", i));
						editor.remove(String.format(Locale.US, "Po%d", i));
					}
					if (infoArray.size() > 0) {
						// Survivors are rewritten from 1 with no gaps. Example: with PCount 3 and
						// record 2 expired, records 1 and 3 become 1 and 2, and PCount becomes 2.
						int index = 1; // reorder
						for (Info item : infoArray) {
							editor.putLong(String.format(Locale.US, "Pt%d", index), item.time);
							editor.putString(String.format(Locale.US, "Po%d", index), item.desc);
							index++;
						}
						long lastNotify = preferences.getLong("PLast", 0);
						// The toast and pointer appear at most once an hour (3600 s since PLast),
						// and only while at least one record survives.
						if ((now - lastNotify) > 3600) {
							editor.putLong("PLast", now);
							
							showToastOnUi(AppUtil.resources.getString(R.string.wallet_check));
							SceneNode paymentNode = (Button2)this.findChild("payment");
							if (paymentNode != null) {
								SceneNode spriteNode = new TexturedSprite(AppUtil.getCachedBitmap("pointer.png"));
								spriteNode.setScale(0.5f);
								spriteNode.setAnchor(0, 1);
								spriteNode.setPosition(50, 80);
								paymentNode.addChild(spriteNode, 88);
								// run animation.
								MoveByAction action1 = new MoveByAction(10, -10, 800);
								MoveByAction action2 = new MoveByAction(-10, 10, 800);
								ArrayList actionList = new ArrayList();
								actionList.add(action1);
								actionList.add(action2);
								SequenceAction sequence = new SequenceAction(actionList);
								RepeatAction repeat = new RepeatAction(sequence, -1);
								spriteNode.addComponent(repeat);
							}
						}
					}
					// Written even when nothing survives, so a store whose records all expired
					// ends up with PCount 0 and no Pt/Po keys.
					editor.putInt("PCount", infoArray.size());
					editor.apply();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the rewarded callback first, so a pending ad can no longer update a panel that may
	 * already be gone. A null result counts as code 0.
	 */
	public final void processLoginResult(UserInfoHandler user) {
		int resultCode = 0;
		AdManager.rewardedCallback = null;
		if (user != null) {
			resultCode = Integer.parseInt(user.resultCode);
		}
		// Code -1 means the login expired: show a toast and send event -1.
		if(resultCode == -1){
			// set Login expire
			showToastOnUi(AppUtil.resources.getString(R.string.txt_loginexpire));
			sendMjEvent(-1, 0, 0);
		}else if (resultCode == 0) {
			// server error ...
			showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.error_update), 0));
			onBackPressed();
		} else if (resultCode == 100) {
			synchronized (getGameLock()) {
				// player info bar
				PlayerInfoBar infoBar = (PlayerInfoBar) findChildByKey(2131362177L);
				if (infoBar != null) {
					infoBar.refreshInfo();
				}
			}
			showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.freepoint_point), AppUtil.decodeLong(AppHelper.balance)));
		}		
	}

	public final void showRewardPanel() {
		// A 960x640 black overlay with alpha 170, added with order 887 and keyed LAYER_BACKGROUND;
		// its presence is what makes touches and keys modal.
		SceneNode rect = new ColorSprite(960, 640, Color.argb(170, 0, 0, 0));
		rect.setKey(LAYER_BACKGROUND);
		rect.setPosition(0, 0);
		rect.setAnchor(0, 0);
		addChild(rect, 887);

		SceneNode sprite = new TexturedSprite(AppUtil.loadAssetBitmap("fill.png"));
		sprite.setAnchor(0.5f, 0.5f);
		sprite.setPosition(480, 320);
		sprite.setKey(LAYER_CONTENT);
		rect.addChild(sprite);
		
		SceneNode subsprite = new TexturedSprite(AppUtil.loadRawBitmap(R.drawable.fill_title));
		subsprite.setAnchor(0.5f, 0.5f);
		subsprite.setPosition(251, 322);
		sprite.addChild(subsprite);
		
		TextSprite textSprite = new TextSprite(String.valueOf(AppHelper.fillRewardPoints));
		textSprite.setAnchor(0.5f, 0.5f);
		textSprite.setPosition(281, 215);
		textSprite.setTextColor(Color.WHITE);
		textSprite.setTextSize(32);
		sprite.addChild(textSprite, 2);

		// flow effect
		subsprite = new TexturedSprite(AppUtil.loadAssetBitmap("fill0.png"));
		subsprite.setScale(2.0f);
		subsprite.setAnchor(0.5f, 0.5f);
		subsprite.setPosition(sprite.getWidth()/2.0f, sprite.getHeight()/2.0f);
		subsprite.setKey(1);
		sprite.addChild(subsprite);
		subsprite = new TexturedSprite(AppUtil.loadAssetBitmap("fill1.png"));
		subsprite.setScale(2.0f);
		subsprite.setAnchor(0.5f, 0.5f);
		subsprite.setPosition(sprite.getWidth()/2.0f, sprite.getHeight()/2.0f);
		subsprite.setKey(2);
		subsprite.setVisible(false);
		sprite.addChild(subsprite);
		
		ArrayList actionList = new ArrayList();
		actionList.add(new DelayAction(500));
		actionList.add(new CallbackAction(new Callback(){
			@Override
			public void invoke(SceneNode owner){
				SceneNode subsprite = owner.findChildByKey(1);
				if (subsprite != null) {
					subsprite.setVisible(false);
				}
				subsprite = owner.findChildByKey(2);
				if (subsprite != null) {
					subsprite.setVisible(true);
				}
			}
		}));
		actionList.add(new DelayAction(500));
		actionList.add(new CallbackAction(new Callback(){
			@Override
			public void invoke(SceneNode owner){
				SceneNode subsprite = owner.findChildByKey(1);
				if (subsprite != null) {
					subsprite.setVisible(true);
				}
				subsprite = owner.findChildByKey(2);
				if(subsprite != null){
					subsprite.setVisible(false);
				}
			}
		}));
		sprite.addComponent(new RepeatAction(new SequenceAction(actionList), -1));

		// Kept so the anonymous listeners can pass the screen to DataLoadTask, since `this` inside
		// them is the listener.
		final LoginScreen pane = this;
		TexturedSprite claimBtn0 = new TexturedSprite(AppUtil.loadRawBitmap(R.drawable.fill_claim0));
		TexturedSprite claimBtn1 = new TexturedSprite(AppUtil.loadRawBitmap(R.drawable.fill_claim1));
		Button2 okButton = new Button2(claimBtn0,claimBtn1);
		okButton.setAnchor(0, 0);
		okButton.setPosition(55, 60);
		okButton.setKey(LAYER_BUTTON_PLAY);
		okButton.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 clickedButton) {
				AppHelper.playSound();
				// While the ad is still loading, claiming asks for confirmation first; a confirmed
				// answer is handled in handleMessage under R.id.reward_cancel.
				if(rewardPending){
					getHandler().post(new Runnable(){
						@Override
						public void run() {
							AppHelper.showMessageDialog(getActivity(), "", AppUtil.resources.getString(R.string.txt_rewardcancel), true, false, R.id.reward_cancel);
						}
					});
				}else{
					// With nothing pending, it removes the overlay, starts a normal refresh and
					// zeroes the fill values, all under the game lock.
					getHandler().post(new Runnable(){
						@Override
						public void run() {
							synchronized (getGameLock()) {
								SceneNode scene = findChildByKey(LAYER_BACKGROUND);
								if(scene!=null){
									scene.removeFromParent();
								}
								new DataLoadTask(pane, false, false).execute();
								AppHelper.fillRewardPoints = 0;
								AppHelper.fillRewardCode = 0;
								AppHelper.fillRewardAdBonus = 0;
							}
						}
					});
				}
			}
		});
		sprite.addChild(okButton, 3);

		TexturedSprite playBtn0 = new TexturedSprite(AppUtil.loadRawBitmap(R.drawable.fill_reward0));
		TexturedSprite playBtn1 = new TexturedSprite(AppUtil.loadRawBitmap(R.drawable.fill_reward1));
		TexturedSprite playBtn2 = new TexturedSprite(AppUtil.loadRawBitmap(R.drawable.fill_reward2));
		Button2 playButton = new Button2(playBtn0,playBtn1,playBtn2);
		playButton.setAnchor(1, 0);
		playButton.setPosition(447, 60);
		playButton.setKey(LAYER_BUTTON_ADBONUS);
		// It stays disabled, with the spinner turning, until onReady(true) arrives. When
		// fillRewardAdBonus is 0 no callback is installed, so it never becomes enabled.
		playButton.setEnabled(false); //disabled first
		playButton.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 clickedButton) {
				AppHelper.playSound();
				getHandler().post(new Runnable(){
					@Override
					public void run() {
						synchronized (getGameLock()) {
							SceneNode scene = findChildByKey(LAYER_BACKGROUND);
							if(scene!=null){
								scene.removeFromParent();
							}
							// The rewarded ad is shown only when a bonus exists. Its reward
							// arrives later through onReward, which starts a forced refresh.
							if (AppHelper.fillRewardAdBonus > 0) {
								AdManager.showPostRewarded(getActivity());
							}
							AppHelper.fillRewardPoints = 0;
							AppHelper.fillRewardCode = 0;
							AppHelper.fillRewardAdBonus = 0;
						}
					}
				});
			}
		});
		sprite.addChild(playButton, 3);
		
		SceneNode loadNode = AppHelper.textureAtlas.createSprite("loading.png");
		loadNode.setAnchor(0.5f, 0.5f);
		loadNode.setScale(0.5f);
		loadNode.setKey(LAYER_LOADING_INDICATOR);
		// Centered on the ad-bonus button and turning 360 degrees every 3000 ms. Its key lets the
		// callbacks find and remove it.
		loadNode.setPosition(playButton.getWidth() / 2.0f, playButton.getHeight() / 2.0f);
		playButton.addChild(loadNode);

		loadNode.addComponent(new RepeatAction(new RotateByAction(360, 3000), -1));
		if (AppHelper.fillRewardAdBonus > 0) {
			AdManager.rewardedCallback = new AdManager.RewardedCallback() {
				@Override
				public void onStatus(int status, int code) { //update GUI
					// Statuses -1 and -2 clear rewardPending and remove the spinner, but leave the
					// button disabled.
					if (status == -2 || status == -1) {
						rewardPending = false;
						synchronized (getGameLock()) {
							SceneNode scene = findChildByKey(LAYER_BACKGROUND);
							if(scene!=null){
								SceneNode sprite = scene.findChildByKey(LAYER_CONTENT);
								if (sprite != null) {
									SceneNode subsprite = sprite.findChildByKey(LAYER_BUTTON_ADBONUS);
									if (subsprite != null) {
										subsprite = subsprite.findChildByKey(LAYER_LOADING_INDICATOR);
										if (subsprite != null) {
											subsprite.removeFromParent();
										}
									}
								}
							}
						}
					}
				}

				@Override
				public void onReady(boolean ready) {
					if (!ready) {
						return;
					}
					// A ready ad clears rewardPending, enables the ad-bonus button and removes its
					// spinner.
					rewardPending = false;
					synchronized (getGameLock()) {
						SceneNode scene = findChildByKey(LAYER_BACKGROUND);
						if(scene!=null){
							SceneNode sprite = scene.findChildByKey(LAYER_CONTENT);
							if (sprite != null) {
								SceneNode subsprite = sprite.findChildByKey(LAYER_BUTTON_ADBONUS);
								if (subsprite != null) {
									Button2 button = (Button2) subsprite;
									button.setEnabled(true);
									subsprite = subsprite.findChildByKey(LAYER_LOADING_INDICATOR);
									if (subsprite != null) {
										subsprite.removeFromParent();
									}
								}
							}
						}
					}
				}
				@Override
				public void onReward(String type, int amount, String txid) {
					// A granted reward starts a refresh with forceReload and showProgress both
					// true, and processLoginResult then reports the new balance.
					new DataLoadTask(pane, true, true).execute();
				}
			};
			// The unit id is set before loading starts, and rewardPending is raised only after the
			// load has been requested.
			AdManager.setRewardedAdUnitId(AppHelper.admobReward);
			AdManager.loadRewarded(getActivity());
			rewardPending = true;
		}
	}
}
