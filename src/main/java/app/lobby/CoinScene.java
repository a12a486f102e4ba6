/*
 * Coin lobby scene: it draws a 960x640 layout with a top bar, a player info bar, and menu and back
 * buttons. On entry it places a marquee view and a web view over the game surface. The web view's
 * page-start hook reads query parameters from URLs on the same host and scheme as
 * AppHelper.webUrl, then updates the balance, reports added points or logs out. onExit removes
 * both views again. The menu offers a music toggle, service, rating and exit, and the exit
 * confirmation comes back through handleMessage.
 */
package app.lobby;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvenex.itw.itwmj16.R;

import java.util.ArrayList;

import app.ads.AdSizeHolder;
import app.core.AppUtil;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.ColorSprite;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;

/**
 * 金币场景：
 *
 * 提供 WebView 互动、基本菜单与返回逻辑，负责展示积分数据刷新和退出提示。
 */
public class CoinScene extends BaseScene {

    /**
     * Appends four items after any the caller passed in, so the base picks 4 columns. The music
     * item gets id 10001 with the "off" art while music is on, and 10002 with the "on" art while
     * it is off.
     */
    @Override
    public void showMenu(ArrayList candidates) {
        MenuItem item;

        item = new MenuItem();
        if (AppHelper.musicOn) {
            item.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
            item.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
            item.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
            item.setId(10001);
        } else {
            item.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
            item.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
            item.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
            item.setId(10002);
        }
        candidates.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
        item.setId(10003);
        candidates.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_rate.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_rate2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_rate));
        item.setId(10004);
        candidates.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
        item.setId(10007);
        candidates.add(item);

        super.showMenu(candidates);
    }

    @Override
    public boolean onBackPressed() {
        // Back always leads to LoginScreen and is reported as handled.
        switchScene(new LoginScreen());
        return true;
    }

    /**
     * True only when both the host and the scheme match AppHelper.webUrl, ignoring case; port,
     * path and query are not compared.
     */
    private static boolean isFromWebHost(String url) {
        if (url == null || AppHelper.webUrl == null) {
            return false;
        }
        Uri base = Uri.parse(String.valueOf(AppHelper.webUrl));
        Uri target = Uri.parse(url);
        String host = base.getHost();
        String scheme = base.getScheme();
        // A base URL without a host or scheme matches nothing.
        return host != null && scheme != null
                && host.equalsIgnoreCase(target.getHost())
                && scheme.equalsIgnoreCase(target.getScheme());
    }

    @Override
    public void initContent() {
        TexturedSprite background = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
        background.setPosition(0, 0);
        // Sized to the 960x640 scene space, which the menu button at x 0 and the back button at x
        // 960 also use.
        background.setSize(960, 640);
        background.setFillScreen(true);
        addChild(background);

        SceneNode topBarRegion = AppHelper.textureAtlas.loadTexture("topbar.png");
        topBarRegion.setAnchor(0, 1);
        topBarRegion.setPosition(0, 640);
        addChild(topBarRegion);

        SceneNode logoRegion = AppHelper.textureAtlas.loadTexture("logo.png");
        logoRegion.setAnchor(0, 0);
        logoRegion.setPosition(5, -15);
        // The logo is a child of the top bar, so its offset (5, -15) is relative to the bar.
        topBarRegion.addChild(logoRegion);

        addChild(new PlayerInfoBar(getGameLock()));

        Button2 menuButton = new Button2("common_menubtn.png", "common_menubtn2.png", null, AppHelper.textureAtlas);
        menuButton.setAnchor(0, 0);
        menuButton.setPosition(0, 0);
        // Both buttons play a sound, then post their action to the handler, so the menu or scene
        // switch runs after the click returns.
        menuButton.setListener(new Button2.ButtonListener() {
            public void onClick(Button2 button) {
                AppHelper.playSound();
                CoinScene.this.getHandler().post(new Runnable() {
                    public void run() {
                        CoinScene.this.showDefaultMenu();
                    }
                });
            }
        });
        addChild(menuButton, 3);

        Button2 backButton = new Button2("common_backbtn.png", "common_backbtn2.png", null, AppHelper.textureAtlas);
        backButton.setAnchor(1, 0);
        backButton.setPosition(960, 0);
        backButton.setListener(new Button2.ButtonListener() {
            public void onClick(Button2 button) {
                AppHelper.playSound();
                CoinScene.this.getHandler().post(new Runnable() {
                    public void run() {
                        CoinScene.this.onBackPressed();
                    }
                });
            }
        });
        addChild(backButton, 3);
    }

    @Override
    public void onEnter() {
        // The banner appears only when bit 0x2000 of adShowLocation is set.
        if ((AppHelper.adShowLocation & 0x2000) > 0) {
            AppHelper.showBannerAd(getActivity(), getContentLayout());
        }

        getHandler().post(new Runnable() {
            public void run() {
                // Any marquee or web view left from an earlier entry is removed before a new one
                // is created, so re-entering does not stack views.
                if (AppHelper.marqueeFlipper != null) {
                    getContentLayout().removeView(AppHelper.marqueeFlipper);
                }
                AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
                getContentLayout().addView(AppHelper.marqueeFlipper);

                AdSizeHolder adSizeHolder = new AdSizeHolder();

                if (AppHelper.webView != null) {
                    getContentLayout().removeView(AppHelper.webView);
                }
                AppHelper.webView = AppHelper.createAdWebView(getActivity(), new AppHelper.AppWebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                        // Example: a query of point=120&addpoint=20 stores 120 as the encrypted
                        // balance, refreshes the info bar, and then reports 20 added points along
                        // with the decoded balance.
                        String[] paramsX = url.split("\\?", 2);
                        if (paramsX.length > 1 && isFromWebHost(url)) {
                            String paramsY = paramsX[1];
                            paramsX = paramsY.split("&", -1);
                            long addPoint = 0;
                            boolean logoutNow = false;
                            for (int i = 0; i < paramsX.length; ++i) {
                                String[] pair = paramsX[i].split("=", 2);
                                // Parts without '=' are skipped.
                                if (pair.length <= 1) {
                                    continue;
                                }
                                try {
                                    switch (pair[0]) {
                                    case "point":
                                        AppHelper.balance = AppUtil.encryptLong(Long.parseLong(pair[1]));
                                        synchronized (getGameLock()) {
                                            PlayerInfoBar menuHeader2 = (PlayerInfoBar) findChildByKey(2131362177L);
                                            if (menuHeader2 != null) {
                                                menuHeader2.refreshInfo();
                                            }
                                        }
                                        break;
                                    case "addpoint":
                                        addPoint = Long.parseLong(pair[1]);
                                        break;
                                    case "logout":
                                        long xy = Long.parseLong(pair[1]);
                                        // Only logout=1 triggers a logout; any other number is
                                        // ignored.
                                        logoutNow = xy == 1;
                                        break;
                                    }
                                } catch (NumberFormatException e) {
                                    // a value that is no whole number is left out, as a pair without a value is
                                }
                            }
                            // The message is built after every pair is parsed, so it shows the
                            // balance set by point in the same query.
                            if (addPoint > 0) {
                                final String msg = String.format(AppUtil.resources.getString(R.string.txt_exchangesuccess), addPoint, AppUtil.decodeLong(AppHelper.balance));
                                getHandler().post(new Runnable() {
                                    public void run() {
                                        AppHelper.showMessage(getActivity(), "", msg);
                                    }
                                });
                            }
                            if (logoutNow) {
                                // Sends event -1 and returns before the default page-start
                                // handling.
                                sendMjEvent(-1, 0, 0);
                                return;
                            }
                        }
                        super.onPageStarted(view, url, favicon);
                    }

                }, adSizeHolder);

                // The request uses the screen width and the height from the web view's layout
                // parameters.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AppHelper.webView.getLayoutParams();
                AppHelper.webView.loadUrl(AppHelper.buildRequestUrl(AppHelper.webUrl + AppUtil.xorDecode(new byte[]{}), 0, AppUtil.screenWidth, params.height, ""));
                getContentLayout().addView(AppHelper.webView);

                synchronized (getGameLock()) {
                    // The separator is placed below the ad height converted to scene units plus 4;
                    // for example, a value of 120 with scaleY 2 gives y 64.
                    ColorSprite separator = new ColorSprite(800, 2, Color.LTGRAY);
                    separator.setAnchor(0.5F, 0.5F);
                    separator.setPosition(480, adSizeHolder.value / AppUtil.scaleY + 4);
                    addChild(separator);
                }
            }
        });
        // The parent onEnter also starts working through the pending-entry queue.
        super.onEnter();
    }

    @Override
    public void onExit() {
        // The banner is cleared at once, while view removal is posted; the fields are nulled so
        // the next onEnter builds new views.
        AppHelper.clearBanner(getContentLayout());
        getHandler().post(new Runnable() {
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
    public void onMenuAction(int menuItemId) {
        switch (menuItemId) {
        // Exit posts a confirmation dialog with code 10007, whose answer arrives in handleMessage.
        case 10007:
            getHandler().post(new Runnable() {
                public void run() {
                    AppHelper.showMessageDialog(getActivity(), "", AppUtil.resources.getString(R.string.txt_terminal), true, false, 10007);
                }
            });
            break;
        case 10003:
            AppHelper.showServiceDialog(getActivity(), false, 0);
            break;
        case 10004:
            AppHelper.rateApp(getActivity());
            break;
        case 10001:
        case 10002:
            // Both music ids flip the current setting.
            AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
            break;
        }
    }

    @Override
    public void handleMessage(final Message msg) {
        // A confirmed exit fades the scene to alpha 0 over 500 ms, then exits the app; the parent
        // method still runs but ignores arg1 10007.
        if (msg.what == 7001 && msg.arg1 == 10007 && msg.arg2 == 1) {
            ArrayList actionList = new ArrayList();
            actionList.add(new animation.AlphaAction(0, 500, true));
            actionList.add(new animation.CallbackAction(new animation.Callback() {
                public void invoke(SceneNode node) {
                    AppHelper.exitApp(getActivity());
                }
            }));
            addComponent(new animation.SequenceAction(actionList));
        }

        super.handleMessage(msg);
    }
}
