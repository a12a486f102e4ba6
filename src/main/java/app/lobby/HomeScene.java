/*
 * Builds and runs a free-points screen. It shows a background, a title bar with the stored
 * nickname and point total, and a box button that fetches a rewarded ad. On entry it registers an
 * ad callback, shows a banner and a marquee, then ServerTimeTask fetches the server time and
 * updateLockState either starts an ad load or counts down to the stored lock time. Clicking the
 * enabled box sends AdRequestTask in reward mode, and handleRewardResult may then show the ad; the
 * ad's reward callback sends a second AdRequestTask, whose reply handleFreePointResult uses to add
 * points, store a new lock and restart the countdown. Nodes made in initContent are found again
 * through the KEY_ constants, while busy, remainingCount, sessionKey and countdownSeconds carry
 * state between these steps.
 */
package app.lobby;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import com.ralvenex.itw.itwmj16.R;

import ads.AdManager;
import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.DelayAction;
import animation.RepeatAction;
import animation.RotateByAction;
import animation.SequenceAction;
import app.core.AppUtil;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.Rect2;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.net.ResultHandler;
import app.net.ServerApi;

public class HomeScene extends BaseScene {

    /**
     * Logical layout size; positions below are given in this 960 by 640 space, so for example the
     * reward image is centred at (480, 320).
     */
    private static final float SCREEN_WIDTH = 960f;
    private static final float SCREEN_HEIGHT = 640f;

    /**
     * Message code that handleMessage reacts to; its arg1 carries one of the MENU_ID values, and
     * an arg2 of 1 triggers the follow-up action for that id.
     */
    private static final int MESSAGE_MENU_QUEST = 7001;

    /**
     * Ids given to menu entries and to the dialogs they open; onMenuAction and handleMessage both
     * switch on them, so each must stay distinct.
     */
    private static final int MENU_ID_MUSIC_OFF = 10001;
    private static final int MENU_ID_MUSIC_ON = 10002;
    private static final int MENU_ID_SERVICE = 10003;
    private static final int MENU_ID_CHANGE_LANGUAGE = 10006;
    private static final int MENU_ID_EXIT = 10007;
    private static final int MENU_ID_CHANGE_NICKNAME = 10010;
    private static final int MENU_ID_NOTICE = 10011;

    /**
     * Keys attached to nodes in initContent so later callbacks can find them with findChildByKey;
     * KEY_IDNAME and KEY_IDPOINT are searched only under the title bar node, and
     * KEY_GET_BUTTON_LOADING only under the box button.
     */
    private static final long KEY_SINGLE_TOP = 8888L;
    private static final long KEY_IDNAME = 1L;
    private static final long KEY_IDPOINT = 2L;
    private static final long KEY_GET_BUTTON = 2131362194L;
    private static final long KEY_GET_BUTTON_LOADING = 2131362127L;

    /**
     * Set when the box is clicked so a second click is ignored until a server reply clears it;
     * replies with code -1 or 0 leave it set.
     */
    public boolean busy = false;
    /**
     * Filled from a code-100 reply to the click request and sent back, together with sessionKey,
     * in the request made when the ad grants its reward.
     */
    public int remainingCount = 0;
    public String sessionKey = "";
    /**
     * Seconds left before the box may load an ad; the countdown sprite's callback lowers it once
     * per repeat.
     */
    public long countdownSeconds = 0;

    /**
     * Builds six entries in a fixed order and then hands the list to the base class; the music
     * entry offers the opposite of the current state, so with music on it carries the off icons,
     * the off label and MENU_ID_MUSIC_OFF.
     */
    @Override
    public void showMenu(ArrayList items) {
        MenuItem musicItem = new MenuItem();
        if (AppHelper.musicOn) {
            musicItem.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
            musicItem.setIconPressed(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
            musicItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
            musicItem.setId(MENU_ID_MUSIC_OFF);
        } else {
            musicItem.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
            musicItem.setIconPressed(AppUtil.loadAssetBitmap("menu_musicon2.png"));
            musicItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
            musicItem.setId(MENU_ID_MUSIC_ON);
        }
        items.add(musicItem);

        MenuItem voiceItem = new MenuItem();
        voiceItem.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        voiceItem.setIconPressed(AppUtil.loadAssetBitmap("menu_service2.png"));
        voiceItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
        voiceItem.setId(MENU_ID_SERVICE);
        items.add(voiceItem);

        MenuItem noticeItem = new MenuItem();
        noticeItem.setIcon(AppUtil.loadAssetBitmap("menu_notice.png"));
        noticeItem.setIconPressed(AppUtil.loadAssetBitmap("menu_notice2.png"));
        noticeItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_notice));
        noticeItem.setId(MENU_ID_NOTICE);
        items.add(noticeItem);

        MenuItem nickItem = new MenuItem();
        nickItem.setIcon(AppUtil.loadAssetBitmap("menu_nickname.png"));
        nickItem.setIconPressed(AppUtil.loadAssetBitmap("menu_nickname2.png"));
        nickItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_changenick));
        nickItem.setId(MENU_ID_CHANGE_NICKNAME);
        items.add(nickItem);

        MenuItem langItem = new MenuItem();
        langItem.setIcon(AppUtil.loadAssetBitmap("menu_language.png"));
        langItem.setIconPressed(AppUtil.loadAssetBitmap("menu_language2.png"));
        langItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_language));
        langItem.setId(MENU_ID_CHANGE_LANGUAGE);
        items.add(langItem);

        MenuItem exitItem = new MenuItem();
        exitItem.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        exitItem.setIconPressed(AppUtil.loadAssetBitmap("menu_exit2.png"));
        exitItem.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
        exitItem.setId(MENU_ID_EXIT);
        items.add(exitItem);

        super.showMenu(items);
    }

    /**
     * Back always leaves for SinglePlayScene and reports the key as handled; the back button and
     * the server error paths also go through here.
     */
    @Override
    public boolean onBackPressed() {
        switchScene(new SinglePlayScene());
        return true;
    }

    /**
     * Adds every node of the screen; the box button starts disabled with its spinner showing, and
     * only onReady(true) from the ad callback enables it.
     */
    @Override
    public void initContent() {
        // 背景
        TexturedSprite bg = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
        bg.setPosition(0f, 0f);
        bg.setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
        // Stretched to the whole screen behind everything else, since it is added first with no
        // layer.
        bg.setFillScreen(true);
        addChild(bg);

        SceneNode topbar = AppHelper.textureAtlas.getRegion("topbar.png");
        topbar.setAnchor(0f, 1f);
        topbar.setPosition(0, SCREEN_HEIGHT);
        addChild(topbar, 1);

        SceneNode logo = AppHelper.textureAtlas.getRegion("logo.png");
        logo.setAnchor(0f, 0f);
        logo.setPosition(5f, -15f);
        topbar.addChild(logo);

        // 領獎圖示
        TexturedSprite reward = new TexturedSprite(AppUtil.loadAssetBitmap("reward.png"));
        reward.setAnchor(0.5f, 0.5f);
        reward.setPosition(SCREEN_WIDTH / 2f, (SCREEN_HEIGHT + 0) / 2f);
        reward.setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
        addChild(reward);

        // Only the rect's x, y and width are used: the text is centre-anchored at (200, 390) and
        // wrapped to 560 wide.
        Rect2 textRect = new Rect2(200f, 390f, 560f, 70f);

        // note
        TextSprite ds = new TextSprite(AppUtil.resources.getString(R.string.freepoint_notice),
                textRect.getWidth());
        ds.setAnchor(0.5f, 0.5f);
        ds.setPosition(textRect.getX(), textRect.getY());
        ds.setTextColor(0xffffffff);
        ds.setTextSize(26f);
        ds.setAutoFit(false);
        ds.setShadow(4, 2, 2, Color.DKGRAY);
        addChild(ds, 2);

        // The second text reuses the same layout 60 units lower; its format string is filled with
        // AppHelper.tempNumberK.
        textRect = new Rect2(200f, 330f, 560f, 70f);

        // 點數
        ds = new TextSprite(String.format(AppUtil.resources.getString(R.string.freepoint_ads), AppHelper.tempNumberK),
                textRect.getWidth());
        ds.setAnchor(0.5f, 0.5f);
        ds.setPosition(textRect.getX(), textRect.getY());
        ds.setTextColor(0xffffff00);
        ds.setTextSize(26f);
        addChild(ds, 2);

        ds = new TextSprite(AppUtil.resources.getString(R.string.freepoint_adsmark));
        ds.setAnchor(0.5f, 0.5f);
        ds.setPosition(SCREEN_WIDTH / 2f, 120f);
        ds.setTextColor(Color.BLACK);
        ds.setShadow(4, 2, 2, Color.DKGRAY);
        ds.setTextSize(25f);
        addChild(ds, 2);

        // top
        SceneNode sindletop = AppHelper.textureAtlas.getRegion("singletop.png");
        // The title bar hangs from its top edge at (480, 558); the nickname label sits
        // left-anchored 60 in from its left edge and the point label right-anchored 60 in from its
        // right, both centred vertically.
        sindletop.setAnchor(0.5f, 1f);
        sindletop.setPosition(480f, 558f);
        sindletop.setKey(KEY_SINGLE_TOP);
        addChild(sindletop);

        // Kept as the shown total when reading or decoding the stored value throws; the stored
        // total is held encoded, and the default passed to getString is the encoded form of the
        // same 10000.
        long myPoint = 10000;
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
            AppHelper.nickname = prefs.getString("SingleRecord_Nickname", "");
            myPoint = AppUtil.decodeLong(prefs.getString("SingleRecord_Point", AppUtil.encryptLong(10000)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ds = new TextSprite(AppHelper.nickname);
        ds.setAnchor(0f, 0.5f);
        ds.setPosition(60f, sindletop.getHeight() / 2f);
        ds.setTextColor(Color.WHITE);
        ds.setTextSize(32f);
        ds.setKey(KEY_IDNAME);
        ds.setShadow(3, 2, 2, Color.LTGRAY);
        sindletop.addChild(ds);

        ds = new TextSprite(String.valueOf(myPoint));
        ds.setAnchor(1f, 0.5f);
        ds.setPosition(sindletop.getWidth() - 60f, sindletop.getHeight() / 2f);
        ds.setTextColor(Color.WHITE);
        ds.setTextSize(32f);
        ds.setKey(KEY_IDPOINT);
        ds.setShadow(3, 2, 2, Color.LTGRAY);
        sindletop.addChild(ds);

        // 粒子
        addChild(AppHelper.createParticleEffect(), 1);

        Button2 button2 = new Button2("box0.png", "box1.png", "box2.png", AppHelper.textureAtlas);
        button2.setAnchor(0.5f, 0.5f);
        button2.setPosition(480f, 240f);
        button2.setScale(1.2f);
        // Disabled until an ad reports loaded, so an early click cannot send a request before
        // there is an ad to show.
        button2.setEnabled(false);
        button2.setKey(KEY_GET_BUTTON);
        button2.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                // Guards against a repeated click while the first request is still out; the button
                // is also disabled at once.
                if (busy) {
                    return;
                }
                busy = true;
                button.setEnabled(false);
                AppHelper.playSound();
                // 發送Click
                new AdRequestTask(HomeScene.this).execute();
            }
        });
        addChild(button2, 3);

        SceneNode loading = AppHelper.textureAtlas.getRegion("loading.png");
        loading.setAnchor(0.5f, 0.5f);
        // The spinner is a child of the box, centred on it, so hiding or showing it only changes
        // the box's overlay.
        loading.setPosition(button2.getWidth() / 2f, button2.getHeight() / 2f);
        loading.setKey(KEY_GET_BUTTON_LOADING);
        // Turns the spinner a full circle every 5000 units with a repeat count of -1, the same
        // count the countdown uses to keep repeating; only its visibility decides whether it
        // shows.
        loading.addComponent(new RepeatAction(new RotateByAction(360f, 5000), -1));
        button2.addChild(loading);

        Button2 button = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
        button.setAnchor(0f, 0f);
        button.setPosition(0f, 0f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();
                // Opening the menu is posted to the scene's handler rather than run inside the
                // click callback; the back button below does the same with onBackPressed.
                getHandler().post(new Runnable() {
                    public void run() {
                        showDefaultMenu();
                    }
                });
            }
        });
        addChild(button, 3);

        button = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
        button.setAnchor(1f, 0f);
        button.setPosition(SCREEN_WIDTH, 0f);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();
                getHandler().post(new Runnable() {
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
        // Installs the ad callback before any load starts, because updateLockState may call
        // loadRewarded once the server time arrives and onReady must then find this scene.
        final HomeScene scene = this;
        AdManager.rewardedCallback = new AdManager.RewardedCallback() {
            @Override
            public void onStatus(int status, int responseCode) {
                scene.handleAdStatus(status, responseCode);
            }

            @Override
            public void onReady(boolean loaded) {
                // Only a successful load enables the box and hides the spinner; a false value
                // leaves the box disabled with the spinner as it was.
                if (loaded) {
                    synchronized (getGameLock()) {
                        Button2 button = (Button2) scene.findChildByKey(KEY_GET_BUTTON);
                        if (button != null) {
                            button.setEnabled(true);
                            SceneNode loading = button.findChildByKey(KEY_GET_BUTTON_LOADING);
                            if (loading != null) {
                                loading.setVisible(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onReward(String type, int amount, String transactionId) {
                // When the ad grants its reward, this sends a non-reward-mode request carrying the
                // ad amount, the remainingCount and sessionKey saved from the earlier code-100
                // reply, and the provider string "admob"; its reply goes to handleFreePointResult.
                new AdRequestTask(scene, amount, true, remainingCount, sessionKey, "admob").execute();
            }
        };
        AdManager.setRewardedAdUnitId(AppHelper.admobReward);
        // The banner is shown only when this bit of adShowLocation is set.
        if ((AppHelper.adShowLocation & 0x100000) > 0) {
            AppHelper.showBannerAd(getActivity(), getContentLayout());
        }
        // Any marquee view left from an earlier scene is removed first so only one sits in the
        // layout; the countdown is started only after the new marquee has been added.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AppHelper.marqueeFlipper != null) {
                    getContentLayout().removeView(AppHelper.marqueeFlipper);
                }
                AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
                getContentLayout().addView(AppHelper.marqueeFlipper);
                // 開始取時間
                startCountdown();
            }
        });
        super.onEnter();
    }

    @Override
    public void onExit() {
        // Clearing the callback stops later ad events from reaching this scene after it has left;
        // the marquee removal is posted to the handler like its creation in onEnter.
        AdManager.rewardedCallback = null;
        AppHelper.clearBanner(getContentLayout());
        getHandler().post(new Runnable() {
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

    @Override
    public void onMenuAction(int id) {
        // Both music ids toggle the current state, so whichever entry was shown flips it. Exit
        // only opens a confirmation dialog tagged MENU_ID_EXIT; the exit itself runs in
        // handleMessage.
        switch (id) {
            case MENU_ID_MUSIC_ON:
            case MENU_ID_MUSIC_OFF:
                AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
                break;
            case MENU_ID_SERVICE:
                AppHelper.showServiceDialog(getActivity(), false, 0);
                break;
            case MENU_ID_CHANGE_LANGUAGE:
                AppHelper.showLanguageDialog(getActivity(), MENU_ID_CHANGE_LANGUAGE);
                break;
            case MENU_ID_CHANGE_NICKNAME:
                AppHelper.showNicknameDialog(getActivity(), AppHelper.nickname, 0);
                break;
            case MENU_ID_NOTICE:
                switchScene(new MainMenuScreen3(new SinglePlayScene()));
                break;
            case MENU_ID_EXIT:
                getHandler().post(new Runnable() {
                    public void run() {
                        AppHelper.showMessageDialog(getActivity(), "",
                                AppUtil.resources.getString(R.string.txt_terminal),
                                true,
                                false,
                                MENU_ID_EXIT);
                    }
                });
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The language and exit cases return without passing the message on to the base class; the
        // nickname case and every other message reach super.handleMessage.
        switch (msg.what) {
            case MESSAGE_MENU_QUEST:
                int id = msg.arg1;
                switch (id) {
                    case MENU_ID_CHANGE_LANGUAGE:
                        if (msg.arg2 == 1) {
                            getHandler().post(new Runnable() {
                                public void run() {
                                    AppHelper.showMessage(getActivity(), "",
                                            AppUtil.resources.getString(R.string.txt_changelanguage));
                                }
                            });
                        }
                        return;
                    case MENU_ID_EXIT:
                        if (msg.arg2 == 1) {
                            // The fade and the exit callback go into one sequence, so exitApp runs
                            // only after the fade action has finished.
                            ArrayList actions = new ArrayList();
                            actions.add(new AlphaAction(0, 500, true));
                            actions.add(new CallbackAction(new Callback() {
                                @Override
                                public void invoke(SceneNode node) {
                                    AppHelper.exitApp(getActivity());
                                }
                            }));
                            SequenceAction sequence = new SequenceAction(actions);
                            addComponent(sequence);
                        }
                        return;
                    case MENU_ID_CHANGE_NICKNAME:
                        if (msg.arg2 == 1) {
                            // Refreshes the nickname label inside the title bar from
                            // AppHelper.nickname; both lookups may fail, and then nothing changes.
                            SceneNode singletop = findChildByKey(KEY_SINGLE_TOP);
                            if (singletop != null) {
                                TextSprite ds = (TextSprite) singletop.findChildByKey(KEY_IDNAME);
                                if (ds != null) {
                                    ds.setText(AppHelper.nickname);
                                }
                            }
                        }
                        break;
                }

                break;
        }
        super.handleMessage(msg);
    }

    /**
     * Status values -2, -1 and 4 disable the box and hide its spinner; any other status is only
     * logged.
     */
    private void handleAdStatus(int status, int responseCode) {
        AppUtil.logDebug("admobStatus, Event: " + status + " ,Code: " + responseCode);
        if (status == -2 || status == -1 || status == 4) {
            synchronized (getGameLock()) {
                Button2 button = (Button2) findChildByKey(KEY_GET_BUTTON);
                if (button != null) {
                    button.setEnabled(false);
                    SceneNode loading = button.findChildByKey(KEY_GET_BUTTON_LOADING);
                    if (loading != null) {
                        loading.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Handles the reply to the click request. A null result, which a failed request produces,
     * counts as code 0: a toast and a return to SinglePlayScene. Code -1 shows the login-expired
     * toast and sends an event. Any other code clears busy; code 100 keeps the count and key and
     * shows the ad, and the rest store a lock and show a message.
     */
    private void handleRewardResult(ResultHandler result) {
        int code = result != null ? Integer.parseInt(result.resultCode) : 0;
        if (code == -1) {
            showToastOnUi(AppUtil.resources.getString(R.string.txt_loginexpire));
            sendMjEvent(-1, 0, 0);
        } else if (code == 0) {
            showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.error_update), 0));
            onBackPressed();
        } else {
            busy = false;
            if (code == 100) {
                // Kept for the reward request that onReward sends after the ad.
                remainingCount = result.id;
                sessionKey = result.security;
                synchronized (getGameLock()) {
                    Button2 button = (Button2) findChildByKey(KEY_GET_BUTTON);
                    if (button != null) {
                        // The box stays disabled while the ad is up; it is enabled again only
                        // through a later successful load.
                        button.setEnabled(false);
                        SceneNode loading = button.findChildByKey(KEY_GET_BUTTON_LOADING);
                        if (loading != null) {
                            loading.setVisible(false);
                        }
                    }
                }
                AdManager.showPostRewarded(getActivity());
            } else {
                try {
                    SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    // lockTime is multiplied by 1000 so the stored lock is in milliseconds, the
                    // unit updateLockState compares against; for example a lockTime of 90 is
                    // stored as 90000.
                    edit.putLong("AdmobLock", result.lockTime * 1000L);
                    edit.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty server message falls back to the no-video text formatted with the code,
                // for example code 5 fills in 5.
                final String text = result.message.isEmpty() ? String.format(Locale.US,
                        AppUtil.resources.getString(R.string.freepoint_novideo), code) : result.message;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessage(getActivity(), "", text);
                    }
                });
            }
        }
    }

    /**
     * Handles the reply to the reward request with the same -1 and 0 handling as
     * handleRewardResult. For any other code it clears busy, stores the new lock and restarts the
     * countdown before looking at points, so the box state follows the new lock whatever the code.
     */
    private void handleFreePointResult(ResultHandler result) {
        int code = result != null ? Integer.parseInt(result.resultCode) : 0;
        if (code == -1) {
            showToastOnUi(AppUtil.resources.getString(R.string.txt_loginexpire));
            sendMjEvent(-1, 0, 0);
        } else if (code == 0) {
            showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.error_update), 0));
            onBackPressed();
        } else {
            busy = false;
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putLong("AdmobLock", result.lockTime * 1000L);
                edit.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startCountdown();
            if (code == 100) {
                // Points are added only for code 100 with a positive addPoint; a code-100 reply
                // with no points shows no message.
                if (result.addPoint > 0L) {
                    long newPoint = 0;
                    try {
                        SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        // Reads the encoded total, adds the grant and writes it back encoded; for
                        // example a stored 10000 plus addPoint 500 saves and shows 10500.
                        newPoint = AppUtil.decodeLong(prefs.getString("SingleRecord_Point", AppUtil.encryptLong(10000)));
                        newPoint += result.addPoint;
                        edit.putString("SingleRecord_Point", AppUtil.encryptLong(newPoint));
                        edit.apply();

                        synchronized (getGameLock()) {
                            TexturedSprite ds = (TexturedSprite) findChildByKey(KEY_SINGLE_TOP);
                            if (ds != null) {
                                TextSprite text = (TextSprite) ds.findChildByKey(KEY_IDPOINT);
                                if (text != null) {
                                    text.setText(String.valueOf(newPoint));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // complete chooses between the success text and the not-complete text; both
                    // are filled with addPoint and the new total.
                    final String text = result.complete ? String.format(Locale.US,
                            AppUtil.resources.getString(R.string.freepoint_success), result.addPoint, newPoint) :
                            String.format(Locale.US, AppUtil.resources.getString(R.string.freepoint_nocomplete),
                                    result.addPoint, newPoint);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.showMessage(getActivity(), "", text);
                        }
                    });
                }
            } else {
                final String text = result.message.isEmpty() ? String.format(Locale.US,
                        AppUtil.resources.getString(R.string.freepoint_novideo), code) : result.message;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessage(getActivity(), "", text);
                    }
                });
            }
        }
    }

    /**
     * Each call starts a fresh server-time fetch, and its result reaches updateLockState.
     */
    private void startCountdown() {
        new ServerTimeTask(this).execute();
    }

    /**
     * serverTime is in milliseconds. When it is past the stored lock, or no lock is stored and it
     * reads as 0, the spinner shows and an ad load starts; otherwise a red countdown sprite is
     * placed over the box. The box is disabled in both branches, leaving enabling to onReady.
     */
    private void updateLockState(long serverTime) {
        long adLock = 0;
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
            adLock = prefs.getLong("AdmobLock", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (getGameLock()) {
            if (serverTime > adLock) {
                Button2 button = (Button2) findChildByKey(KEY_GET_BUTTON);
                if (button != null) {
                    button.setEnabled(false);
                    SceneNode loading = button.findChildByKey(KEY_GET_BUTTON_LOADING);
                    if (loading != null) {
                        loading.setVisible(true);
                    }
                }
                AdManager.loadRewarded(getActivity());
            } else {
                Button2 button = (Button2) findChildByKey(KEY_GET_BUTTON);
                if (button != null) {
                    button.setEnabled(false);
                    SceneNode loading = button.findChildByKey(KEY_GET_BUTTON_LOADING);
                    if (loading != null) {
                        loading.setVisible(false);
                    }
                    // Whole seconds left: a lock of 1090000 against a server time of 1000000 gives
                    // 90.
                    countdownSeconds = (adLock - serverTime) / 1000L;
                    final TextSprite ds = new TextSprite(String.valueOf(countdownSeconds));
                    ds.setAnchor(0.5f, 0.5f);
                    ds.setPosition(button.getWidth() / 2f, button.getHeight() / 2f);
                    ds.setTextColor(0xffff0000);
                    ds.setTextSize(40f);
                    ds.setShadow(4, 2, 2, Color.DKGRAY);
                    button.addChild(ds, 2);

                    // After each 1000-unit delay the callback lowers countdownSeconds; once it
                    // reaches 0 or below it starts an ad load and removes the sprite from the box,
                    // otherwise it shows the new number.
                    ArrayList actions = new ArrayList();
                    actions.add(new DelayAction(1000));
                    actions.add(new CallbackAction(new Callback() {
                        @Override
                        public void invoke(SceneNode node) {
                            countdownSeconds--;
                            if (countdownSeconds <= 0L) {
                                SceneNode loading = node.findChildByKey(KEY_GET_BUTTON_LOADING);
                                if (loading != null) {
                                    loading.setVisible(true);
                                }
                                AdManager.loadRewarded(getActivity());
                                node.removeFromParent();
                            } else {
                                ((TextSprite) node).setText(String.valueOf(countdownSeconds));
                            }
                        }
                    }));
                    ds.addComponent(new RepeatAction(new SequenceAction(actions), -1));
                }
            }
        }
    }

    /**
     * Sends one click request in the background. The one-argument constructor sets rewardMode
     * true, so its reply goes to handleRewardResult; the six-argument one sets it false, so its
     * reply goes to handleFreePointResult.
     */
    public static class AdRequestTask extends AsyncTask<Void, Void, ResultHandler> {

        /**
         * Held weakly so a pending request does not keep the scene alive; if the scene has been
         * collected, the reply is dropped.
         */
        public final WeakReference sceneRef;
        public final boolean rewardMode;
        public final int errorCode;
        public final boolean notifyOnly;
        public final int remaining;
        public final String sessionKey;
        public final String provider;

        public AdRequestTask(HomeScene scene) {
            this.sceneRef = new WeakReference(scene);
            this.rewardMode = true;
            this.errorCode = 0;
            this.notifyOnly = false;
            this.remaining = 0;
            this.sessionKey = "";
            this.provider = "";
        }

        public AdRequestTask(HomeScene scene, int errorCode, boolean notifyOnly, int remaining,
                             String sessionKey, String provider) {
            this.sceneRef = new WeakReference(scene);
            this.rewardMode = false;
            this.errorCode = errorCode;
            this.notifyOnly = notifyOnly;
            this.remaining = remaining;
            this.sessionKey = sessionKey;
            this.provider = provider;
        }

        @Override
        public ResultHandler doInBackground(Void... params) {
            // Any exception turns into a null result, which both handlers treat as code 0.
            try {
                return ServerApi.submitClick(rewardMode, errorCode, notifyOnly, remaining, sessionKey, provider);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(ResultHandler result) {
            HomeScene scene = (HomeScene) sceneRef.get();
            if (scene == null) {
                return;
            }
            if (rewardMode) {
                scene.handleRewardResult(result);
            } else {
                scene.handleFreePointResult(result);
            }
        }
    }

    /**
     * Fetches the server clock in seconds and hands it to updateLockState in milliseconds.
     */
    public static class ServerTimeTask extends AsyncTask<Void, Void, Long> {

        public final WeakReference sceneRef;

        public ServerTimeTask(HomeScene scene) {
            this.sceneRef = new WeakReference(scene);
        }

        @Override
        public Long doInBackground(Void... params) {
            // Device time in seconds is the fallback, returned whenever the connection, the read
            // or the parse fails.
            long time = System.currentTimeMillis() / 1000L;
            try {
                URL url = new URL(AppHelper.enumUrl1 + AppUtil.xorDecode(new byte[]{}));
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(2500);
                connection.setReadTimeout(2500);
                connection.connect();
                InputStream is = connection.getInputStream();
                if (is != null) {
                    // At most 16 bytes are read in one call and parsed as a decimal count of
                    // seconds; a read that returns -1 makes the String constructor throw, which
                    // also ends in the fallback.
                    byte[] buf = new byte[16];
                    int len = is.read(buf);
                    is.close();
                    time = Long.parseLong(new String(buf, 0, len));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return time;
        }

        @Override
        public void onPostExecute(Long result) {
            HomeScene scene = (HomeScene) sceneRef.get();
            if (scene == null) {
                return;
            }
            // Converts seconds to milliseconds to match the lock value stored by the result
            // handlers.
            scene.updateLockState(result * 1000L);
        }
    }
}
