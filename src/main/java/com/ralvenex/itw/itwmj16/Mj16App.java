/*
 * Runs the game as a single landscape activity. Before onCreate, attachBaseContext picks the UI
 * language from preferences or the system locale. onCreate then fills static fields in AppUtil and
 * AppHelper: screen size and scale, device identifiers, ad unit IDs, sound and stored preferences.
 * It also builds a FrameLayout holding a GLSurfaceView drawn by GameHost, with GameHost's own
 * layout above it. Messages sent through the static messenger reach MessageHandler on the main
 * thread and go on to GameHost.handleMessage. Lifecycle, key, touch, configuration and
 * activity-result callbacks are passed to GameHost and to the ad and sign-in helpers, while the
 * activity keeps the system bars hidden.
 */
package com.ralvenex.itw.itwmj16;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.AppUtil;
import app.gfx.GameHost;
import app.lobby.AppHelper;
import app.lobby.GameActivity;
import app.net.ServerApi;

import ads.AdManager;
import ads.GoogleSignInHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class Mj16App extends AppCompatActivity {

    /**
     * Assigned in onCreate after initApp has run. Until then it is null, so a send fails with a
     * NullPointerException that the catch blocks below only print.
     */
    public static Messenger messenger;
    /**
     * Wraps the code and two ints in a pooled Message and queues it for MessageHandler. A failed
     * send is printed and otherwise ignored.
     */
    public static void sendMessage(int what, int arg0, int arg1) {
        try {
            messenger.send(Message.obtain(null, what, arg0, arg1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void sendObjectMessage(int what, Object obj) {
        try {
            messenger.send(Message.obtain(null, what, obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches AppUtil.remoteText off the main thread. The field stays at its old value until the
     * fetch returns.
     */
    public static class PreloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            AppUtil.remoteText = AppUtil.fetchRemoteText();
            return null;
        }
    }

    /**
     * Holds the activity only weakly, so a queued message cannot keep a destroyed activity alive.
     * A message that arrives after the activity has been collected is dropped rather than
     * forwarded.
     */
    public static class MessageHandler extends Handler {
        public final WeakReference<Mj16App> appRef;
        public MessageHandler(Mj16App app) { this.appRef = new WeakReference<>(app); }

        @Override
        public void handleMessage(Message msg) {
            Mj16App app = appRef.get();
            if (app != null) Mj16App.dispatchMessage(app, msg);
            super.handleMessage(msg);
        }
    }

    /**
     * Reads the advertising ID in the background, then on the main thread stores it, without
     * hyphens, in AppUtil.label and in the "DID" preference.
     */
    public static class AdIdTask extends AsyncTask<Void, Void, String> {
        public final WeakReference<Mj16App> appRef;
        public AdIdTask(Mj16App app) { this.appRef = new WeakReference<>(app); }

        @Override
        public String doInBackground(Void... voids) {
            Mj16App app = appRef.get();
            // An empty ID is returned both here and on any lookup error, so onPostExecute always
            // receives a non-null string.
            if (app == null) return "";
            try {
                return AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public void onPostExecute(String adid) {
            storeDeviceId(adid);
        }

        /**
         * AppUtil.label is set even when the activity is gone; only the preference write needs the
         * activity.
         */
        public void storeDeviceId(String adid) {
            AppUtil.label = adid.replace("-", "");
            AppUtil.logDebug(String.format(Locale.US, "DeviceID[ADID] >> %s", AppUtil.label));

            Mj16App app = appRef.get();
            if (app == null) return;
            try {
                SharedPreferences prefs = app.getSharedPreferences("Avector.iTWMJ", MODE_PRIVATE);
                String did = prefs.getString("DID", "");
                // Writes only when the stored value differs, which avoids a preference commit on
                // every launch. An empty ID from a failed lookup will still overwrite a stored
                // one.
                if (did != null && !did.equals(AppUtil.label)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("DID", AppUtil.label);
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Static entry used by MessageHandler, so the handler needs no reference to GameHost itself.
     */
    public static void dispatchMessage(Mj16App app, Message msg) { app.forwardMessage(msg); }
    public final void forwardMessage(Message msg) { GameHost.handleMessage(msg); }

    public Handler handler = null;

    /**
     * Requests a landscape orientation from the raw sensor angle, but only when the system
     * auto-rotate setting is on.
     */
    public class OrientationListener extends OrientationEventListener {
        public final Activity activity;
        public OrientationListener(Activity activity) {
            super(activity);
            this.activity = activity;
        }
        @Override
        public void onOrientationChanged(int rotation) {
            final int accelerometer = Settings.System.getInt(Mj16App.this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            // With auto-rotate off (setting 0, also the default if it is missing), the activity is
            // held in normal landscape whatever the sensor reports.
            if (accelerometer == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                // Orientation sensor events with no reliable angle are ignored.
                if(rotation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
                // Snap angles within 5 degrees of a right angle
                if (Math.abs(rotation) < 5)  rotation = 0;
                else if (Math.abs(rotation - 90) < 5)  rotation = 90;
                else if (Math.abs(rotation - 180) < 5)  rotation = 180;
                else if (Math.abs(rotation - 270) < 5)  rotation = 270;
                // Only exact right angles after snapping change the request. For example, 93 snaps
                // to 90 and gives reverse landscape, and 272 snaps to 270 and gives landscape.
                // Angles such as 45, or 357 (whose distance from 0 is measured as 357), leave the
                // current request unchanged.
                if(rotation == 0 || rotation == 90) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else if(rotation == 180 || rotation == 270) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Sets fullscreen, hidden navigation and sticky immersive mode. It also installs a listener
     * that puts them back when the system shows the bars again.
     */
    public final void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The listener reacts only when the fullscreen flag has been cleared, so it does
                // not loop on its own change.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * Last accepted touch position and time, used by onTouchEvent to thin out move events.
     */
    public float lastX = 0;
    public float lastY = 0;
    public long lastTouchTime  = 0;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Only on API 25 and below is the stored app locale pushed into the override configuration
        // and the shared AppUtil.resources.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (AppUtil.locale != null) {
                Locale.setDefault(AppUtil.locale);
                overrideConfiguration.setLocale(AppUtil.locale);
                overrideConfiguration.locale = AppUtil.locale;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) createConfigurationContext(overrideConfiguration);
                AppUtil.resources.updateConfiguration(overrideConfiguration, AppUtil.resources.getDisplayMetrics());
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Decides the app locale and returns a context that uses it. The stored "Language" preference
     * wins; -1 means nothing is stored, and then the system locale is used. The result is left in
     * AppUtil.networkType and AppUtil.locale.
     */
    public final Context wrapLocale(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("Avector.iTWMJ", MODE_PRIVATE);
            AppUtil.networkType = prefs.getInt("Language", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppUtil.networkType == -1) {
            String value;
            value = context.getResources().getConfiguration().locale.toString();
            if (!"".equals(value)) {
                value = value.toLowerCase(Locale.US);
                if (value.contains("")) {
                    AppUtil.networkType = 0;
                } else if (value.contains("")) {
                    AppUtil.networkType = 1;
                } else if (value.contains("")) {
                    AppUtil.networkType = 2;
                } else {
                    AppUtil.networkType = 2;
                }
            } else {
                // An empty system locale string selects index 0, which the switch below maps to
                // Taiwan Chinese.
                AppUtil.networkType = 0;
            }
        }
        // Index 1 gives simplified Chinese (China) and 2 gives English. Any other value, including
        // 0, gives Taiwan Chinese.
        switch(AppUtil.networkType) {
            case 1:
                AppUtil.locale = Locale.CHINA;
                break;
            case 2:
                AppUtil.locale = Locale.ENGLISH;
                break;
            default:
                AppUtil.locale = Locale.TAIWAN;
                break;
        }
        Locale.setDefault(AppUtil.locale);
        // On API 26 and above a new configuration context is returned. On older versions the
        // existing resources are changed in place and the same context is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            return createLocaleContext(context, AppUtil.locale);
        } else {
            return updateLocaleResources(context, AppUtil.locale);
        }
    }

    /**
     * Copies the current configuration, so the base context's own configuration is not modified.
     */
    public final Context createLocaleContext(Context context, Locale locale) {
        Configuration overrideConfiguration = new Configuration(context.getResources().getConfiguration());
        overrideConfiguration.setLocale(locale);
        return context.createConfigurationContext(overrideConfiguration);
    }

    @SuppressWarnings("deprecation")
    public final Context updateLocaleResources(Context context, Locale newLocale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = newLocale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Runs before onCreate, so AppUtil.locale is set before initApp and the views read any
        // strings.
        super.attachBaseContext(wrapLocale(newBase));
    }

    /**
     * Forces font scale 1 and makes scaledDensity equal density, so text ignores the user's system
     * font size. For example, with density 2.0 and a system font scale of 1.3, scaledDensity
     * becomes 2.0 instead of 2.6.
     */
    public final void applyFontScale(Configuration cfg) {
        cfg.fontScale = 1;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = cfg.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(cfg, metrics);
    }

    /**
     * Fills the static AppUtil and AppHelper state that the rest of the app reads. It must run
     * before GameHost.init in onCreate.
     */
    public final void initApp() {
        AppUtil.resources = getApplication().getResources();
        AppUtil.xorKey = AppUtil.resources.getString(R.string.app_url) + "";

        // Both tasks start here and finish later. Code that reads AppUtil.remoteText or
        // AppUtil.label soon after startup may still see the old values.
        new PreloadTask().execute();

        new AdIdTask(this).execute();

        AppUtil.debug = AppUtil.isDebuggable(this);

        FirebaseAnalytics.getInstance(this);
        AdManager.init(this);
        social.AdManager.init(this);

        AppUtil.decodeOptions = new android.graphics.BitmapFactory.Options();
        // inScaled false decodes bitmaps at their stored pixel size instead of scaling them for
        // the screen density.
        AppUtil.decodeOptions.inScaled = false;
        AppUtil.decodeOptions.inPurgeable = false;
        AppUtil.decodeOptions.inMutable = false;

        DisplayMetrics metrics = AppUtil.resources.getDisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int sh = AppHelper.getNavigationBarHeight(this);
        // The navigation bar height is added to the width because the bar is hidden in immersive
        // mode and its space is usable by the game.
        AppUtil.screenWidth = size.x  + sh;
        AppUtil.screenHeight = size.y;
        display.getMetrics(metrics);
        AppUtil.densityDpi = metrics.densityDpi;
        AppUtil.density = metrics.density;

        // Scale factors are relative to a 960 by 640 design size, the same size passed to
        // GameHost.init. For example, a width of 1794 plus a 126-pixel bar gives 1920/960 = 2.0,
        // and a height of 1080 gives 1080/640 = 1.6875.
        float scaleX = AppUtil.screenWidth / 960.0F;
        float scaleY = AppUtil.screenHeight / 640.0F;
        AppUtil.scaleX = scaleX;
        AppUtil.scaleY = scaleY;

        AppUtil.readVersionName(this);

        AppHelper.initAdmobIds(1);

        byte[] temp = new byte[] {};
        AppUtil.cipherKey = AppUtil.xorDecode(temp);

        temp = new byte[] {};
        AppUtil.cipherSalt = AppUtil.xorDecode(temp);

        String serial = Build.SERIAL;
        // When the serial is empty or "unknown", a hex hash of the build fingerprint is used in
        // its place.
        if("".equals(serial) || "unknown".equals(serial)) {
            serial = Build.FINGERPRINT;
            serial = ServerApi.hashHex(serial);
        }
        AppUtil.text = serial;
        AppUtil.networkKind = AppUtil.getNetworkType(this);


        AppUtil.deviceInfo = String.format(Locale.US,"", AppUtil.screenWidth, AppUtil.screenHeight, AppUtil.densityDpi,
                Build.BRAND, Build.BOARD, Build.DEVICE, Build.DISPLAY, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.VERSION.SDK_INT, AppUtil.networkKind, 0, 0);

        try {
            AppUtil.tag = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty ANDROID_ID falls back to the same serial-derived value.
        if("".equals(AppUtil.tag)) AppUtil.tag = serial;

        float[] proto = new float[]{3, 4, 6, 8, 12};
        // The low four bits hold the screen size class. Values outside 1 to 4, including undefined
        // 0, are treated as extra-large.
        int screenLayout = (AppUtil.resources.getConfiguration().screenLayout & 0x0f);
        if (screenLayout < 1 || screenLayout > 4) screenLayout = 4;
        // Each step is divided by 8. Normal size (2) gives 4 × 0.125 = 0.5, and extra-large (4)
        // gives 8 × 0.125 = 1.0.
        AppUtil.scale = proto[screenLayout - 1] * 0.125F;

        AppHelper.adShowLocation = 0xDF7FFFL;

        AppHelper.soundPool = AppUtil.createSoundPool(4);
        AppHelper.soundId = AppHelper.soundPool.load(this, R.raw.buttonclick, 1);

        try {
            SharedPreferences prefs = getSharedPreferences("Avector.iTWMJ", MODE_PRIVATE);
            String ident = prefs.getString("DID", "");
            // A stored ID replaces whatever AppUtil.label currently holds, so the last saved
            // advertising ID is available before AdIdTask finishes.
            if(ident != null && !ident.isEmpty()) AppUtil.label = ident;
            SharedPreferences.Editor pe = prefs.edit();
            ident = prefs.getString("UserKey", "");
            AppHelper.deviceFingerprint = ident;
            // Generate a random 60-character user key on first run
            if(ident != null && ident.isEmpty()) {
                // Draws 60 characters from a 62-character alphanumeric set using AppHelper.random,
                // and saves the result so later launches reuse it.
                StringBuilder sb = new StringBuilder();
                String characters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                for (int count = 0; count < 60; ++count) sb.append(characters.charAt(AppHelper.random.nextInt(characters.length())));
                ident = sb.toString();
                pe.putString("UserKey", ident);
                pe.apply();
                AppHelper.deviceFingerprint = ident;
            }

            // Mediation defaults to on when the preference is missing. The ad IDs are then set up
            // again for the chosen mode.
            AppHelper.admobMediation = prefs.getBoolean("AdmobMediation", true);
            AppHelper.initAdmobIds(AppHelper.admobMediation ? 2 : 1);
            ident = prefs.getString("NewAdmobBanner", "");
            // Each stored override is applied only when it is non-empty. It is read after
            // initAdmobIds, so it is the last write to its field.
            if(ident != null && !ident.isEmpty()) AppHelper.admobBanner = ident;
            ident = prefs.getString("NewAdmobSmart", "");
            if(ident != null && !ident.isEmpty()) AppHelper.admobSmart = ident;
            ident = prefs.getString("NewAdmobInterstitial", "");
            if(ident != null && !ident.isEmpty()) AppHelper.admobInterstitial = ident;
            ident = prefs.getString("NewAdmobReward", "");
            if(ident != null && !ident.isEmpty()) AppHelper.admobReward = ident;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Old preferences are migrated before they are loaded, so loadPreferences sees migrated
        // values.
        AppHelper.migrateOldPreferences(this);
        AppHelper.loadPreferences(this);

        AppHelper.initLanguage(this);

        // Runs after loadPreferences, so AppHelper.musicOn holds the stored setting.
        AppHelper.setMusicEnabled(this, AppHelper.musicOn);

        GoogleSignInHelper.init(this);

        ArrayList<String> log = AppHelper.buildDebugInfo(this);
        for(String entry : log) AppUtil.logDebug(entry);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MultiDex.install(this);
        // Font scale is forced before any view is created, so every text view is measured with the
        // fixed scale.
        applyFontScale(getResources().getConfiguration());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window= getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Starts in normal landscape. OrientationListener may later switch to reverse landscape.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        hideSystemUi();

        new OrientationListener(this).enable();

        // initApp runs before the handler and messenger exist, so nothing it starts can send
        // messages successfully until onCreate reaches the next lines.
        initApp();
        // Created on the main thread, so handleMessage runs on the UI thread.
        handler = new MessageHandler(this);
        messenger = new Messenger(handler);

        ViewGroup relativeLayout = new FrameLayout(this);
        setContentView(relativeLayout);

        // The 960 by 640 logical size matches the base used for AppUtil.scaleX and scaleY.
        GameHost.init(this, 960, 640);
        GameHost.setScale(AppUtil.density);
        GameHost.setRootView(relativeLayout);

        GLSurfaceView surfaceView = new GLSurfaceView(this);
        surfaceView.setEGLContextClientVersion(GameHost.getRendererCount());
        surfaceView.setRenderer(GameHost.getEngine());
        GameHost.attachSurface(surfaceView);
        // The FrameLayout draws later children on top, so GameHost's layout sits over the GL
        // surface.
        relativeLayout.addView(surfaceView);
        relativeLayout.addView(GameHost.getLayout());

        GameHost.setScene(new GameActivity());
    }



    @Override
    public void onDestroy() {
        // Removes any queued messages so none is sent to GameHost after the activity is destroyed.
        if(handler != null) handler.removeCallbacksAndMessages(null);
        GameHost.onPause();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While mediation ads are active, key events are not handled here; returning false passes
        // the key on for default handling.
        if(AppHelper.admobMediationOn) return false;
        if (GameHost.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music and sound effects are paused in separate try blocks, so a failure in one does not
        // stop the other.
        try {
            if(AppHelper.musicPlayer != null) AppHelper.musicPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(AppHelper.soundPool != null) AppHelper.soundPool.autoPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        GameHost.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppHelper.fullscreenAd != null) AppHelper.fullscreenAd.resume();
        if (AppHelper.textureAtlas != null) AppHelper.textureAtlas.resume();
        try {
            // Music and sound effects are restarted in separate try blocks, so a failure in one
            // does not stop the other.
            if(AppHelper.musicPlayer != null) AppHelper.musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(AppHelper.soundPool != null) AppHelper.soundPool.autoResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called again on resume because the bars can be visible when the activity comes back.
        hideSystemUi();

        GameHost.onStart();
    }

    @Override
    public void onStart() {
        GameHost.onStop();
        super.onStart();
    }

    @Override
    public void onStop() {
        GameHost.onDestroy();
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not forwarded while mediation ads are active.
        if(AppHelper.admobMediationOn) return false;

        final float x = event.getX();
        final float y = event.getY();
        // Throttle move events to one per 30 ms and drop unchanged positions
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            final long currentTime  = System.currentTimeMillis();
            // A move is dropped if it comes less than 30 ms after the last accepted move or does
            // not change position. For example, with the last accepted move at 1000 ms, a move at
            // 1020 ms is dropped and one at 1031 ms is accepted.
            if(currentTime - lastTouchTime < 30 || (x == lastX && y == lastY)) return false;
            else lastTouchTime  = currentTime;
        }

        // Reached for every non-move action and every accepted move, so down and up events always
        // update the reference position.
        lastX = x;
        lastY = y;
        return GameHost.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus returning after dialogs or other windows can bring the bars back, so they are
        // hidden again.
        if(hasFocus) hideSystemUi();
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the app's own locale so a system locale change does not override the language
        // chosen in the app.
        if (AppUtil.locale != null) {
            Locale.setDefault(AppUtil.locale);
            newConfig.setLocale(AppUtil.locale);
            createConfigurationContext(newConfig);
            newConfig.locale = AppUtil.locale;
            AppUtil.resources.updateConfiguration(newConfig, AppUtil.resources.getDisplayMetrics());
        }
        // The font scale is forced again, because the new configuration carries the system font
        // scale.
        applyFontScale(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings({"deprecation", "unused"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to all three receivers in turn, and each checks the request code
        // itself.
        GameHost.onActivityResult(requestCode, resultCode, data);
        social.AdManager.onActivityResult(requestCode, resultCode, data);
        GoogleSignInHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
