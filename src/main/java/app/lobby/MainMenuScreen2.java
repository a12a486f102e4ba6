/*
 * Builds the lobby's main menu scene: a full-screen background, a top bar with the logo, a player
 * info bar, and two corner buttons that open the options menu or go back. showMenu rebuilds the
 * options list on each call so that the music entry matches AppHelper.musicOn, and onMenuAction
 * maps the chosen ids to music, service, rating and exit. Exit first asks for confirmation; the
 * answer comes back to handleMessage as message 7001, which fades the scene and then closes the
 * app. onEnter and onExit add and remove a banner, a marquee view and a web view on the content
 * layout, and they keep these in static AppHelper fields shared with other screens.
 */
package app.lobby;

import android.os.Message;
import android.widget.FrameLayout;

import com.ralvenex.itw.itwmj16.R;

import java.util.ArrayList;

import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.SequenceAction;

import app.ads.AdSizeHolder;
import app.core.AppUtil;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.ColorSprite;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;

public class MainMenuScreen2 extends BaseScene {
	@Override
	public void showMenu(ArrayList items) {
		MenuItem item1 = new MenuItem();
		if (AppHelper.musicOn) {
			item1.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
			item1.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
			item1.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
			item1.setId(10001);
		} else {
			item1.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
			item1.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
			item1.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
			item1.setId(10002);
		}

		items.add(item1);
		item1 = new MenuItem();
		item1.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
		item1.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
		item1.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
		item1.setId(10003);
		items.add(item1);
		item1 = new MenuItem();
		item1.setIcon(AppUtil.loadAssetBitmap("menu_rate.png"));
		item1.setPressedIcon(AppUtil.loadAssetBitmap("menu_rate2.png"));
		item1.setLabel(AppUtil.resources.getString(R.string.menu_txt_rate));
		item1.setId(10004);
		items.add(item1);
		item1 = new MenuItem();
		item1.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
		item1.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
		item1.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
		item1.setId(10007);
		items.add(item1);
		// Items are appended to the caller's list before the base class shows it, so any entries
		// already in items appear first.
		super.showMenu(items);
	}

	@Override
	public boolean onBackPressed() {
		// Back moves to MainMenuScene2 instead of closing, and returning true marks the key as
		// handled.
		switchScene(new MainMenuScene2());
		return true;
	}

	@Override
	public void initContent() {
		TexturedSprite background = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
		background.setPosition(0.0F, 0.0F);
		// Layout uses a 960 by 640 design space: the top bar is anchored at its top-left at y 640,
		// and the buttons sit at y 0, with the back button right-anchored at x 960.
		background.setSize(960.0F, 640.0F);
		background.setFillScreen(true);
		addChild(background);
		SceneNode map = AppHelper.textureAtlas.getSprite("topbar.png");
		map.setAnchor(0.0F, 1.0F);
		map.setPosition(0.0F, 640.0F);
		addChild(map);
		SceneNode logo = AppHelper.textureAtlas.getSprite("logo.png");
		logo.setAnchor(0.0F, 0.0F);
		logo.setPosition(5.0F, -15.0F);
		// The logo is a child of the top bar, so its offset of 5, -15 is relative to the bar.
		map.addChild(logo);
		addChild(new PlayerInfoBar(getGameLock()));
		Button2 menuBtn = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
		menuBtn.setAnchor(0.0F, 0.0F);
		menuBtn.setPosition(0.0F, 0.0F);
		menuBtn.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 button) {
				AppHelper.playSound();
				// The click only plays a sound directly; showing the menu is posted to the handler
				// and runs after the button callback returns.
				MainMenuScreen2.this.getHandler().post(new Runnable() {
					@Override
					public void run() {
						MainMenuScreen2.this.showDefaultMenu();
					}
				});
			}
		});
		addChild(menuBtn, 3);
		menuBtn = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
		menuBtn.setAnchor(1.0F, 0.0F);
		menuBtn.setPosition(960.0F, 0.0F);
		menuBtn.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 button) {
				AppHelper.playSound();
				MainMenuScreen2.this.getHandler().post(new Runnable() {
					@Override
					public void run() {
						MainMenuScreen2.this.onBackPressed();
					}
				});
			}
		});
		addChild(menuBtn, 3);
	}

	@Override
	public void onExit() {
		// The banner is cleared at once, while the marquee and web view are removed in a posted
		// task that also nulls the static references, so the next screen does not find stale
		// views.
		AppHelper.clearBanner(getContentLayout());
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (AppHelper.marqueeFlipper != null) {
					MainMenuScreen2.this.getContentLayout().removeView(AppHelper.marqueeFlipper);
				}

				AppHelper.marqueeFlipper = null;
				if (AppHelper.webView != null) {
					MainMenuScreen2.this.getContentLayout().removeView(AppHelper.webView);
				}

				AppHelper.webView = null;
			}
		});
		super.onExit();
	}

	@Override
	public void onMenuAction(int actionId) {
		// Ids 10005, 10006 and any unknown id fall to the default and do nothing.
		switch(actionId) {
		case 10001:
		case 10002:
			AppHelper.setMusicEnabled(this.getActivity(), !AppHelper.musicOn);
			return;
		case 10003:
			AppHelper.showServiceDialog(this.getActivity(), false, 0);
			return;
		case 10004:
			AppHelper.rateApp(this.getActivity());
			return;
		case 10005:
		case 10006:
		default:
			return;
		case 10007:
			this.getHandler().post(new Runnable() {
				@Override
				public void run() {
					// The dialog carries id 10007, which comes back as msg.arg1 of message 7001 in
					// handleMessage.
					AppHelper.showMessageDialog(MainMenuScreen2.this.getActivity(), "", AppUtil.resources.getString(R.string.txt_terminal), true, false, 10007);
				}
			});
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 7001:
			// Only a reply to the exit dialog with arg2 equal to 1 starts the exit; other replies
			// are ignored here.
			if (msg.arg1 == 10007) {
				if (msg.arg2 == 1) {
					ArrayList actions = new ArrayList();
					AlphaAction action = new AlphaAction(0, 500, true);
					actions.add(action);
					// The callback is placed after the alpha action (target 0, 500) in one
					// SequenceAction, so exitApp runs after the fade, not before.
					CallbackAction callbackAction = new CallbackAction(new Callback() {
						@Override
						public void invoke(SceneNode node) {
							AppHelper.exitApp(MainMenuScreen2.this.getActivity());
						}
					});
					actions.add(callbackAction);
					SequenceAction sequenceAction = new SequenceAction(actions);
					this.addComponent(sequenceAction);
				}
			}
		// Case 7001 has no break, so every message, including 7001, also reaches the base handler.
		default:
			super.handleMessage(msg);
		}
	}

	@Override
	public void onEnter() {
		// The banner is shown only when bit 4096 is set in AppHelper.adShowLocation.
		if ((AppHelper.adShowLocation & 4096L) > 0L) {
			AppHelper.showBannerAd(this.getActivity(), this.getContentLayout());
		}

		this.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// A marquee or web view left by an earlier screen is removed before the new one is
				// created, so the layout never holds two of them.
				if (AppHelper.marqueeFlipper != null) {
					MainMenuScreen2.this.getContentLayout().removeView(AppHelper.marqueeFlipper);
				}

				AppHelper.marqueeFlipper = AppHelper.createMarqueeView(MainMenuScreen2.this.getActivity());
				MainMenuScreen2.this.getContentLayout().addView(AppHelper.marqueeFlipper);
				// layoutSize is passed to createAdWebView and read again below to place the
				// divider.
				AdSizeHolder layoutSize = new AdSizeHolder();
				if (AppHelper.webView != null) {
					MainMenuScreen2.this.getContentLayout().removeView(AppHelper.webView);
				}

				AppHelper.webView = AppHelper.createAdWebView(MainMenuScreen2.this.getActivity(), new AppHelper.AppWebViewClient(), layoutSize);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)AppHelper.webView.getLayoutParams();
				// The request size uses the full screen width and the web view's layout height.
				String sign = AppHelper.buildRequestUrl(AppHelper.webUrl + AppUtil.xorDecode(new byte[]{}), 0, AppUtil.screenWidth, params.height, "");
				AppHelper.webView.loadUrl(sign);
				MainMenuScreen2.this.getContentLayout().addView(AppHelper.webView);
				// This task runs on the handler's thread, so adding the divider holds the game
				// lock, the same object that is passed to PlayerInfoBar.
				synchronized(MainMenuScreen2.this.getGameLock()) {
					ColorSprite lineSprite = new ColorSprite(800.0F, 2.0F, -3355444);
					lineSprite.setAnchor(0.5F, 0.5F);
					// The divider is centred at x 480 and placed 4 units past the value
					// createAdWebView left in layoutSize divided by AppUtil.scaleY; a value of 100
					// with scaleY 2 gives y 54.
					lineSprite.setPosition(480.0F, layoutSize.value / AppUtil.scaleY + 4.0F);
					MainMenuScreen2.this.addChild(lineSprite);
				}
			}
		});
		super.onEnter();
	}
}
