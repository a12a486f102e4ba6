/*
 * Runs the free-points screen, where the player watches a rewarded ad to earn points, subject to a
 * lock time that is kept in shared preferences. When the scene is entered, ServerTimeTask fetches
 * the server time, and updateLockCountdown either loads a rewarded ad or shows a per-second
 * countdown on the reward button. A click on the button sends PointRequestTask in ad-request mode,
 * and handleAdResult then shows the ad. The ad's onReward callback sends PointRequestTask in
 * reward mode, and handleFreePointResult stores the new lock, refreshes the balance and re-checks
 * the time. Changes to the scene tree from callbacks and task results are made while holding
 * getGameLock().
 */
package app.lobby;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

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
import app.gfx.TexturedSprite;
import app.gfx.TextSprite;
import app.net.ResultHandler;
import app.net.ServerApi;

import com.ralvenex.itw.itwmj16.R;

/**
 * The three fields below pointBalance, pointNote and lockSeconds are written by task results and
 * ad callbacks, and read by later callbacks, so a flow depends on them staying consistent between
 * the ad request and the reward.
 */
public class RewardScene extends BaseScene {

    /**
     * Set when the reward button is clicked and cleared by both result handlers, except on the -1
     * and 0 result codes, where the scene is left or the user is logged out instead.
     */
    private boolean requesting = false;
    /**
     * Filled from result.id after a successful ad request and passed back unchanged with the
     * reward request in onReward.
     */
    private int pointBalance = 0;
    /**
     * Filled from result.security alongside pointBalance, and sent back with the reward request in
     * the same way.
     */
    private String pointNote = "";
    /**
     * Remaining lock time in seconds, computed in updateLockCountdown and decremented once per
     * countdown tick; onReady refuses to enable the button while it is above zero.
     */
    private long lockSeconds = 0;

    /**
     * The music item's icon, label and id follow the current state, so the item always offers the
     * opposite of what is playing; onMenuAction treats ids 10001 and 10002 the same and simply
     * toggles the state.
     */
    @Override
    public void showMenu(ArrayList<MenuItem> menu) {
        MenuItem m = new MenuItem();
        if(AppHelper.musicOn) {
            m.setIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
            m.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
            m.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
            m.setId(10001);
        }else{
            m.setIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
            m.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
            m.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
            m.setId(10002);
        }
        menu.add(m);

        m = new MenuItem();
        m.setIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        m.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
        m.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
        m.setId(10003);
        menu.add(m);

        m = new MenuItem();
        m.setIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        m.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
        m.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
        m.setId(10007);
        menu.add(m);

        super.showMenu(menu);
    }

    /**
     * Back always leaves for LoginScreen and reports the event as handled.
     */
    @Override
    public boolean onBackPressed() {
        switchScene(new LoginScreen());
        return true;
    }

    /**
     * Builds the static layout on a 960x640 design, with the reward button and its spinner tagged
     * by keys so that later callbacks can find them with findChildByKey.
     */
    @Override
    public void initContent() {
        TexturedSprite s;
        SceneNode n;
        TextSprite t;

        //Background
        s = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
        s.setPosition(0, 0);
        s.setSize(960, 640);
        s.setFillScreen(true);
        this.addChild(s);

        //topbar
        n = AppHelper.textureAtlas.createSprite("topbar.png");
        n.setAnchor(0.0f, 1.0f);
        n.setPosition(0, 640);
        this.addChild(n, 1);
        SceneNode topbar = n;

        n = AppHelper.textureAtlas.createSprite("logo.png");
        n.setAnchor(0.0f, 0.0f);
        n.setPosition(5, -15);
        topbar.addChild(n);

        //Main
        s = new TexturedSprite(AppUtil.loadAssetBitmap("reward.png"));
        s.setAnchor(0.5f, 0.5f);
        s.setPosition(480, 320);
        s.setSize(960, 640);
        this.addChild(s);

        //Message
        Rect2 rect = new Rect2(200, 740 - 330, 560, 70);
        t = new TextSprite(AppUtil.resources.getString(R.string.freepoint_notice), rect.getRect());
        t.setAnchor(0.5f, 0.5f);
        t.setPosition(rect.getCenterX(), rect.getCenterY());
        t.setTextColor(0xFFFFFFFF);
        t.setTextSize(26);
        t.setAutoFit(false);
        t.setShadow(4, 2, 2, 0xFF444444);
        this.addChild(t, 2);

        rect = new Rect2(200, 740 - 410, 560, 70);
        t = new TextSprite(String.format(AppUtil.resources.getString(R.string.freepoint_ads),
                AppHelper.tempNumberJ), rect.getRect());
        t.setAnchor(0.5f, 0.5f);
        t.setPosition(rect.getCenterX(), rect.getCenterY());
        t.setTextColor(0xFFFFFF00);
        t.setTextSize(26);
        t.setAutoFit(false);
        this.addChild(t, 2);

        t = new TextSprite(AppUtil.resources.getString(R.string.freepoint_adsmark));
        t.setAnchor(0.5f, 0.5f);
        t.setPosition(480, 740 - 620);
        t.setTextColor(0xFF000000);
        t.setShadow(4, 2, 2, 0xFF444444);
        t.setTextSize(25);
        this.addChild(t, 2);

        //PlayerInfo
        PlayerInfoBar p = new PlayerInfoBar(getGameLock());
        this.addChild(p);

        //Particle
        this.addChild(AppHelper.createParticleEffect(), 1);

        //Button
        Button2 b = new Button2("box0.png", "box1.png",
                "box2.png", AppHelper.textureAtlas);
        b.setAnchor(0.5f, 0.5f);
        b.setPosition(480, 240);
        b.setScale(1.2f);
        // The button starts disabled and is only enabled by the ad's onReady callback once an ad
        // has loaded and no lock countdown is running.
        b.setEnabled(false);
        b.setKey(2131362194L);
        b.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                // Drops repeated taps while a request is in flight; the button is also disabled,
                // so only one ad request runs at a time.
                if(requesting) return;
                requesting = true;
                button.setEnabled(false);
                AppHelper.playSound();
                // The one-argument constructor selects ad-request mode, so the result goes to
                // handleAdResult rather than to handleFreePointResult.
                new PointRequestTask(RewardScene.this).execute();
            }
        });
        this.addChild(b, 3);

        // Spinner placed at the button's centre and keyed so that the ad callbacks and the
        // countdown can show or hide it; it stays visible while an ad is loading.
        n = AppHelper.textureAtlas.createSprite("loading.png");
        n.setAnchor(0.5f, 0.5f);
        n.setPosition(b.getWidth() / 2, b.getHeight() / 2);
        n.setKey(2131362127L);
        n.addComponent(new RepeatAction(
                new RotateByAction(360f, 5000), -1));
        b.addChild(n);

        //Button
        b = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
        b.setAnchor(0.0f, 0.0f);
        b.setPosition(0, 0);
        b.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(Button2 button) {
                AppHelper.playSound();
                // The menu is opened through the scene handler rather than directly inside the
                // click callback; the back button below does the same.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showDefaultMenu();
                    }
                });
            }
        });
        this.addChild(b, 3);

        b = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
        b.setAnchor(1.0f, 0.0f);
        b.setPosition(960, 0);
        b.setListener(new Button2.ButtonListener() {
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
        this.addChild(b, 3);
    }

    /**
     * Only event values -2, -1 and 4 change anything: the button is disabled and the spinner
     * hidden, so the player cannot click and no loading indicator is left spinning. Other values
     * are only logged.
     */
    private void updateAdmobStatus(int Event, int Code) {
        AppUtil.logDebug("admobStatus, Event: "+Event+" ,Code: "+Code);
        if(Event == -2 || Event == -1 || Event == 4) {
            // The lock is held here as in every other callback and result handler that touches the
            // button or its children.
            synchronized (getGameLock()) {
                Button2 b = (Button2) this.findChildByKey(2131362194L);
                if (b == null) return;
                b.setEnabled(false);

                SceneNode n = b.findChildByKey(2131362127L);
                if (n != null) n.setVisible(false);
            }
        }
    }

    @Override
    public void onEnter() {
        final RewardScene scene = this;

        // Installs this scene as the receiver for rewarded-ad events; onExit sets the field back
        // to null, so events after leaving reach no scene.
        AdManager.rewardedCallback = new AdManager.RewardedCallback() {
            @Override
            public void onStatus(int Res, int Code) {
                RewardScene.this.updateAdmobStatus(Res, Code);
            }

            @Override
            public void onReady(boolean Loaded) {
                if(!Loaded) return;

                synchronized (getGameLock()) {
                    Button2 b = (Button2)scene.findChildByKey(2131362194L);
                    if (b == null) return;

                    // During a lock countdown an ad may finish loading, but the button stays
                    // disabled until the countdown reaches zero.
                    if(lockSeconds > 0) return;

                    b.setEnabled(true);

                    SceneNode n = b.findChildByKey(2131362127L);
                    if (n != null) n.setVisible(false);
                }
            }

            @Override
            public void onReward(String placementId, int rewardVal, String rewardName) {
                // The reward is reported using the pointBalance and pointNote saved by
                // handleAdResult, with requestHash true and the provider code "admob", so this
                // request goes to handleFreePointResult.
                new PointRequestTask(scene, rewardVal, true, pointBalance, pointNote, "admob").execute();
            }
        };
        AdManager.setRewardedAdUnitId(AppHelper.admobReward);

        // The banner is shown only when the bit 0x100000 is set in the global ad-location mask.
        if((AppHelper.adShowLocation & 0x100000L) > 0)
            AppHelper.showBannerAd(getActivity(), getContentLayout());

        // Replaces any marquee left by another scene with a new one, then starts the server time
        // request that drives the lock logic.
        this.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(AppHelper.marqueeFlipper != null)
                    getContentLayout().removeView(AppHelper.marqueeFlipper);

                AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
                getContentLayout().addView(AppHelper.marqueeFlipper);

                requestServerTime();
            }
        });

        super.onEnter();
    }

    @Override
    public void onExit() {
        // Clears the callback first, so ad events arriving after exit are not applied to a scene
        // that is no longer shown.
        AdManager.rewardedCallback = null;
        AppHelper.clearBanner(getContentLayout());

        this.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(AppHelper.marqueeFlipper != null)
                    getContentLayout().removeView(AppHelper.marqueeFlipper);

                AppHelper.marqueeFlipper = null;
            }
        });

        super.onExit();
    }

    @Override
    public void onMenuAction(int action) {
        // The exit case only opens a confirmation dialog tagged 10007; the actual exit happens in
        // handleMessage when that dialog replies.
        switch(action){
            case 10001:
            case 10002:
                AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
                break;
            case 10004:
                AppHelper.rateApp(getActivity());
                break;
            case 10003:
                AppHelper.showServiceDialog(this.getActivity(), false, 0);
                break;
            case 10007:
                this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessageDialog(getActivity(), "",
                                AppUtil.resources.getString(R.string.txt_terminal),
                                true, false, 10007);
                    }
                });
                break;
        }
    }

    @Override
    public void handleMessage (Message msg)
    {
        // Reacts only to message 7001 for dialog id 10007 with arg2 equal to 1. In that case the
        // scene fades to alpha 0 over 500 ms and then exits the app. Every message is still passed
        // to the superclass.
        if(msg.what== 7001 && msg.arg1 == 10007) {
            if(msg.arg2 == 1){
                ArrayList list = new ArrayList();
                list.add(new AlphaAction(0, 500, true));
                list.add(new CallbackAction(new Callback() {
                    @Override
                    public void invoke(SceneNode targetNode) {
                        AppHelper.exitApp(getActivity());
                    }
                }));
                this.addComponent(new SequenceAction(list));
            }
        }

        super.handleMessage(msg);
    }

    /**
     * datetime is in milliseconds and is compared with the stored lock time, which is also in
     * milliseconds. If the lock has passed, an ad is loaded; otherwise the number of seconds left
     * is shown on the button.
     */
    private void updateLockCountdown(long datetime) {
        SharedPreferences shared = null;
        long savedTime = 0;

        try {
            shared = this.getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
            // A missing key gives 0, and a failure to read preferences also leaves savedTime at 0,
            // so any positive time counts as unlocked.
            savedTime = shared.getLong("AdmobLock", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (getGameLock()) {
            // The button is disabled in both branches; it is enabled only by onReady, after an ad
            // has loaded.
            if (datetime > savedTime) {
                Button2 b = (Button2) this.findChildByKey(2131362194L);
                if (b != null) {
                    b.setEnabled(false);
                    SceneNode n = b.findChildByKey(2131362127L);
                    if (n != null) n.setVisible(true);
                }
                AdManager.loadRewarded(this.getActivity());
            } else {
                Button2 b = (Button2) this.findChildByKey(2131362194L);
                if (b != null) {
                    b.setEnabled(false);
                    SceneNode n = b.findChildByKey(2131362127L);
                    if (n != null) n.setVisible(false);

                    // Worked example: with savedTime 1,000,090,000 ms and datetime 1,000,000,000
                    // ms, lockSeconds becomes 90 and the button shows 90.
                    lockSeconds = (savedTime - datetime) / 1000;

                    TextSprite txt = new TextSprite(String.valueOf(lockSeconds));
                    txt.setAnchor(0.5f, 0.5f);
                    txt.setPosition(b.getWidth() / 2, b.getHeight() / 2);
                    txt.setTextColor(0xFFFF0000);
                    txt.setTextSize(40);
                    txt.setShadow(4, 2, 2, 0xFF444444);
                    b.addChild(txt, 2);

                    // Count down once per second, then reload the rewarded ad
                    ArrayList list = new ArrayList();
                    list.add(new DelayAction(1000));
                    list.add(new CallbackAction(new Callback() {
                        @Override
                        public void invoke(SceneNode n) {
                            // Each tick runs after a 1000 ms delay. The value shown therefore
                            // drops by one per second until it reaches zero, counting from the
                            // value computed above.
                            lockSeconds--;

                            // At zero, the spinner comes back and an ad is requested. The enable
                            // step still waits for onReady, which now passes its lockSeconds
                            // check.
                            if (lockSeconds <= 0) {
                                SceneNode m = b.findChildByKey(2131362127L);
                                if (m != null) m.setVisible(true);
                                AdManager.loadRewarded(RewardScene.this.getActivity());

                                // Removing the countdown text also removes the repeating action
                                // attached to it, so the ticks stop.
                                n.removeFromParent();
                            } else {
                                TextSprite txt = (TextSprite) n;
                                txt.setText(String.valueOf(lockSeconds));
                            }
                        }
                    }));

                    txt.addComponent(new RepeatAction(new SequenceAction(
                            list), -1));
                }
            }
        }
    }

    /**
     * Each call starts a new asynchronous time check. That check ends in updateLockCountdown, so
     * calling this again re-applies whatever lock time is stored at that moment.
     */
    private void requestServerTime() {
        new ServerTimeTask(this).execute();
    }

    /**
     * A null result counts as code 0, which shows an update error and leaves the scene. Code -1
     * reports an expired login instead.
     */
    private void handleFreePointResult(ResultHandler result) {
        int Code = (result != null) ? Integer.parseInt(result.resultCode) : 0;
        if (Code == -1)	{ //Logout
            showToastOnUi(AppUtil.resources.getString(R.string.txt_loginexpire));
            sendMjEvent(-1, 0, 0);
            return;
        } else if (Code == 0) {
            showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.error_update),
                    0));
            onBackPressed();
            return;
        }

        // From here on the lock time from the server is stored, whether the reward succeeded or
        // not.
        requesting = false;
        SharedPreferences shared;
        try {
            shared =
                    this.getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            // The server's lockTime is in seconds and is stored in milliseconds; for example,
            // 1,700,000,000 becomes 1,700,000,000,000, which matches what updateLockCountdown
            // compares against.
            editor.putLong("AdmobLock", result.lockTime * 1000L);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Re-checking the time applies the lock just saved, which normally starts a new countdown
        // on the button.
        requestServerTime();

        // Only code 100 with a positive addPoint changes the balance. Any code other than -1, 0
        // and 100 shows the server's message, or a fallback text that includes the code.
        if (Code == 100) {
            if (result.addPoint > 0) {
                // The new total is stored through AppUtil.encryptLong, and the info bar, found by
                // its key, is refreshed to show it.
                AppHelper.balance = AppUtil.encryptLong(result.point);

                synchronized (getGameLock()) {
                    PlayerInfoBar bar = (PlayerInfoBar)
                            findChildByKey(2131362177L);
                    if (bar != null)
                        bar.refreshInfo();
                }

                final String message;
                // The complete flag selects the message text; both texts are formatted with the
                // points added and the new total.
                if (result.complete)
                    message = String.format(Locale.US, AppUtil.resources.getString(R.string.freepoint_success),
                            result.addPoint, result.point);
                else
                    message = String.format(Locale.US, AppUtil.resources.getString(R.string.freepoint_nocomplete),
                            result.addPoint, result.point);

                this.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessage(RewardScene.this.getActivity(), "", message);
                    }
                });
            }
        } else {
            final String message;
            // An empty server message falls back to a resource text formatted with the numeric
            // code, so the player still sees which code came back.
            if (result.message.isEmpty()) {
                message = String.format(Locale.US, AppUtil.resources.getString(R.string.freepoint_novideo), Code);
            } else {
                //Show message
                message = result.message;
            }

            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.showMessage(RewardScene.this.getActivity(), "", message);
                }
            });
        }
    }

    /**
     * Handles the answer to the ad request made on a button click. Success stores the values
     * needed for the later reward call and shows the ad; failure stores a lock time and shows a
     * message.
     */
    private void handleAdResult(ResultHandler result) {
        int Code = (result != null) ? Integer.parseInt(result.resultCode) : 0;
        // Unlike handleFreePointResult, a -1 code here sends the logout event without showing a
        // toast.
        if (Code == -1)	{ //Logout
            sendMjEvent(-1, 0, 0);
            return;
        } else if (Code == 0) {
            showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.error_update),
                    0));
            onBackPressed();
            return;
        }

        requesting = false;
        if (Code == 100) {
            // These two values are sent back, unchanged, with the reward request from onReward.
            pointBalance = result.id;
            pointNote = result.security;

            synchronized (getGameLock()) {
                Button2 b = (Button2) this.findChildByKey(2131362194L);
                if (b != null) {
                    // The button stays disabled while the ad is shown, so it cannot be clicked
                    // again before the reward is reported.
                    b.setEnabled(false);

                    SceneNode n = b.findChildByKey(2131362127L);
                    if (n != null) n.setVisible(false);
                }
            }

            AdManager.showPostRewarded(this.getActivity());
        } else {
            // The failure path saves the lock but does not call requestServerTime. The new lock
            // therefore takes effect at the next time check, for example when the scene is entered
            // again.
            SharedPreferences shared;
            try {
                shared =
                        this.getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putLong("AdmobLock", result.lockTime * 1000L);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String message;
            if (result.message.isEmpty()) {
                message = String.format(Locale.US, AppUtil.resources.getString(R.string.freepoint_novideo), Code);
            } else {
                //Show message
                message = result.message;
            }

            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppHelper.showMessage(RewardScene.this.getActivity(), "", message);
                }
            });
        }
    }

    /**
     * Gets the current time in seconds from the server and passes it, in milliseconds, to
     * updateLockCountdown. A weak reference keeps a pending task from holding on to a scene that
     * has gone away.
     */
    private static class ServerTimeTask extends AsyncTask<Void, Integer, Long> {
        private final WeakReference<RewardScene> activityRef;

        ServerTimeTask(RewardScene activity) {
          this.activityRef = new WeakReference<RewardScene>(activity);
        }

        @Override
        protected Long doInBackground(Void... params) {
            // The device clock is the fallback. Any failure in connecting, reading or parsing
            // leaves this value in place, so the lock check still runs.
            long datetime = System.currentTimeMillis() / 1000L;
            try {
                URL url = new URL(AppHelper.enumUrl1 + AppUtil.xorDecode(new byte[]{}));
                URLConnection urlConnection = url.openConnection();
                // Timeouts of 2500 ms each on connect and read limit how long the lock check can
                // wait for the server.
                urlConnection.setConnectTimeout(2500);
                urlConnection.setReadTimeout(2500);
                urlConnection.connect();
                InputStream iStream = urlConnection.getInputStream();
                if (iStream != null) {
                    // The reply is read in a single call of at most 16 bytes, which is enough for
                    // a seconds count written as decimal digits.
                    byte[] bytes = new byte[16];
                    int len = iStream.read(bytes);
                    iStream.close();

                    datetime = Long.parseLong(new String(bytes, 0, len));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return datetime;
        }

        @Override
        protected void onPostExecute(Long result) {
            RewardScene activity = activityRef.get();
            if (activity == null) return;

            // The seconds are turned into milliseconds to match the stored lock time.
            activity.updateLockCountdown(result * 1000L);
        }
    }

    /**
     * Sends either the ad request or the reward report, depending on the constructor used. It
     * passes the result to the matching handler on the UI side, if the scene is still reachable.
     */
    private static class PointRequestTask extends AsyncTask<Void, Integer, ResultHandler> {
        private final WeakReference<RewardScene> activityRef;
        private final boolean requestAd;
        private final int addPoint;
        private final boolean requestHash;
        private final int pointBalance;
        private final String pointNote;
        private final String providerCode;

        /**
         * Ad-request mode: requestAd is true and every reward field is empty or zero.
         */
        PointRequestTask(RewardScene activity) {
            this.activityRef = new WeakReference<RewardScene>(activity);
            this.requestAd = true;
            this.addPoint = 0;
            this.requestHash = false;
            this.pointBalance = 0;
            this.pointNote = "";
            this.providerCode = "";
        }

        /**
         * Reward mode: requestAd is false and the reward amount, balance, note and provider are
         * passed through to the server call.
         */
        PointRequestTask(RewardScene activity, int addPoint, boolean requestHash,
                         int pointBalance, String pointNote, String providerCode) {
            this.activityRef = new WeakReference<RewardScene>(activity);
            this.requestAd = false;
            this.addPoint = addPoint;
            this.requestHash = requestHash;
            this.pointBalance = pointBalance;
            this.pointNote = pointNote;
            this.providerCode = providerCode;
        }

        @Override
        protected ResultHandler doInBackground(Void... params) {
            try {
                // Any exception gives a null result. Both handlers read null as code 0, showing an
                // update error and leaving the scene.
                return ServerApi.submitClick(requestAd, addPoint, requestHash, pointBalance,
                        pointNote, providerCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResultHandler result) {
            RewardScene scene = activityRef.get();
            // If the scene has been collected, the result is dropped and requesting is never
            // cleared. A new scene starts with requesting set to false.
            if (scene == null) return;

            // requestAd alone decides the handler, so each constructor's requests always reach the
            // same handler.
            if (requestAd) {
                scene.handleAdResult(result);
            } else {
                scene.handleFreePointResult(result);
            }
        }
    }
}
