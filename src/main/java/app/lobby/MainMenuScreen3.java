/*
 * Runs the main menu scene: it draws a fixed 960x640 layout of background, top bar, logo, an
 * optional player info bar and menu/back buttons, and fills the pop-up menu with items whose
 * action codes come back through onMenuAction. onEnter and onExit add and remove a banner, a
 * marquee view and an ad web view held in static AppHelper fields, doing the view work on the
 * handler's thread. Choosing exit opens a confirmation dialog, and when handleMessage later
 * receives its confirmation the scene fades out and the app exits. Back returns to the parent
 * scene, or to a new LoginScreen when none was given.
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
import app.core.AppUtil;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.ColorSprite;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.ads.AdSizeHolder;

public class MainMenuScreen3 extends BaseScene {
    /**
     * Scene to return to on back; may be null, in which case onBackPressed builds a LoginScreen
     * instead.
     */
    public final BaseScene parentScreen;

    public MainMenuScreen3(BaseScene parentScreen) {
        this.parentScreen = parentScreen;
    }

    @Override
    public void showMenu(ArrayList menuItems) {
        MenuItem menuItem;
        menuItem = new MenuItem();
        // Only one of the two music items is added, chosen from the current state: while music is
        // on the item offers to turn it off (10001), otherwise to turn it on (10002).
        if (AppHelper.musicOn) {
            menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
            menuItem.setSelectedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
            menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
            menuItem.setAction(10001);
        } else {
            menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
            menuItem.setSelectedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
            menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
            menuItem.setAction(10002);
        }
        menuItems.add(menuItem);
        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        menuItem.setSelectedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
        menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
        menuItem.setAction(10003);
        menuItems.add(menuItem);
        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_rate.png"));
        menuItem.setSelectedIcon(AppUtil.loadAssetBitmap("menu_rate2.png"));
        menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_rate));
        menuItem.setAction(10004);
        menuItems.add(menuItem);
        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        menuItem.setSelectedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
        menuItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
        menuItem.setAction(10007);
        menuItems.add(menuItem);
        // Items reach the base class in the order added: music, service, rate, exit.
        super.showMenu(menuItems);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled.
        switchScene(parentScreen != null ? parentScreen : new LoginScreen());
        return true;
    }

    @Override
    public void initContent() {
        TexturedSprite bg = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
        bg.setPosition(0, 0);
        // Positions throughout use a 960x640 design space; the background is stretched to fill the
        // real screen.
        bg.setSize(960, 640);
        bg.setFillScreen(true);
        addChild(bg);

        SceneNode topBar = AppHelper.textureAtlas.createSprite("topbar.png");
        topBar.setAnchor(0, 1);
        topBar.setPosition(0, 640);
        addChild(topBar);

        SceneNode logo = AppHelper.textureAtlas.createSprite("logo.png");
        logo.setAnchor(0, 0);
        logo.setPosition(5, -15);
        topBar.addChild(logo);

        // The info bar is only shown for a user id above zero; it receives the game lock so its
        // icon changes are synchronized with the scene.
        if ((AppHelper.userId > 0)) {
            PlayerInfoBar infoBar = new PlayerInfoBar(getGameLock());
            addChild(infoBar);
        }

        final Button2 menuBtn = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
        menuBtn.setAnchor(0, 0);
        menuBtn.setPosition(0, 0);
        menuBtn.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 sender) {
                AppHelper.playSound();
                // The click only plays a sound and posts the real work to the scene's handler.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showDefaultMenu();
                    }
                });
            }
        });
        addChild(menuBtn, 3);

        Button2 backBtn = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
        backBtn.setAnchor(1, 0);
        backBtn.setPosition(960, 0);
        backBtn.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 sender) {
                AppHelper.playSound();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }
        });
        addChild(backBtn, 3);
    }

    @Override
    public void onEnter() {
        // Banner display depends on one bit of the adShowLocation mask.
        if ((AppHelper.adShowLocation & 0x40L) > 0) {
            AppHelper.showBannerAd(getActivity(), getContentLayout());
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A marquee left from an earlier entry is removed before the shared static field
                // is replaced, so repeated entries do not stack views.
                if (AppHelper.marqueeFlipper != null) {
                    getContentLayout().removeView(AppHelper.marqueeFlipper);
                }
                AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
                getContentLayout().addView(AppHelper.marqueeFlipper);

                // The holder is passed to createAdWebView and its value is read below to place the
                // divider line.
                AdSizeHolder adSizeHolder = new AdSizeHolder();
                if (AppHelper.webView != null) {
                    getContentLayout().removeView(AppHelper.webView);
                }
                AppHelper.webView = AppHelper.createAdWebView(getActivity(), new AppHelper.AppWebViewClient(), adSizeHolder);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) AppHelper.webView.getLayoutParams();
                String requestUrl = AppHelper.buildRequestUrl(AppHelper.webUrl + AppUtil.xorDecode(new byte[]{}), 0, AppUtil.screenWidth, lp.height, "");
                AppHelper.webView.loadUrl(requestUrl);
                getContentLayout().addView(AppHelper.webView);

                // This runnable runs on the handler's thread, so the scene graph is changed under
                // the same game lock the info bar uses.
                synchronized (getGameLock()) {
                    ColorSprite line = new ColorSprite(800, 2, 0xffcccccc);
                    line.setAnchor(0.5f, 0.5f);
                    // The holder's value is divided by scaleY and 4 is added; e.g. value 120 with
                    // scaleY 1.5 gives 80 + 4 = 84.
                    line.setPosition(480, adSizeHolder.value / AppUtil.scaleY + 4);
                    addChild(line);
                }
            }
        });
        super.onEnter();
    }

    @Override
    public void onExit() {
        // The banner is cleared at once, while the marquee and web view are removed on the
        // handler's thread and their static fields nulled so the next onEnter creates new ones.
        AppHelper.clearBanner(getContentLayout());
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AppHelper.marqueeFlipper != null) {
                    getContentLayout().removeView(AppHelper.marqueeFlipper);
                }
                AppHelper.marqueeFlipper = null;
                if (AppHelper.webView != null) {
                    getContentLayout().removeView(AppHelper.webView);
                }
                AppHelper.webView = null;
            }
        });
        super.onExit();
    }

    @Override
    public void onMenuAction(int action) {
        switch (action) {
            case 10001:
            case 10002:
                // Both music codes flip the current setting, so whichever item was shown toggles
                // it.
                AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
                break;
            case 10003:
                AppHelper.showServiceDialog(getActivity(), false, 0);
                break;
            case 10004:
                AppHelper.rateApp(getActivity());
                break;
            case 10007:
                // Exit does not close the app here: it posts a message dialog tagged 10007, and
                // handleMessage acts on the reply.
                getHandler().post(new Runnable() {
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
        switch (msg.what) {
            case 7001:
                // Exit confirmed: fade out, then close the app
                if (msg.arg1 == 10007 && msg.arg2 == 1) {
                    // The callback follows the alpha action inside a sequence, so exitApp runs
                    // only after the fade has finished.
                    ArrayList actions = new ArrayList();
                    actions.add(new AlphaAction(0, 500, true));
                    actions.add(new CallbackAction(new Callback() {
                        @Override
                        public void invoke(SceneNode caller) {
                            AppHelper.exitApp(getActivity());
                        }
                    }));
                    SequenceAction effect = new SequenceAction(actions);
                    addComponent(effect);
                }
                break;
        }
        // The base handler still receives every message, including 7001.
        super.handleMessage(msg);
    }
}
