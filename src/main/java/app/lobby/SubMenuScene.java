/*
 * A secondary lobby scene with the main menu's background, top bar, logo, player info bar and
 * corner menu and back buttons, but no feature buttons. Its options menu and exit confirmation
 * work the same way, using the same menu ids in showMenu, onMenuAction and handleMessage. On entry
 * it may show a banner. It then uses the handler to replace the shared marquee and ad web view and
 * to draw a separator line placed from adSizeHolder. onExit detaches both shared views and nulls
 * their static fields.
 */
package app.lobby;

import android.graphics.Color;
import android.os.Message;
import android.widget.FrameLayout;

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
import com.ralvenex.itw.itwmj16.R;

public class SubMenuScene extends BaseScene {

    @Override
    public void showMenu(ArrayList menuItems) {
        // Keep these equal to the constants in onMenuAction and handleMessage; changing only one
        // copy breaks the mapping from menu item to action.
        final int idMusic = 10000;
        final int idService = 10003;
        final int idRateGame = 10004;
        final int idExitGame = 10007;

        // Add "Music"/"Music Off" button
        MenuItem menuItem = new MenuItem();
        // With music on, the item reads "music off" and carries id 10001; with music off, it reads
        // "music on" with id 10002.
        if (AppHelper.musicOn) {
            menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
            menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
            menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_musicoff));
            menuItem.setId(idMusic + 1);
        } else {
            menuItem.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
            menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
            menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_musicon));
            menuItem.setId(idMusic + 2);
        }
        menuItems.add(menuItem);

        // Add "Service" button
        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
        menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_service));
        menuItem.setId(idService);
        menuItems.add(menuItem);

        // Add "Rate Game" button
        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_rate.png"));
        menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_rate2.png"));
        menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_rate));
        menuItem.setId(idRateGame);
        menuItems.add(menuItem);

        // Add "Exit Game" button
        menuItem = new MenuItem();
        menuItem.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        menuItem.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
        menuItem.setTitle(AppUtil.resources.getString(R.string.menu_txt_exit));
        menuItem.setId(idExitGame);
        menuItems.add(menuItem);

        // BaseScene's showMenu receives the caller's list with these four items appended.
        super.showMenu(menuItems);
    }

    @Override
    public boolean onBackPressed() {
        // The corner back button also lands here, through onBackPressed.
        switchScene(new LoginScreen());
        return true;
    }

    @Override
    public void initContent() {
        // Add background
        TexturedSprite bgSprite = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
        bgSprite.setPosition(0, 0);
        // Coordinates below assume a 960 by 640 scene.
        bgSprite.setSize(960, 640);
        bgSprite.setFillScreen(true);
        addChild(bgSprite);

        // Add top bar
        SceneNode barSprite = AppHelper.textureAtlas.getSprite("topbar.png");
        barSprite.setAnchor(0, 1);
        barSprite.setPosition(0, 640);
        addChild(barSprite);

        // Add logo
        SceneNode logoSprite = AppHelper.textureAtlas.getSprite("logo.png");
        logoSprite.setAnchor(0, 0);
        // A child of the bar, so the offset is relative to the bar's position.
        logoSprite.setPosition(5, -15);
        barSprite.addChild(logoSprite);

        // Add player info bar
        addChild(new PlayerInfoBar(getGameLock()));

        // Add button
        Button2 button = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
        button.setAnchor(0, 0);
        button.setPosition(0, 0);
        button.setOnClickListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();
                // Only the sound plays inside the click callback; the menu is opened later through
                // getHandler().
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showDefaultMenu();
                    }
                });
            }
        });
        addChild(button, 3);

        // Add button
        button = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
        button.setAnchor(1, 0);
        // Placed in the corner opposite the menu button at the origin.
        button.setPosition(960, 0);
        button.setOnClickListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }
        });
        addChild(button, 3);
    }

    @Override
    public void onEnter() {
        // Bit 0x4000 of adShowLocation controls the banner here, a different bit from the main
        // menu's 0x100; for example 0x4000 shows it and 0x0100 alone does not.
        if ((AppHelper.adShowLocation & 0x4000L) > 0L) {
            AppHelper.showBannerAd(getActivity(), getContentLayout());
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Add marquee
                if (AppHelper.marqueeFlipper != null) {
                    // Removes a marquee another scene may have left before the static field is
                    // overwritten.
                    getContentLayout().removeView(AppHelper.marqueeFlipper);
                }

                AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
                getContentLayout().addView(AppHelper.marqueeFlipper);

                // Show ad web view
                final AdSizeHolder adSizeHolder = new AdSizeHolder();

                if (AppHelper.webView != null) {
                    // Applies the same replace-before-create rule as the marquee to the shared web
                    // view.
                    getContentLayout().removeView(AppHelper.webView);
                }

                AppHelper.webView = AppHelper.createAdWebView(getActivity(), new AppHelper.AppWebViewClient(), adSizeHolder);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) AppHelper.webView.getLayoutParams();
                // The request URL carries the screen width and the web view's layout height, read
                // from its params. The cast throws ClassCastException if those params are not
                // FrameLayout.LayoutParams.
                AppHelper.webView.loadUrl(AppHelper.buildRequestUrl(AppHelper.webUrl + AppUtil.xorDecode(new byte[] { }), 0, AppUtil.screenWidth, layoutParams.height, ""));
                getContentLayout().addView(AppHelper.webView);

                // This runs from the posted Runnable, so the scene-graph change is made while
                // holding getGameLock(), the same lock object handed to PlayerInfoBar.
                synchronized (getGameLock()) {
                    // Add separator line
                    ColorSprite line = new ColorSprite(800, 2, Color.LTGRAY);
                    line.setAnchor(0.5f, 0.5f);
                    // y is adSizeHolder.value divided by AppUtil.scaleY, plus 4; for example a
                    // value of 150 with scaleY 2 gives 75 + 4 = 79.
                    line.setPosition(480, adSizeHolder.value / AppUtil.scaleY + 4);
                    addChild(line);
                }
            }
        });

        super.onEnter();
    }

    @Override
    public void onExit() {
        // The banner is removed at once; the view removals are queued on the handler, as their
        // creation was.
        AppHelper.clearBanner(getContentLayout());

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Remove marquee
                if (AppHelper.marqueeFlipper != null) {
                    getContentLayout().removeView(AppHelper.marqueeFlipper);
                }
                AppHelper.marqueeFlipper = null;

                if (AppHelper.webView != null) {
                    getContentLayout().removeView(AppHelper.webView);
                }
                // Both static fields end null, so the next scene's onEnter skips removeView for
                // views already gone.
                AppHelper.webView = null;
            }
        });

        super.onExit();
    }

    @Override
    public void onMenuAction(int action) {
        final int idMusic = 10000;
        final int idService = 10003;
        final int idRateGame = 10004;
        final int idExitGame = 10007;

        switch (action) {
            case idMusic + 1:
            case idMusic + 2:
                // Either music id flips AppHelper.musicOn through setMusicEnabled.
                AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
                break;
            case idService:
                AppHelper.showServiceDialog(getActivity(), false, 0);
                break;
            case idRateGame:
                AppHelper.rateApp(getActivity());
                break;
            case idExitGame:
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The final argument, idExitGame, is what handleMessage later matches
                        // against arg1.
                        AppHelper.showMessageDialog(getActivity(), "", AppUtil.resources.getString(R.string.txt_terminal), true, false, idExitGame);
                    }
                });
                break;
        }
    }

    @Override
    public void handleMessage(Message message) {
        final int idExitGame = 10007;

        switch (message.what) {
            case 7001:
                // Handles only the exit dialog's reply, and starts the exit only when arg2 is 1.
                if (message.arg1 == idExitGame) {
                    // Exit application
                    if (message.arg2 == 1) {
                        ArrayList actions = new ArrayList();
                        // Fades the scene over 500, longer than the 200 used for scene switches,
                        // then exits the app from the callback.
                        actions.add(new AlphaAction(0, 500, true));
                        actions.add(new CallbackAction(new Callback() {
                            @Override
                            public void invoke(SceneNode node) {
                                AppHelper.exitApp(getActivity());
                            }
                        }));
                        addComponent(new SequenceAction(actions));
                    }
                }
                break;
        }

        // All messages reach BaseScene after this switch, including the 7001 reply.
        super.handleMessage(message);
    }
}
