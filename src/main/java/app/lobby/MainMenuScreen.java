/*
 * Builds the main menu scene: a background, a top bar with a logo, and menu and back buttons, plus
 * an options menu whose item ids are handled in onMenuAction. On entry it posts a runnable to the
 * scene handler that rebuilds a marquee view and a web view. The web view's request carries the
 * single-play record values stored in SharedPreferences, with a hash key. Page loads under
 * AppHelper.webUrl can then overwrite or reset those same records. Dialog results come back as
 * message 7001, with the dialog id in arg1 and the choice in arg2. onExit removes the shared
 * AppHelper views and sets them to null.
 */
package app.lobby;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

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
import app.net.ServerApi;
import com.ralvenex.itw.itwmj16.R;

public class MainMenuScreen extends BaseScene {
    @Override
    public void showMenu(ArrayList items) {
        MenuItem item;
        // When music is on the item turns it off and has id 10001; otherwise it turns it on and
        // has id 10002. onMenuAction treats both ids the same way and simply flips the flag.
        if (AppHelper.musicOn) {
            item = new MenuItem();
            item.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
            item.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
            item.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
            item.setId(10001);
        } else {
            item = new MenuItem();
            item.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
            item.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
            item.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
            item.setId(10002);
        }
        items.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
        item.setId(10003);
        items.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_notice.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_notice2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_notice));
        item.setId(10011);
        items.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_nickname.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_nickname2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_changenick));
        item.setId(10010);
        items.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_language.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_language2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_language));
        item.setId(10006);
        items.add(item);

        item = new MenuItem();
        item.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
        item.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
        item.setId(10007);
        items.add(item);

        super.showMenu(items);
    }

    @Override
    public boolean onBackPressed() {
        switchScene(new SinglePlayScene());
        return true;
    }

    @Override
    public void initContent() {
        TexturedSprite sprite = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
        sprite.setPosition(0, 0);
        // The background gets the 960x640 size used as scene coordinates throughout this class;
        // the back button sits at x 960 and the separator line is centred at x 480.
        sprite.setSize(960, 640);
        sprite.setFillScreen(true);
        addChild(sprite);

        SceneNode topbar = AppHelper.textureAtlas.region("topbar.png");
        topbar.setAnchor(0, 1);
        topbar.setPosition(0, 640);
        addChild(topbar);

        SceneNode logo = AppHelper.textureAtlas.region("logo.png");
        logo.setAnchor(0, 0);
        logo.setPosition(5, -15);
        topbar.addChild(logo);

        Button2 menuBtn = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
        menuBtn.setAnchor(0, 0);
        menuBtn.setPosition(0, 0);
        // The click plays the sound at once but only queues showDefaultMenu on the scene handler;
        // the menu opens when the handler runs that runnable, not inside the listener.
        menuBtn.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 b) {
                AppHelper.playSound();
                MainMenuScreen.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        MainMenuScreen.this.showDefaultMenu();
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
            public void onClick(Button2 b) {
                AppHelper.playSound();
                MainMenuScreen.this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The on-screen back button goes through onBackPressed, so it and the
                        // system back key lead to the same scene switch.
                        MainMenuScreen.this.onBackPressed();
                    }
                });
            }
        });
        addChild(backBtn, 3);
    }

    @Override
    public void onEnter() {
        // Tests one bit of the ad location mask: a value of 5 (binary 101) shows the banner, and a
        // value of 3 (binary 011) does not.
        if ((AppHelper.adShowLocation & 4) > 0) {
            AppHelper.showBannerAd(getActivity(), getContentLayout());
        }

        // All view and network setup below runs in this queued runnable, not in onEnter itself.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Any marquee left from an earlier entry is removed before a new one is created,
                // so re-entering the scene does not stack views.
                if (AppHelper.marqueeFlipper != null) {
                    MainMenuScreen.this.getContentLayout().removeView(AppHelper.marqueeFlipper);
                }

                AppHelper.marqueeFlipper = AppHelper.createMarqueeView(MainMenuScreen.this.getActivity());
                MainMenuScreen.this.getContentLayout().addView(AppHelper.marqueeFlipper);

                String nickname = "";
                // The array has 15 slots, but only indices 0 to 12 are filled and sent. If the
                // prefs are null, or an exception stops the reads part way, the remaining entries
                // are sent as empty strings.
                String[] rankingValues = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
                try {
                    SharedPreferences prefs = MainMenuScreen.this.getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
                    if (prefs != null) {
                        nickname = prefs.getString("SingleRecord_Nickname", "");
                        // Each record is stored as an encoded string. It is decoded to a long and
                        // written in decimal with Locale.US, so the digits do not depend on the
                        // device locale. The other twelve lines repeat this for the other records.
                        rankingValues[0] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_Time", ""))));
                        rankingValues[1] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_Round", ""))));
                        rankingValues[2] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_Hu", ""))));
                        rankingValues[3] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_Zhimo", ""))));
                        rankingValues[4] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_Lose", ""))));
                        rankingValues[5] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_Gun", ""))));
                        rankingValues[6] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_WinTai", ""))));
                        rankingValues[7] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_LoseTai", ""))));
                        rankingValues[8] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_LosePoint", ""))));
                        rankingValues[9] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_WinPoint", ""))));
                        rankingValues[10] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_Game", ""))));
                        rankingValues[11] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_Point", ""))));
                        rankingValues[12] = String.format(Locale.US, "%d", Long.valueOf(AppUtil.decodeLong(prefs.getString("SingleRecord_Login", ""))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Parameters r1 to r13 carry rankingValues[0] to [12] in order: r1 is
                // SingleRecord_Time and r13 is SingleRecord_Login.
                String params = String.format(Locale.US, "version=%s&r1=%s&r2=%s&r3=%s&r4=%s&r5=%s&r6=%s&r7=%s&r8=%s&r9=%s&r10=%s&r11=%s&r12=%s&r13=%s", AppUtil.versionName, rankingValues[0], rankingValues[1], rankingValues[2], rankingValues[3], rankingValues[4], rankingValues[5], rankingValues[6], rankingValues[7], rankingValues[8], rankingValues[9], rankingValues[10], rankingValues[11], rankingValues[12]);
                // The hash covers version and r1 to r13 joined with the decoded suffix. key and
                // name are appended afterwards, so name is not covered by the hash.
                String key = ServerApi.hashHex(String.format(Locale.US, "%s%s", params, AppUtil.xorDecode(new byte[]{})));
                // Scramble the signature by swapping characters 1<->3 and 2<->4
                char[] keyChars = key.toCharArray();
                // The key must be at least five characters long, or these swaps go out of range.
                // Worked example: a key starting "abcde" becomes "adebc".
                char tmp = keyChars[3]; keyChars[3] = keyChars[1]; keyChars[1] = tmp;
                tmp = keyChars[4]; keyChars[4] = keyChars[2]; keyChars[2] = tmp;
                key = new String(keyChars);
                params = String.format(Locale.US, "%s&key=%s&name=%s", params, key, nickname);

                if (AppHelper.webView != null) {
                    MainMenuScreen.this.getContentLayout().removeView(AppHelper.webView);
                }

                // createAdWebView fills this holder; its value sets the height of the separator
                // line drawn below.
                final AdSizeHolder adSize = new AdSizeHolder();
                AppHelper.webView = AppHelper.createAdWebView(MainMenuScreen.this.getActivity(), new AppHelper.AppWebViewClient() {
                    // Query parameters rrN=value update the stored single-player record; rr0 resets it
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                        // Only navigations whose URL starts with AppHelper.webUrl are examined;
                        // all others are left alone.
                        if (url == null || AppHelper.webUrl == null || !url.startsWith(AppHelper.webUrl)) {
                            return;
                        }
                        // Splits only at the first "?", so a "?" later in the query stays in the
                        // query part.
                        String[] queryParts = url.split("\\?", 2);
                        if (queryParts.length > 1) {
                            // A limit of -1 keeps trailing empty pairs. Such pairs have no "=" and
                            // are skipped below.
                            String[] pairs = queryParts[1].split("&", -1);
                            // The position in this array matches the number after "rr". Slot 0 has
                            // no field because rr0 means a reset, not a record.
                            String[] fieldNames = {"", "SingleRecord_Time", "SingleRecord_Round", "SingleRecord_Hu", "SingleRecord_Zhimo", "SingleRecord_Lose", "SingleRecord_Gun", "SingleRecord_WinTai", "SingleRecord_LoseTai", "SingleRecord_LosePoint", "SingleRecord_WinPoint", "SingleRecord_Game", "SingleRecord_Point", "SingleRecord_Login"};
                            // -1 marks "not supplied", so a negative value sent by the page, such
                            // as rr3=-5, is treated as absent.
                            int[] parsedValues = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
                            boolean hasAnyValue = false;
                            for (String pair : pairs) {
                                String[] kv = pair.split("=", 2);
                                if (kv.length > 1 && kv[0].startsWith("rr")) {
                                    try {
                                        // Example: "rr12=40" gives idx 12 and stores 40, which is
                                        // later written to SingleRecord_Point. A non-numeric index
                                        // or value throws and is caught. An index outside 0 to 13
                                        // is ignored. hasAnyValue is set before the value is
                                        // parsed, so "rr5=x" still opens an editor, even though
                                        // nothing is written.
                                        int idx = Integer.parseInt(kv[0].substring(2));
                                        if (idx >= 0 && idx < parsedValues.length) {
                                            hasAnyValue = true;
                                            parsedValues[idx] = Integer.parseInt(kv[1]);
                                            // Once rr0 is seen, any pairs after it are not read.
                                            if (idx == 0) break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (hasAnyValue) {
                                try {
                                    SharedPreferences.Editor editor = MainMenuScreen.this.getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE).edit();
                                    // If rr0 carries a value of 0 or more, all thirteen records
                                    // are set to an encoded zero and SingleRecord_Last gets the
                                    // current date. Any rrN values read before rr0 are dropped.
                                    if (parsedValues[0] > -1) {
                                        for (int i = 1; i < parsedValues.length; i++) {
                                            editor.putString(fieldNames[i], AppUtil.encryptLong(0L));
                                        }
                                        Calendar now = Calendar.getInstance();
                                        now.setTimeInMillis(System.currentTimeMillis());
                                        editor.putString("SingleRecord_Last", AppUtil.formatDate(now));
                                    } else {
                                        // Without a reset, only fields that received a
                                        // non-negative value are overwritten; all others keep
                                        // their stored value.
                                        for (int i = 1; i < parsedValues.length; i++) {
                                            if (parsedValues[i] > -1) {
                                                editor.putString(fieldNames[i], AppUtil.encryptLong(parsedValues[i]));
                                            }
                                        }
                                    }
                                    // apply() queues the write without waiting for it to reach
                                    // storage.
                                    editor.apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, adSize);

                // The cast requires the web view's layout params to be FrameLayout.LayoutParams.
                // Their height is passed as the request height.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) AppHelper.webView.getLayoutParams();
                // The request URL is built from webUrl plus the decoded suffix, the screen width,
                // the view height and the signed params.
                AppHelper.webView.loadUrl(AppHelper.buildRequestUrl(AppHelper.webUrl + AppUtil.xorDecode(new byte[]{}), 0, AppUtil.screenWidth, lp.height, params));
                MainMenuScreen.this.getContentLayout().addView(AppHelper.webView);

                // The line is added while holding getGameLock(), so the change to the scene's
                // children does not overlap other code that locks the same object.
                synchronized (MainMenuScreen.this.getGameLock()) {
                    SceneNode line = new ColorSprite(800.0f, 2.0f, -3355444);
                    line.setAnchor(0.5f, 0.5f);
                    // Worked example: adSize.value 100 and scaleY 2 place the line at y = 100 / 2
                    // + 4 = 54.
                    line.setPosition(480.0f, adSize.value / AppUtil.scaleY + 4.0f);
                    MainMenuScreen.this.addChild(line);
                }
            }
        });

        super.onEnter();
    }

    @Override
    public void onExit() {
        // The banner is cleared at once. The marquee and web view are removed later, in the posted
        // runnable.
        AppHelper.clearBanner(getContentLayout());
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AppHelper.marqueeFlipper != null) {
                    MainMenuScreen.this.getContentLayout().removeView(AppHelper.marqueeFlipper);
                }
                // Setting these fields to null makes the next onEnter skip removing views that are
                // already gone.
                AppHelper.marqueeFlipper = null;
                if (AppHelper.webView != null) {
                    MainMenuScreen.this.getContentLayout().removeView(AppHelper.webView);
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
                // true ^ musicOn is simply !musicOn, so ids 10001 and 10002 both flip the current
                // setting.
                AppHelper.setMusicEnabled(getActivity(), true ^ AppHelper.musicOn);
                break;
            case 10003:
                AppHelper.showServiceDialog(getActivity(), false, 0);
                break;
            case 10006:
                AppHelper.showLanguageDialog(getActivity(), 10006);
                break;
            case 10007:
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Passing 10007 as the dialog id makes the user's answer return to
                        // handleMessage with arg1 equal to 10007.
                        AppHelper.showMessageDialog(MainMenuScreen.this.getActivity(), "", AppUtil.resources.getString(R.string.txt_terminal), true, false, 10007);
                    }
                });
                break;
            case 10010:
                AppHelper.showNicknameDialog(getActivity(), AppHelper.nickname, 0);
                break;
            case 10011:
                // The notice item opens MainMenuScreen3 and gives it a fresh MainMenuScreen
                // instance.
                switchScene(new MainMenuScreen3(new MainMenuScreen()));
                break;
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 7001:
                if (message.arg1 != 10006) {
                    if (message.arg1 == 10007) {
                        if (message.arg2 == 1) {
                            ArrayList actions = new ArrayList();
                            // The sequence runs this alpha action first and the callback after it,
                            // so exitApp is called only when the alpha action has finished.
                            actions.add(new AlphaAction(0, 500, true));
                            actions.add(new CallbackAction(new Callback() {
                                @Override
                                public void invoke(SceneNode node) {
                                    AppHelper.exitApp(MainMenuScreen.this.getActivity());
                                }
                            }));
                            addComponent(new SequenceAction(actions));
                        }
                        return;
                    }
                } else {
                    if (message.arg2 == 1) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showMessage(MainMenuScreen.this.getActivity(), "", AppUtil.resources.getString(R.string.txt_changelanguage));
                            }
                        });
                    }
                    return;
                }
                break;
        }
        super.handleMessage(message);
    }
}
