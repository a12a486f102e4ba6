/*
 * Builds and runs the welcome scene. initContent loads the welcome atlas and lays out the animated
 * background, the logo lights and the buttons. onEnter starts the work done on each visit: ad
 * banners, a startup config task, update and rating prompts, and a chain that runs
 * requestConsentInfo, showConsentFormIfAvailable, loadConsentForm and finally
 * requestNotificationPermission. Most UI work is posted through getHandler() rather than run
 * inline. Menu choices arrive in onMenuAction as command codes, and dialog results come back
 * through handleMessage with what 7001 and the same codes in arg1; most other state is read from
 * and written to static AppHelper and AppUtil fields.
 */
package app.lobby;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralvenex.itw.itwmj16.R;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.ads.AdSizeHolder;
import easing.ActionWrapper;
import app.core.AppUtil;
import app.core.ImmersiveDialog;
import app.core.MenuItem;
import app.core.TextureAtlas;
import app.gfx.Button2;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.gfx.TextSprite;
import app.net.ConfigXmlHandler;
import app.net.HttpRequester;
import app.net.ServerApi;
import animation.AlphaAction;
import animation.CallbackAction;
import animation.Callback;
import animation.DelayAction;
import animation.FrameAnimation;
import animation.MoveByAction;
import animation.ParallelAction;
import animation.RepeatAction;
import animation.RotateByAction;
import animation.ScaleAction;
import animation.SequenceAction;

/**
 * 欢迎页面
 */
public class WelcomeScene extends BaseScene {

    /**
     * Atlas loaded from welcome.xml and welcome.png at the start of initContent. Every
     * createSprite and findRegion call in initContent reads from it, so a failed load aborts the
     * layout before any of them run.
     */
    public final TextureAtlas textures = new TextureAtlas();

    /**
     * Asks for POST_NOTIFICATIONS, which needs a runtime grant only from API 33 on. Below that
     * level, or once the permission is granted, it sets AppHelper.tempFlagN so later calls skip
     * everything. A dialogShown of true means the rationale was already shown, which skips the
     * rationale check and goes straight to the grant check. This is the last step of the consent
     * chain.
     */
    public static void requestNotificationPermission(Activity activity, boolean dialogShown) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !AppHelper.tempFlagN) {
            try {
                // Takes the direct path when the rationale was already shown or the system says
                // none is needed.
                if (dialogShown || !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
                    if (result == PackageManager.PERMISSION_DENIED) {
                        // Request code 1 is what the activity's permission result callback
                        // receives.
                        ActivityCompat.requestPermissions(activity,
                                new String[] { Manifest.permission.POST_NOTIFICATIONS },
                                1);
                    } else if (result == PackageManager.PERMISSION_GRANTED) {
                        // Only a granted result sets the flag; a denial leaves it false, so the
                        // next call asks again.
                        AppHelper.tempFlagN = true;
                    }
                } else {
                    // Rationale path: only its OK button re-enters this method, with dialogShown
                    // set to true.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.notification_title);
                    builder.setMessage(R.string.notification_message);

                    builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rationale was shown: ask again without showing it
                            requestNotificationPermission(activity, true);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            } catch (Exception e) {
                // Any exception from the permission calls or the dialog is printed and swallowed,
                // leaving tempFlagN unchanged.
                e.printStackTrace();
            }
        } else {
            // Before API 33 notifications need no runtime permission, so the flag is set outright.
            AppHelper.tempFlagN = true;
        }
    }

    /**
     * Shared consent state set by requestConsentInfo. getConsentInformation and
     * showConsentFormIfAvailable read it without a null check, so they must run only after
     * requestConsentInfo has assigned it.
     */
    public static ConsentInformation consentInformation;

    public static ConsentInformation getConsentInformation() {
        return consentInformation;
    }

    /**
     * Called when a shown consent form is dismissed. Loading again rechecks the status, so the
     * form reappears while consent is still required, and the chain moves on to the notification
     * request once it is not.
     */
    public static void reloadConsentForm(Activity activity) {
        loadConsentForm(activity);
    }

    /**
     * Shared failure callback for both the consent info update and the form load. It only logs, so
     * after an error neither the form nor the notification request follows.
     */
    public static void logConsentError(FormError formError) {
        Log.i("Consent", "Error(1): " + formError.getMessage());
    }

    private void openStartScene() {
        switchScene(new LoginScene());
    }

    /**
     * A tempCodeA of 2 blocks entry with an update toast. Any other value plays the click sound
     * and posts the scene switch, so the switch runs on a later handler turn.
     */
    private void onLoginClicked(Button2 sender) {
        if (AppHelper.tempCodeA == 2) {
            showToastOnUi(AppUtil.resources.getString(R.string.txt_pleaseupdate));
        } else {
            AppHelper.playSound();
            getHandler().post(this::openStartScene);
        }
    }

    private void openSecondScene() {
        switchScene(new SinglePlayScene());
    }

    /**
     * Same gate as onLoginClicked: a tempCodeA of 2 shows the update toast instead of opening
     * SinglePlayScene.
     */
    private void onSingleClicked(Button2 sender) {
        if (AppHelper.tempCodeA == 2) {
            showToastOnUi(AppUtil.resources.getString(R.string.txt_pleaseupdate));
        } else {
            AppHelper.playSound();
            getHandler().post(this::openSecondScene);
        }
    }

    private void onMenuClicked(Button2 sender) {
        AppHelper.playSound();
        getHandler().post(this::showDefaultMenu);
    }

    public final void onBackButtonClicked(Button2 sender) {
        AppHelper.playSound();
        getHandler().post(this::onBackPressed);
    }

    /**
     * Fetches the remote text and the server config off the UI thread, then saves preferences on
     * the UI thread if the config reports success. onEnter starts it only when more than 600000 ms
     * have passed since AppHelper.tempTimeA.
     */
    public static class StartupCheckTask extends AsyncTask<Void, Void, ConfigXmlHandler> {
        /**
         * Held weakly so a pending task does not keep a replaced scene alive; onPostExecute does
         * nothing once the scene has been collected.
         */
        public final WeakReference<WelcomeScene> activityRef;

        public StartupCheckTask(WelcomeScene activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public ConfigXmlHandler doInBackground(Void... params) {
            // This call is outside the try, so only exceptions from fetchConfig are turned into a
            // null result.
            AppUtil.remoteText = AppUtil.fetchRemoteText();
            try {
                return ServerApi.fetchConfig();
            } catch (Exception ex) {
                ex.printStackTrace();
                // A null result makes onPostExecute skip saving.
                return null;
            }
        }

        @Override
        public void onPostExecute(ConfigXmlHandler result) {
            WelcomeScene activity = activityRef.get();

            if (activity == null) {
                return;
            }
            // Only the result code "100" counts as success; a null result or any other code saves
            // nothing.
            if (result != null && result.resultCode.equals("100")) {
                AppHelper.savePreferences(activity.getActivity());
            }
        }
    }

    /**
     * Loads the consent form and, once it is loaded, shows it only when the status is REQUIRED.
     * Any other status sends the chain straight to the notification request. Dismissing a shown
     * form calls reloadConsentForm, which repeats this check.
     */
    public static void loadConsentForm(Activity activity) {
        UserMessagingPlatform.loadConsentForm(
                activity,
                consentForm -> {
                    int consentStatus = getConsentInformation().getConsentStatus();
                    Log.i("Consent", "Status: " + consentStatus);
                    if(consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(activity, error -> reloadConsentForm(activity));
                    }
                    else {
                        requestNotificationPermission(activity, false);
                    }
                },
                WelcomeScene::logConsentError
        );
    }

    /**
     * Starts the consent chain from onEnter by requesting a consent info update; on success the
     * chain continues in showConsentFormIfAvailable. Debug builds force the EEA debug geography so
     * the form can be tested outside the EEA. Release builds tag the user as not under the age of
     * consent.
     */
    public final void requestConsentInfo() {
        try {
            ConsentRequestParameters params;
            if (AppUtil.debug) {
                ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(getActivity())
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId("")
                        .build();
                params = new ConsentRequestParameters
                        .Builder()
                        .setConsentDebugSettings(debugSettings)
                        .build();
            } else {
                params = new ConsentRequestParameters
                        .Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();
            }

            // Assigned before the update request so the static field is ready when the success
            // callback reads it.
            consentInformation = UserMessagingPlatform.getConsentInformation(getActivity());
            consentInformation.requestConsentInfoUpdate(
                    getActivity(),
                    params,
                    this::showConsentFormIfAvailable,
                    WelcomeScene::logConsentError);
        } catch (Exception e) {
            // An exception while building the parameters or starting the request is printed and
            // ends the chain; no notification request follows.
            e.printStackTrace();
        }
    }

    /**
     * Success callback of the consent update. It loads a form when one is available and otherwise
     * skips directly to the notification permission request.
     */
    public final void showConsentFormIfAvailable() {
        if (consentInformation.isConsentFormAvailable()) {
            loadConsentForm(getActivity());
        } else {
            requestNotificationPermission(getActivity(), false);
        }
    }

    /**
     * Clears the server session on a background thread. initContent starts it only when a user id
     * is set (userId > 0).
     */
    public static class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            ServerApi.clearSession();
            return null;
        }

    }

    /**
     * Exit confirmation posted by onBackPressed. Code 10007 is how handleMessage recognises its
     * answer, and an arg2 of 1 there fades the scene out and exits.
     */
    public final void showTerminalDialog() {
        AppHelper.showMessageDialog(getActivity(), "", AppUtil.resources.getString(R.string.txt_terminal),
                true, false, 10007);
    }

    /**
     * Shown when the welcome atlas fails to load. It cannot be cancelled, so its OK button is the
     * only way out, and that button exits the app through RestartClickListener.
     */
    public final void showRestartDialog() {
        try {
            ImmersiveDialog dialog = new ImmersiveDialog(getActivity());
            dialog.setTitleResource(R.string.app_name);
            dialog.setMessageResource(R.string.txt_apprestart);
            dialog.setIconResource(android.R.drawable.ic_dialog_alert);
            dialog.setCancelable(false);
            dialog.setPositiveButton(AppUtil.resources.getString(R.string.alert_dlg_ok), new RestartClickListener(this));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the welcome menu entries to items and passes the list to the base implementation.
     * Each entry's command code is handled in onMenuAction.
     */
    @Override
    public void showMenu(ArrayList<MenuItem> items) {
        MenuItem item;
        // The music entry offers the opposite of the current state: with music on it adds the
        // music-off entry (10001), and with music off it adds the music-on entry (10002).
        if (AppHelper.musicOn) {
            item = new MenuItem();
            item.setNormalIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
            item.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
            item.setText(AppUtil.resources.getString(R.string.menu_txt_musicoff));
            item.setCommand(10001);
            items.add(item);
        } else {
            item = new MenuItem();
            item.setNormalIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
            item.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
            item.setText(AppUtil.resources.getString(R.string.menu_txt_musicon));
            item.setCommand(10002);
            items.add(item);
        }

        item = new MenuItem();
        item.setNormalIcon(AppUtil.loadAssetBitmap("menu_service.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
        item.setText(AppUtil.resources.getString(R.string.menu_txt_service));
        item.setCommand(10003);
        items.add(item);

        item = new MenuItem();
        item.setNormalIcon(AppUtil.loadAssetBitmap("menu_rate.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_rate2.png"));
        item.setText(AppUtil.resources.getString(R.string.menu_txt_rate));
        item.setCommand(10004);
        items.add(item);

        item = new MenuItem();
        item.setNormalIcon(AppUtil.loadAssetBitmap("menu_notice.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_notice2.png"));
        item.setText(AppUtil.resources.getString(R.string.menu_txt_notice));
        item.setCommand(10011);
        items.add(item);

        item = new MenuItem();
        item.setNormalIcon(AppUtil.loadAssetBitmap("menu_language.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_language2.png"));
        item.setText(AppUtil.resources.getString(R.string.menu_txt_language));
        item.setCommand(10006);
        items.add(item);

        item = new MenuItem();
        item.setNormalIcon(AppUtil.loadAssetBitmap("menu_useragreement.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_useragreement2.png"));
        item.setText(AppUtil.resources.getString(R.string.menu_txt_useragreement));
        item.setCommand(10008);
        items.add(item);

        item = new MenuItem();
        item.setNormalIcon(AppUtil.loadAssetBitmap("menu_rule.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_rule2.png"));
        item.setText(AppUtil.resources.getString(R.string.menu_txt_rule));
        item.setCommand(10009);
        items.add(item);

        item = new MenuItem();
        item.setNormalIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
        item.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
        item.setText(AppUtil.resources.getString(R.string.menu_txt_exit));
        // Exit (10007) goes through onBackPressed, so it asks for confirmation just as the back
        // button does.
        item.setCommand(10007);
        items.add(item);

        super.showMenu(items);
    }

    /**
     * Click handler for the upgrade button added at the end of initContent. It passes a fixed
     * store page address to AppHelper.openUrl.
     */
    public final void openStorePage(Button2 sender) {
        AppHelper.playSound();
        AppHelper.openUrl(getActivity(), "https://play.google.com/store/apps/details?id=com.ralvenex.itw.itwmj16hd");
    }

    /**
     * Prompt whose text comes from AppHelper.tempTextD. Code 10012 routes its answer to
     * handleMessage, which starts either in-app review or rateApp.
     */
    public final void showRatingDialog() {
        AppHelper.showMessageDialog(getActivity(), "", AppHelper.tempTextD, true, false, 10012);
    }

    /**
     * Picks the largest of three banner sizes that fits the width left after a margin. It then
     * replaces any existing banner web view with a new one at the bottom centre. Example: a
     * screenWidth of 1920 at density 2 gives 1920 / 2 - 320 = 640. That is above 468 but not above
     * 728, so the banner is 468 by 60 with size code 2.
     */
    public final void showAdBanner() {
        float reservedWidth = AppUtil.screenWidth;
        float density = AppUtil.density;
        // The width is converted to dp and then density * 160 is subtracted, so the margin grows
        // with density.
        int availableWidth = (int) (reservedWidth / density) - (int) (density * 160.0F);
        int adWidth = 728;
        int adHeight;
        int sizeCode;
        if (availableWidth > 728) {
            adHeight = 90;
            sizeCode = 3;
        } else if (availableWidth > 468) {
            adWidth = 468;
            adHeight = 60;
            sizeCode = 2;
        } else {
            adWidth = 320;
            adHeight = 50;
            sizeCode = 1;
        }
        String adId = String.format(Locale.US, "", sizeCode, AppUtil.networkType);
        AdSizeHolder sizeHolder = new AdSizeHolder();
        // Removing the old view first keeps only one banner web view attached to the content
        // layout.
        if (AppHelper.webView != null) {
            getContentLayout().removeView(AppHelper.webView);
        }
        AppHelper.webView = AppHelper.createAdWebView(getActivity(), new AppHelper.AppWebViewClient(), sizeHolder);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(adWidth, adHeight);
        layoutParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        AppHelper.webView.setLayoutParams(layoutParam);
        // The request URL gets the full screen width and the chosen height, while the view itself
        // is sized by adWidth and adHeight.
        AppHelper.webView.loadUrl(AppHelper.buildRequestUrl(AppHelper.welcomeBanner, 0, AppUtil.screenWidth, adHeight, adId));
        getContentLayout().addView(AppHelper.webView);
    }

    /**
     * Shows a dialog only when the last HTTP error equals "Chain validation failed", ignoring
     * case. The message is filled with the current date from AppUtil.formatDate. Its code 0 has no
     * case in handleMessage, so the answer falls through to the base handler.
     */
    public final void showSslError() {
        String error = HttpRequester.getLastError();
        if (error.compareToIgnoreCase("Chain validation failed") == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            AppHelper.showMessageDialog(getActivity(), "",
                    String.format(AppUtil.resources.getString(R.string.error_login_ssl), AppUtil.formatDate(calendar)),
                    false, false, 0);
        }
    }

    /**
     * Counterpart of showAdBanner, posted from onExit. Nulling the static field also makes the
     * next showAdBanner skip its removal step.
     */
    public final void hideAdBanner() {
        if (AppHelper.webView != null) {
            getContentLayout().removeView(AppHelper.webView);
        }
        AppHelper.webView = null;
    }

    /**
     * Falls back to the built-in update text when AppHelper.tempTextH is empty. Code 10013 sends
     * the answer to handleMessage.
     */
    public final void showUpdateDialog() {
        AppHelper.showMessageDialog(getActivity(), AppUtil.resources.getString(R.string.title_update),
                AppHelper.tempTextH.isEmpty() ? AppUtil.resources.getString(R.string.txt_update) : AppHelper.tempTextH,
                true, false, 10013);
    }

    /**
     * Any non-zero tempCodeA shows the update dialog. A value of 2 also blocks the login and
     * single-play buttons, while other values leave them usable.
     */
    public final void checkUpdate() {
        if (AppHelper.tempCodeA != 0) {
            getHandler().post(this::showUpdateDialog);
        }
    }

    /**
     * Back never leaves the scene directly: it posts the exit confirmation and always returns
     * true.
     */
    @Override
    public boolean onBackPressed() {
        getHandler().post(this::showTerminalDialog);
        return true;
    }

    /**
     * Runs the in-app review flow: it requests a ReviewInfo, then launches the review with it on
     * the same activity. Every outcome is only logged. Nothing is stored or retried, and a failure
     * at either stage does not fall back to rateApp.
     */
    public void requestRating() {
        Log.i("Rating", "Start");
        try {
            Activity activity = getActivity();
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            Log.i("Rating", "request Success");
                            ReviewInfo result = task.getResult();
                            Task<Void> launch = manager.launchReviewFlow(activity, result);
                            launch.addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> v) {
                                        Log.i("Rating", v.isSuccessful() ? "launch Successful" : "launch UnSuccessful");
                                        Log.i("Rating", v.isComplete() ? "launch Complete" : "launch No Complete");
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.i("Rating", "launch Failed: " + e.getLocalizedMessage());
                                        e.printStackTrace();
                                    }
                                });
                        } else {
                            Log.i("Rating", "request No Success");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.i("Rating", "request Failed: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the atlas, resets per-visit AppHelper values, then builds the scene in a 960 by 640
     * design space. The scene holds the background, two frame-animated strips, a centre image,
     * particles, the version text, the logo with its lights and five buttons. The second argument
     * to addChild is 1 for the centre image and particles, 2 for the text and 3 for every button.
     */
    @Override
    public void initContent() {
        // On a failed load nothing is added; the restart dialog is posted and the user can only
        // exit.
        if (!textures.loadAtlas("welcome.xml", "welcome.png")) {
            AppUtil.logDebug("Fatal Error >> Texture Welcome load failed");
            getHandler().post(this::showRestartDialog);
            return;
        }

        // Restarts the logo tap counter used by onTouchDown, so the hidden animation needs 32 taps
        // counted from here.
        AppHelper.nicknameCheckLevel = 0;
        AppHelper.pendingText = "";
        AppHelper.pendingTextAlt = "";
        if (AppHelper.userId > 0L) {
            new ClearCacheTask().execute();
        }

        TexturedSprite bg = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
        bg.setPosition(0, 0);
        bg.setSize(960, 640);
        bg.setFillScreen(true);
        addChild(bg);

        SceneNode sprite = textures.createSprite("top1.jpg");
        sprite.setPosition(0, 640);
        sprite.setAnchor(0, 1);
        this.addChild(sprite);

        ArrayList<FrameAnimation.Frame> frames = new ArrayList<>();
        TextureAtlas.TextureRegion region;
        // Frame 1 is held for 3000 ms and frames 2 to 4 for 200 ms each, so one pass takes 3600
        // ms. The bottom strip at 526 uses the same timing.
        for (int t = 1; t <= 4; ++t) {
            region = textures.findRegion(String.format(Locale.US, "top%d.jpg", t));
            frames.add(new FrameAnimation.Frame(region.bitmap, region.bounds, t == 1 ? 3000 : 200));
        }
        sprite.addComponent(new RepeatAction(new FrameAnimation(frames), -1));

        SceneNode bottom = textures.createSprite("bottom1.jpg");
        bottom.setPosition(0, 0);
        bottom.setAnchor(0, 0);
        this.addChild(bottom);

        // Reuses the sprite variable; the top strip keeps its animation because it was already
        // attached.
        sprite = new TexturedSprite(AppUtil.loadRawBitmap(R.raw.trad));
        sprite.setPosition(480, 330);
        sprite.setAnchor(0.5f, 0.5f);
        this.addChild(sprite, 1);

        frames = new ArrayList<>();
        for (int t = 1; t <= 4; ++t) {
            region = textures.findRegion(String.format(Locale.US, "bottom%d.jpg", t));
            frames.add(new FrameAnimation.Frame(region.bitmap, region.bounds, t == 1 ? 3000 : 200));
        }
        bottom.addComponent(new RepeatAction(new FrameAnimation(frames), -1));

        this.addChild(AppHelper.createParticleEffect(), 1);

        String text = "Version: " + AppUtil.readVersionName(getActivity());
        if (AppUtil.debug) {
            text += "";
        }
        TextSprite textSprite = new TextSprite(text);
        textSprite.setAnchor(0, 1);
        textSprite.setPosition(0, 640);
        textSprite.setTextColor(Color.WHITE);
        textSprite.setTextSize(26);
        addChild(textSprite, 2);

        SceneNode logo = textures.createSprite("logo.png");
        // createSprite can return null here. In that case the logo and its lights are left out,
        // while the buttons are still added.
        if (logo != null) {
            logo.setAnchor(0.5f, 0.5f);
            logo.setScale(1.5f);
            logo.setPosition(450, 420);
            // Key 32 lets onTouchDown find the logo with findChildByKey.
            logo.setKey((long) 32);
            this.addChild(logo);

            // The lights are children of the logo, so these positions are in the logo's own space.
            Point[] points = new Point[] {
                new Point(50, 100),
                new Point(190, 150),
                new Point(280, 80)
            };

            for (int f = 0; f < points.length; ++f) {
                sprite = textures.createSprite("light.png");
                sprite.setAnchor(0.5f, 0.5f);
                sprite.setPosition(points[f]);
                // Each light starts hidden at alpha 0 and is revealed by the callback in its
                // sequence.
                sprite.applyAlpha(0, true);
                sprite.setVisible(false);
                logo.addChild(sprite);

                ArrayList parallels = new ArrayList<>();
                parallels.add(new AlphaAction(255, 2000));
                parallels.add(new RotateByAction(360, 2000));

                ArrayList sequences = new ArrayList<>();
                // Start delays are 2000, 3000 and 4000 ms, so the lights appear one after another.
                // The delay sits inside the repeated sequence, so a cycle lasts 6000, 7000 and
                // 8000 ms for lights 0 to 2: the delay, plus 2000 ms of fade-in and spin, plus
                // 2000 ms of fade-out.
                sequences.add(new DelayAction(f * 1000 + 2000));
                sequences.add(new CallbackAction(new Callback() {
                    @Override
                    public void invoke(SceneNode node) {
                        node.setVisible(true);
                        // Alpha is reset to 0 at the start of every cycle so the fade-in starts
                        // from transparent after the previous fade-out.
                        node.applyAlpha(0, true);
                    }
                }));
                sequences.add(new ParallelAction(parallels));
                sequences.add(new AlphaAction(0, 2000));
                sprite.addComponent(new RepeatAction(new SequenceAction(sequences), -1));
            }
        }

        // The login and single-play buttons take their images from AppHelper.fullscreenAd, and the
        // menu and back buttons take theirs from AppHelper.textureAtlas.
        Button2 button = new Button2("welcome_loginbtn.png", "welcome_loginbtn2.png", AppHelper.fullscreenAd);
        button.setAnchor(0.5f, 0.5f);
        button.setPosition(244, 260);
        button.setScale(1.5f);
        button.setOnClickListener(sender -> onLoginClicked(sender));
        this.addChild(button, 3);

        button = new Button2("welcome_singlebtn.png", "welcome_singlebtn2.png", AppHelper.fullscreenAd);
        button.setAnchor(0.5f, 0.5f);
        button.setPosition(716, 260);
        button.setScale(1.5f);
        button.setOnClickListener(sender -> onSingleClicked(sender));
        this.addChild(button, 3);

        button = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
        button.setAnchor(0, 0);
        button.setPosition(0, 0);
        button.setOnClickListener(sender -> onMenuClicked(sender));
        this.addChild(button, 3);

        button = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
        button.setAnchor(1, 0);
        button.setPosition(960, 0);
        button.setOnClickListener(sender -> onBackButtonClicked(sender));
        this.addChild(button, 3);

        // The upgrade button is built from raw bitmaps, not an atlas, using the sprite-pair
        // constructor.
        TexturedSprite normalIcon = new TexturedSprite(AppUtil.loadRawBitmap(R.raw.upgrade));
        TexturedSprite pressedIcon = new TexturedSprite(AppUtil.loadRawBitmap(R.raw.upgrade2));
        button = new Button2(normalIcon, pressedIcon);
        button.setAnchor(0.5f, 0.5f);
        button.setPosition(880, 595);
        button.setOnClickListener(sender -> openStorePage(sender));
        this.addChild(button, 3);
    }

    @Override
    public void onResume() {
        textures.release();
    }

    /**
     * Per-visit setup. The update check, the SSL message and the rating prompt are posted, while
     * the consent chain starts inline, and BaseScene.onEnter runs last.
     */
    @Override
    public void onEnter() {
        // Clears any shared banner at once; the marquee removal is posted, so it runs on a later
        // handler turn.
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

        if (AppUtil.remoteText.isEmpty()) {
            AppUtil.fetchRemoteText();
        }

        // 600000 ms is ten minutes; within that window after AppHelper.tempTimeA the startup check
        // is not started.
        if (System.currentTimeMillis() - AppHelper.tempTimeA > 600000) {
            new StartupCheckTask(this).execute();
        }

        updateLoadingIndicator(false);
        checkUpdate();

        if (AppUtil.debug) {
            AppHelper.maxRoleId = 11;
        }

        // A configured welcome banner takes priority. Only without one does bit 0x200000 of
        // adShowLocation enable the regular banner ad.
        if (!AppHelper.welcomeBanner.isEmpty()) {
            getHandler().post(this::showAdBanner);
        } else if ((AppHelper.adShowLocation & 0x200000L) > 0L) {
            AppHelper.showBannerAd(getActivity(), getContentLayout());
        }

        getHandler().post(this::showSslError);

        requestConsentInfo();

        // The rating prompt appears at most once per value of AppHelper.tempNumberE, because its
        // key is "Rating" plus that number (for example "Rating3" for 3). The flag is written
        // before the dialog is posted, so dismissing the dialog does not bring it back.
        if (!AppHelper.tempTextD.isEmpty()) {
            try {
                Activity activity = getActivity();
                SharedPreferences prefs = activity.getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
                if (!prefs.getBoolean(String.format(Locale.US, "Rating%d", AppHelper.tempNumberE), false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(String.format(Locale.US, "Rating%d", AppHelper.tempNumberE), true);
                    editor.apply();
                    getHandler().post(this::showRatingDialog);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onEnter();
    }

    /**
     * The shared banner is cleared at once, and the welcome web banner is removed on a later
     * handler turn.
     */
    @Override
    public void onExit() {
        AppHelper.clearBanner(getContentLayout());
        getHandler().post(this::hideAdBanner);
    }

    /**
     * Dispatches the command codes set in showMenu. Codes 10001 and 10002 share one branch that
     * inverts musicOn, so the entry chosen in showMenu only decides the label.
     */
    @Override
    public void onMenuAction(int command) {
        switch (command) {
            case 10001:
            case 10002:
                AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
                break;
            case 10003:
                AppHelper.showServiceDialog(getActivity(), false, 0);
                break;
            case 10004:
                AppHelper.rateApp(getActivity());
                break;
            case 10011:
                switchScene(new MainMenuScreen3(new WelcomeScene()));
                break;
            case 10006:
                // The command (10006) is passed on, and handleMessage has a matching 10006 case
                // for the language dialog result.
                AppHelper.showLanguageDialog(getActivity(), command);
                break;
            case 10007:
                onBackPressed();
                break;
            case 10008:
                // The user agreement and rules dialogs differ only in their title and in the
                // second buildRequestUrl argument, 14 versus 15.
                AppHelper.showWebDialog(getActivity(), AppUtil.resources.getString(R.string.menu_txt_useragreement),
                        AppHelper.buildRequestUrl(AppHelper.webUrl + AppUtil.xorDecode(new byte[] {  }), 14,
                                AppUtil.screenWidth, AppUtil.screenHeight, ""), true, 0);
                break;
            case 10009:
                AppHelper.showWebDialog(getActivity(), AppUtil.resources.getString(R.string.menu_txt_rule),
                        AppHelper.buildRequestUrl(AppHelper.webUrl + AppUtil.xorDecode(new byte[] {  }), 15,
                                AppUtil.screenWidth, AppUtil.screenHeight, ""), true, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Handles dialog results that arrive with what 7001 and the dialog's code in arg1; the cases
     * that check arg2 act only when it is 1. Cases 10006, 10007 and 10013 return without calling
     * super.handleMessage. Cases 10004 and 10012, any other code and any other message type all
     * reach it.
     */
    @Override
    public void handleMessage(Message message) {
        if (message.what == 7001) {
            switch (message.arg1) {
                case 10004: // rate
                {
                    try {
                        // Stores "RateOK" in the same preferences file as the per-number rating
                        // flags written in onEnter.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("RateOK", true);
                        editor.apply();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } break;
                case 10006:
                    if (message.arg2 == 1) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showMessage(getActivity(), "",
                                        AppUtil.resources.getString(R.string.txt_changelanguage));
                            }
                        });
                    }
                    return;
                case 10007:
                    if (message.arg2 == 1) {
                        ArrayList list = new ArrayList<>();
                        // Fades the whole scene to alpha 0 over 500 ms and exits from the
                        // callback, so the app closes only after the fade ends.
                        list.add(new AlphaAction(0, 500, true));
                        list.add(new CallbackAction(new Callback() {
                            @Override
                            public void invoke(SceneNode node) {
                                AppHelper.exitApp(getActivity());
                            }
                        }));

                        this.addComponent(new SequenceAction(list));
                    }
                    return;
                case 10012:
                    // tempFlagI chooses the in-app review flow; otherwise rateApp is used.
                    if (AppHelper.tempFlagI) {
                        requestRating();
                    } else {
                        AppHelper.rateApp(getActivity());
                    }
                    break;
                case 10013: // update
                {
                    if (message.arg2 == 1) {
                        // An empty recordSerial falls back to rateApp; otherwise recordSerial is
                        // opened as a URL.
                        if (AppHelper.recordSerial.isEmpty()) {
                            AppHelper.rateApp(getActivity());
                        } else {
                            AppHelper.openUrl(getActivity(), AppHelper.recordSerial);
                        }
                    }
                } return;
                default:
                    break;
            }
        }

        super.handleMessage(message);
    }

    /**
     * Counts taps on the logo and ignores taps outside it or when no key-32 child exists. From the
     * 32nd tap on, each tap adds a sprite. The sprite fades in from alpha 0, grows from scale 0.1
     * to 1 and moves by (0, 200). It then waits 1000 ms, fades out over 500 ms and removes itself.
     */
    @Override
    public void onTouchDown(float x, float y) {
        SceneNode node = findChildByKey((long) 32);
        if (node == null || !node.containsPoint(x, y)) {
            return;
        }

        AppHelper.nicknameCheckLevel++;
        // The counter is not reset here, so taps 33, 34 and later each add another sprite.
        if (AppHelper.nicknameCheckLevel >= 32) {
            node = new TexturedSprite(AppUtil.loadRawBitmap(R.mipmap.happy));
            node.setAnchor(0.5f, 0.5f);
            node.setPosition(480, 0);
            node.applyAlpha(0, false);
            node.setScale(0.1f);
            addChild(node);

            ArrayList list = new ArrayList<>();
            list.add(new AlphaAction(255, 500));
            list.add(new ActionWrapper(new ScaleAction(1, 1, 600)));
            // The three actions run in parallel: the fade-in ends after 500 ms, the scaling after
            // 600 ms and the move after 1000 ms, which sets the length of that step.
            list.add(new ActionWrapper(new MoveByAction(0, 200, 1000)));

            ArrayList list2 = new ArrayList<>();
            list2.add(new ParallelAction(list));
            list2.add(new DelayAction(1000));
            list2.add(new AlphaAction(0, 500));
            list2.add(new CallbackAction(new Callback() {
                @Override
                public void invoke(SceneNode node) {
                    node.removeFromParent();
                }
            }));
            node.addComponent(new SequenceAction(list2));
        }
    }
}
