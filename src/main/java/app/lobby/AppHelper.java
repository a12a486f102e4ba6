/*
 * Holds the lobby's shared settings and helper routines as static members, so any code in the
 * process reads and writes the same values. loadPreferences fills the fields from the private
 * preference file "Avector.iTWMJ". initLanguage then applies the locale it picked, and
 * savePreferences writes most fields back, checking URLs and reselecting ad unit IDs as it goes.
 * The dialog builders share one pattern: inflate a layout, size the window from the screen, wire
 * the buttons, and report the outcome through Mj16App.sendMessage with 7001, the caller's code,
 * and 1, 0 or -1. Other helpers build the marquee strip and the ad web view, drive music and
 * sound, set a reminder alarm, rewrite stored records once, and send service messages on a
 * background task.
 */
package app.lobby;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;

import com.ralvenex.itw.itwmj16.Mj16App;
import com.ralvenex.itw.itwmj16.Mj16Notification;
import com.ralvenex.itw.itwmj16.R;
import com.google.android.gms.ads.AdSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import ads.AdManager;
import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.DelayAction;
import animation.RepeatAction;
import animation.SequenceAction;
import app.ads.AdSizeHolder;
import app.net.Connection;
import app.net.ConnectionThread;
import app.core.AppUtil;
import app.core.ImmersiveDialog;
import app.core.IndexedBitmapLoader;
import app.core.MarqueeFlipper;
import app.core.TextureAtlas;
import app.gfx.SceneNode;
import app.gfx.SpriteGroup;
import app.net.ServerApi;
import app.net.UserInfoHandler;

public abstract class AppHelper {
    /**
     * Single shared generator used to pick notification texts, role IDs, music tracks and particle
     * placement.
     */
    public static final Random     random     = new Random();
    public static final List<String> initLanguage = new LinkedList<String>();
    /**
     * Marquee HTML strings; the monitor of this list guards loading, saving and building the
     * marquee view. After loadPreferences its last entry is the default marquee text, which
     * savePreferences takes out before writing and puts back afterwards.
     */
    public static final List       marquees   = new ArrayList();
    public static String           tempTextA  = "";
    public static String           tempTextB  = "";
    public static String           tempTextC  = "";
    public static int              tempNumberA= 0;
    public static String           nickname   = "";
    public static int              tempNumberB= 1;
    public static int              tempNumberC= 0;
    public static byte             tempByteA  = (byte)-1;
    public static String           tempTextI  = "";
    /**
     * A positive value pushes the ad web view 72 design units lower in createAdWebView and is sent
     * as userid by buildRequestUrl.
     */
    public static long             userId     = 0;
    public static int              tempNumberD= 0;
    public static String           channelTag = "";
    public static boolean          tempFlagA  = false;
    /**
     * Bit set read by isFlagSet, where flag n tests the bit 1 << n.
     */
    public static long             featureMask= 0;

    public static List             tempListR  = new LinkedList();
    public static List             tempListS  = new ArrayList();
    public static List             tempListT  = new ArrayList();
    public static List             tempListU  = new ArrayList();

    public static boolean          tempFlagB  = false;
    public static boolean          tempFlagC  = false;

    public static boolean          tempFlagD  = false;

    public static boolean          tempFlagE  = false;
    public static boolean          tempFlagF  = false;

    public static int              sayTextLimit = 50;
    public static int              sayTextDelay = 25;
    public static int              retryCounter = 0;
    public static long             tempTimeB  = 0;
    public static long             endTime    = 0;
    public static byte             tempByteB  = 0;
    public static String           deviceCode = "";
    public static String           localeName = "";
    public static byte             tempByteC  = 0;
    public static boolean          tempFlagG  = false;
    public static byte             priorityCode=0;

    public static boolean          tempFlagL  = false;
    public static boolean          offlineMode  = false;

    public static byte             tempCodeA  = 0;
    public static boolean          facebookEnabled = true;
    public static boolean          tempFlagH  = true;
    public static boolean          blockSingle= false;
    /**
     * Seconds from scheduling until the reminder alarm fires; scheduleNotification multiplies by
     * 1000, so the default 1440 means 24 minutes. Debug builds overwrite it with 5 for the rest of
     * the process.
     */
    public static int              notificationDelay = 1440;
    /**
     * Loaded from KeepAliveClientInterval and KeepAliveClientTry; the try count is stored as an
     * int but narrowed to a byte on load, so a stored 200 comes back as -56.
     */
    public static int              keepAliveInterval =5000;
    public static byte             keepAliveTries =  5;
    public static int              marqueeIntervalSec = 5;
    public static int              sayTextTimeSec = 30;
    /**
     * Say texts are loaded from SayText_1 to SayText_n and saved back in the same numbering.
     * notificationTexts must hold at least one entry or scheduleNotification does nothing.
     */
    public static List             sayTexts          = new ArrayList();
    public static List             notificationTexts = new ArrayList();
    public static List             pendingEntries    = new ArrayList();
    public static List<ServerInfo> serverList        = new ArrayList<ServerInfo>();
    public static String           webUrl     = "";
    public static String           enumUrl1   = "";
    public static String           enumUrl2   = "";
    public static String           enumUrl3   = "";

    public static String           welcomeBanner = "";
    /**
     * Bit field loaded from and saved under adShowLocation; the nickname dialog's special inputs
     * can clear it completely or clear only bit 0x10000.
     */
    public static long             adShowLocation = 14647295L;
    public static byte             adInterstitialFrequency = 2;
    public static byte             adInterstitialBonus     = 4;
    public static boolean          admobMediation          = true;
    public static String           tempTextD  = "";
    public static boolean          tempFlagI  = true;
    public static int              tempNumberE= 0;
    public static boolean          tempFlagJ  = false;
    public static String           tempTextH  = "";
    public static String           recordSerial   = "";
    public static boolean          forceNetwork = false;
    public static int              fillRewardPoints = 0;
    public static int              fillRewardCode = 0;
    public static byte             fillRewardAdBonus  = 0;
    public static long             tempTimeA  = 0;
    /**
     * musicOn starts as true here, but loadPreferences uses false when Music is absent, and
     * setMusicEnabled keeps it in step with the player.
     */
    public static boolean          soundOn    = true;
    public static boolean          musicOn    = true;

    /**
     * Live ad unit IDs, written by initAdmobIds and used by showBannerAd. savePreferences
     * overrides each one with its newAdmob counterpart when that counterpart is non-empty.
     */
    public static String           admobBanner = "";
    public static String           admobInterstitial = "";
    public static String           admobSmart        = "";
    public static String           admobReward       = "";
    public static String           tempTextE  = "";
    public static String           tempTextF  = "";
    public static String           tempTextG  = "";
    public static int              tempNumberH= 0;
    public static int              tempNumberI= 0;

    /**
     * The nickname dialog checks its special inputs only when this is at least 32.
     */
    public static byte             nicknameCheckLevel = 0;
    public static String           deviceFingerprint  = "";
    public static boolean          tempFlagK  = true;
    public static boolean          admobMediationOn  = true;
    public static boolean          usingFbCache = false;
    public static boolean          usingGgCache = false;
    public static boolean          usingSmartBanner = true;
    /**
     * An empty override means none: savePreferences then removes the matching NewAdmob key instead
     * of storing it.
     */
    public static String           newAdmobSmart = "";
    public static String           newAdmobBanner = "";
    public static String           newAdmobInterstitial = "";
    public static String           newAdmobReward = "";

    public static int              tempNumberJ = 200;
    public static int              tempNumberK = 1500;
    /**
     * Upper bound for role and avatar IDs, loaded from MaxRoleID and capped at 11; randomRoleId
     * passes it to nextInt, so it has to stay positive.
     */
    public static int              maxRoleId   = 10;
    public static boolean          tempFlagN  = false;

    public static TextureAtlas     fullscreenAd  = null;
    /**
     * Must hold a particle.png region before createParticleEffect runs.
     */
    public static TextureAtlas     textureAtlas = null;
    /**
     * sendPacket sends through messageListener only when resultListener is also set.
     */
    public static ConnectionThread messageListener = null;
    public static Connection       resultListener  = null;
    public static IndexedBitmapLoader adSlotA = null;
    public static IndexedBitmapLoader adSlotB = null;
    public static String[]         tempTexts = null;

    public static MarqueeFlipper   marqueeFlipper    = null;
    public static WebView          webView          = null;
    /**
     * A soundId above 0 is taken to mean soundPool holds a loaded sample. A musicTrack of -1 means
     * no track has been chosen, so the first enabling call picks one at random.
     */
    public static SoundPool        soundPool        = null;
    public static MediaPlayer      musicPlayer      = null;
    public static int              soundId          = 0;
    public static int              musicTrack       = -1;
    /**
     * Time in milliseconds of the last accepted service message; showServiceDialog refuses to open
     * within 120000 ms of it.
     */
    public static long             lastServiceRequest = 0;

    public static String           account    = "";
    public static String           password   = "";
    public static int              loginType  = 0;
    /**
     * Several fields here share names with methods, such as setMusicEnabled, buildRequestUrl,
     * showAlert and showMessageDialog. Java keeps fields and methods in separate namespaces, so
     * each use refers to one or the other by its form.
     */
    public static String           setMusicEnabled = "";
    public static String           accessToken = "";
    public static String           balance    = "";
    public static byte             migrateOldPreferences = 0;
    public static int              createAdWebView = 0;
    public static boolean          buildRequestUrl = false;
    public static long             pendingCacheClear = 0;
    public static String           pendingText = "";
    public static String           pendingTextAlt = "";
    public static long             updatedAt  = 0;
    public static int              level      = 0;
    public static long             goldAmount = 0;
    public static String           selectedServerName = "";
    public static String           selectedServerHost = "";
    public static int              selectedServerPort = 0;
    public static int              selectedServerId = 0;
    public static final List<Session> sessions = new ArrayList<Session>();
    public static final List<GridCell> showPasswordDialog = new ArrayList<GridCell>();
    public static final List<Integer> showAlert = new ArrayList<Integer>();
    public static boolean          createParticleEffect = false;
    public static boolean          showNicknameDialog = false;
    public static boolean          showMessage = false;
    public static boolean          showMessageDialog = false;
    public static boolean          rateApp    = false;
    public static long             showToast  = 0;
    public static byte             isFlagSet  = 0;
    public static byte             getNavigationBarHeight = 0;
    public static boolean          isMaster   = false;
    public static int              mySeatId   = 0;
    public static boolean          freeExit   = false;
    public static int              minRounds  = 0;
    public static boolean          needsPoints = false;
    public static boolean          abortGame  = false;
    public static boolean          allowHighSlots = false;
    public static long             aiThinkDelay = 0;
    public static long             aiActionDelay = 0;

    /**
     * Sends one customer-service message off the UI thread. The activity is held only through a
     * weak reference, so a pending request does not keep a closed screen alive, and the reply
     * dialog is skipped once the activity is gone.
     */
    public static class ServiceTask extends AsyncTask<Void, Void, UserInfoHandler> {
        public final WeakReference activityRef;
        public final int roleId;
        public final String contact;
        public final String message;

        /**
         * roleId carries the service type spinner position chosen in showServiceDialog.
         */
        public ServiceTask(Activity activity, int roleId, String contact, String message) {
            activityRef = new WeakReference( activity );
            this.roleId = roleId;
            this.contact= contact;
            this.message= message;
        }

        @Override
        public UserInfoHandler doInBackground(Void... nothing) {
            // Any exception from the request leaves result null, which onPostExecute treats as no
            // reply.
            UserInfoHandler result = null;
            try {
                result = ServerApi.sendMessage(roleId, contact, message);
            } catch( Exception e ) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(UserInfoHandler result) {
            // A null result, or any result code other than "100", ends silently without moving the
            // cooldown timestamp, so the user can try again at once.
            if( result == null ) {
                return;
            }
            if( !result.resultCode.equals("100") ) {
                return;
            }
            // Only a successful send starts the 120000 ms cooldown that showServiceDialog checks.
            updateLastServiceRequest(System.currentTimeMillis());
            // An empty server message falls back to the stock service-result text.
            final String mesg = ( result.message.isEmpty() ? AppUtil.resources.getString(R.string.txt_serviceresult) : result.message );
            final Activity activity = (Activity)activityRef.get();
            if( activity != null ) {
                // onPostExecute already runs on the main thread, so runOnUiThread runs the dialog
                // straight away instead of posting it.
                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showMessageDialog( activity, AppUtil.resources.getString(R.string.app_name), mesg, false, false, 0 );
                    }
                });
            }
        }
    }

    /**
     * Tests bit flag of featureMask. For example, featureMask 5 (binary 101) gives true for flags
     * 0 and 2 and false for flag 1, because 5 & 2 is 0.
     */
    public static boolean isFlagSet( int flag ) {
        return (( featureMask & ( 1 << flag ) ) > 0 );
    }

    /**
     * A message is dropped without notice unless both listeners are set.
     */
    public static void sendPacket( String message ) {
        if( resultListener == null ) {
            return;
        }
        if( messageListener != null ) {
            messageListener.send( message );
        }
    }

    /**
     * Returns its argument, so a caller can store the time and use it in one expression.
     */
    public static long updateLastServiceRequest( long value ) {
        lastServiceRequest = value;
        return value;
    }

    /**
     * Returns the navigation bar height in pixels from the system dimension resource. It returns 0
     * when the device reports a permanent menu key or the resource does not exist.
     */
    public static int getNavigationBarHeight(Activity activity) {
        // check if the phone uses hardware button
        if( !ViewConfiguration.get( activity ).hasPermanentMenuKey() ) {
            // check if the resources provides navigation_bar_height
            int resourceId = AppUtil.resources.getIdentifier( "navigation_bar_height", "dimen", "android" );
            if( resourceId > 0 ) {
                return AppUtil.resources.getDimensionPixelSize( resourceId );
            }
        }
        return 0;
    }

    /**
     * Sets a one-time wake-up alarm that later broadcasts to Mj16Notification with a randomly
     * chosen text. Nothing happens when notificationTexts is empty, and every failure is only
     * logged.
     */
    public static void scheduleNotification( Activity activity ) {
        if( notificationTexts.isEmpty() ) { return; }
        try {
            AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Activity.ALARM_SERVICE);
            if( alarmManager != null ) {
                if( AppUtil.debug ) {
                    notificationDelay = 5;
                }
                // The random index runs from 0 to size-1, so every entry can be chosen.
                String mesg = (String)notificationTexts.get( random.nextInt( notificationTexts.size() ) );
                Intent intent = new Intent( activity, Mj16Notification.class );
                intent.putExtra( "notificationtext", mesg );
                intent.putExtra( "notificationtype", false );

                PendingIntent pendingIntent;
                // Request code 100 and the same target class make every call address the same
                // PendingIntent, which lets cancel below remove an alarm set by an earlier call.
                // Android 12 and later require a mutability flag, hence FLAG_IMMUTABLE on newer
                // releases.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                    pendingIntent = PendingIntent.getBroadcast( activity, 100, intent, PendingIntent.FLAG_IMMUTABLE );
                } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    pendingIntent = PendingIntent.getBroadcast( activity, 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT );
                } else {
                    pendingIntent = PendingIntent.getBroadcast( activity, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT );
                }
                // Notification channels exist only from Android 8. The notification string serves
                // as both channel ID and name, and creating an existing channel again only updates
                // it.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                    NotificationManager notMgr = (NotificationManager)activity.getSystemService( Activity.NOTIFICATION_SERVICE );
                    String name = activity.getString( R.string.app_notification );
                    NotificationChannel channel = new NotificationChannel( name, name, NotificationManager.IMPORTANCE_MIN );
                    channel.setDescription( mesg );
                    notMgr.createNotificationChannel(channel);
                }
                // Cancelling first replaces any pending reminder, so exiting twice still leaves
                // one alarm.
                alarmManager.cancel( pendingIntent );
                // Example: the default 1440 seconds puts the alarm 1440000 ms after now; with the
                // debug value it is 5000 ms.
                alarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (notificationDelay*1000L), pendingIntent );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the four ad unit IDs: 0 clears them all, 2 loads the mediation set decoded by
     * AppUtil.xorDecode, and any other value loads the normal set. The chosen values are logged
     * afterwards. savePreferences calls this with 2 or 1 and may then replace single IDs with
     * overrides.
     */
    public static void initAdmobIds( int id ) {
        switch( id ) {
            case 0:
                admobBanner = "";
                admobSmart = "";
                admobInterstitial = "";
                admobReward = "";
                Log.i( "Admob", "Admob with Beta" );
                break;
            case 2:
                admobBanner = AppUtil.xorDecode(new byte[] {});
                admobInterstitial = AppUtil.xorDecode(new byte[] {});
                admobSmart = AppUtil.xorDecode(new byte[] {});
                admobReward = AppUtil.xorDecode(new byte[] {});
                Log.i( "Admob", "Admob with Mediation" );
                break;
            default:
                admobBanner = AppUtil.xorDecode(new byte[] {});
                admobInterstitial = AppUtil.xorDecode(new byte[] {});
                admobSmart = AppUtil.xorDecode(new byte[] {});
                admobReward = AppUtil.xorDecode(new byte[] {});
                Log.i( "Admob", "Admob with Normal" );
                break;
        }
        Log.i( "Admob", "Admob Banner       : " + admobBanner );
        Log.i( "Admob", "Admob Interstitial : " + admobInterstitial );
        Log.i( "Admob", "Admob Smart        : " + admobSmart );
        Log.i( "Admob", "Admob Reward       : " + admobReward );
    }

    /**
     * Chooses the UI language index in AppUtil.networkType and applies its locale to the shared
     * Resources. Detection from the device locale runs only when the index is not already 0, 1 or
     * 2, for example after loadPreferences finds no Language entry and sets -1.
     */
    public static void initLanguage( Activity activity ) {
        if( AppUtil.networkType != 0 && AppUtil.networkType != 1 && AppUtil.networkType != 2 ) {
            // The locale string is lowercased with Locale.US, so the checks below do not depend on
            // the current default locale.
            String name = AppUtil.resources.getConfiguration().locale.toString();
            if( !"".equals( name ) ) {
                name = name.toLowerCase( Locale.US );
                // Each branch assigns 0, 1 or 2; an unmatched locale name falls back to 2, and so
                // does an empty one.
                if( name.contains( "" ) ) {
                    AppUtil.networkType = 0;
                } else if( name.contains( "" ) ) {
                    AppUtil.networkType = 1;
                }else if( name.contains( "" ) ) {
                    AppUtil.networkType = 2;
                } else {
                    AppUtil.networkType = 2;
                }
            } else {
                AppUtil.networkType = 2;
            }
            try {
                // The detected index is stored under Language, so the next loadPreferences
                // restores it without detecting again.
                SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt( "Language", AppUtil.networkType );
                editor.apply();
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
        // A copy of the current configuration is edited, so the live one changes only through
        // updateConfiguration below.
        Configuration cfg = new Configuration( AppUtil.resources.getConfiguration() );
        // Index 0 maps to Locale.TAIWAN, 1 to Locale.CHINA, and every other value, 2 included, to
        // Locale.ENGLISH.
        switch( AppUtil.networkType ) {
            case 0:
                cfg.locale = AppUtil.locale = Locale.TAIWAN;
                break;
            case 1:
                cfg.locale = AppUtil.locale = Locale.CHINA;
                break;
            default:
                cfg.locale = AppUtil.locale = Locale.ENGLISH;
                break;
        }
        // The JVM default locale changes too, so later String.format calls without an explicit
        // Locale follow the chosen language.
        Locale.setDefault( AppUtil.locale );
        cfg.setLocale( AppUtil.locale );
        activity.createConfigurationContext( cfg );
        // Updating the shared Resources makes later getString calls through AppUtil.resources
        // return text in the chosen language.
        AppUtil.resources.updateConfiguration( cfg, AppUtil.resources.getDisplayMetrics() );
    }

    /**
     * Maps a role ID to an avatar index in 1..maxRoleId. 0 stays 0, and 999 or any value from
     * 0xFF01 upward returns 999.
     */
    public static int toAvatarId( int roleid ) {
        if( roleid == 0 ) {
            return 0;
        }
        if( roleid == 999 || roleid >= 0xFF01 ) {
            return 999;
        }
        // A negative ID is replaced by a random valid role.
        if( roleid < 0 ) {
            roleid = randomRoleId();
        }
        // Out-of-range IDs wrap around. With maxRoleId 10, role 23 becomes 23 % 10 + 1 = 4, role
        // 11 becomes 2, and role 10 stays 10.
        if( roleid < 1 || roleid > maxRoleId ) {
            roleid = (roleid%maxRoleId) + 1;
        }
        if( roleid == 0 ) {
            roleid = randomRoleId();
        }
        return roleid;
    }

    public static void clearBanner( FrameLayout adView ) {
        AdManager.postDestroyBanner( adView );
    }

    /**
     * Uses whatever admobBanner holds at call time, so the ID is only set after initAdmobIds or
     * savePreferences has run.
     */
    public static void showBannerAd( Activity activity, FrameLayout adView ) {
        AdManager.loadBannerAd( activity, adView, AppHelper.admobBanner );
    }

    /**
     * Builds a fading marquee flipper at a scaled position near the top, with one single-line
     * TextView per marquees entry. Each entry is rendered as HTML with clickable links. The
     * returned view carries FrameLayout params, so it belongs in a FrameLayout.
     */
    public static MarqueeFlipper createMarqueeView( Activity activity ) {
        // Position and size are design units scaled by AppUtil.scaleX and scaleY. With scaleX 2.0
        // the strip starts 512 px from the left and is 1270 px wide.
        int x=(int)( 256.0f*AppUtil.scaleX);
        int y=(int)( 22.0f*AppUtil.scaleY);
        int w=(int)(635.0f*AppUtil.scaleX);
        int h=(int)(39.0f*AppUtil.scaleY);
        MarqueeFlipper flipper = new MarqueeFlipper( activity );
        flipper.setInAnimation( AnimationUtils.loadAnimation( activity, android.R.anim.fade_in ));
        flipper.setOutAnimation( AnimationUtils.loadAnimation( activity, android.R.anim.fade_out ));
        flipper.setClickable( true );
        flipper.setFlipInterval( 3000 );
        flipper.setVisibility( View.VISIBLE );
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( w, h );
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        flipper.setLayoutParams( layoutParams );
        // Flipping starts before any children are added; when marquees is empty, the flipper
        // simply has nothing to show.
        flipper.startFlipping();
        // Holding the marquees monitor keeps loadPreferences and savePreferences from changing the
        // list while it is iterated here.
        synchronized( marquees ) {
            Iterator mesgQueue = marquees.iterator();
            while( mesgQueue.hasNext() ) {
                final String mesg = (String)mesgQueue.next();
                TextView textView = new TextView( activity );
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams( w, h );
                layoutParams2.gravity = Gravity.CENTER;
                textView.setGravity( Gravity.CENTER );
                // Html.fromHtml with a mode flag exists from Android 7; older releases use the
                // single-argument form.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    textView.setText( Html.fromHtml( mesg, Html.FROM_HTML_MODE_LEGACY ));
                } else {
                    textView.setText( Html.fromHtml( mesg ));
                }
                // The fitting loop below replaces this size.
                textView.setTextSize( 24.0f*AppUtil.scale );
                textView.setMovementMethod( LinkMovementMethod.getInstance());
                textView.setLines( 1 );
                textView.setVisibility( View.VISIBLE );
                // shrink the font until the text fits
                float fontSize = 32.0f;
                // Each pass applies the size, measures it, then lowers it by 0.5, so the last
                // applied size is the one kept. Text that fits at once stays at 32. Text still too
                // wide ends at 20, because the loop stops once the next size would fall below 20.
                // measure(0, 0) measures without limits and gives the full one-line width.
                do {
                    textView.setTextSize( fontSize*AppUtil.scale );
                    textView.measure( 0, 0 );
                    fontSize-= 0.5f;
                } while( ( fontSize >= 20 ) && ( textView.getMeasuredWidth() > w ));
                flipper.addView( textView, layoutParams2 );
            }
        }
        return flipper;
    }

    /**
     * Builds a transparent, JavaScript-enabled WebView that fills the width between a top offset
     * and a bottom strip reserved for a banner. The banner height in pixels is reported through
     * sizeHolder. The view comes back unattached and without a URL; webClient handles its page
     * events.
     */
    public static WebView createAdWebView( Activity activity, AppWebViewClient webClient, AdSizeHolder sizeHolder ) {
        // screen size
        int availableWidth = (int)(AppUtil.screenWidth/AppUtil.density);
        // subtract
        availableWidth = availableWidth-(int)(AppUtil.scaleX*160*AppUtil.density);
        // determine ad size
        AdSize adSize = AdSize.BANNER;
        // The largest standard ad size that fits the width is chosen: above 728 gives LEADERBOARD,
        // above 468 gives FULL_BANNER, else BANNER. Example: screenWidth 2400, density 2.0 and
        // scaleX 2.5 give 1200 - 800 = 400, so BANNER.
        if( availableWidth > 728 ) {
            adSize = AdSize.LEADERBOARD;
        } else if( availableWidth > 468 ) {
            adSize = AdSize.FULL_BANNER;
        }
        // The reserved height is at least 80 scaled design units. With scaleY 2.5 and density 2.0
        // that minimum is 100 dp, so a 50 dp BANNER is raised to 100 and sizeHolder gets 200 px.
        int logicHeight = adSize.getHeight();
        if( logicHeight < 80.0f*AppUtil.scaleY/AppUtil.density ) {
            logicHeight = (int)( 80.0f*AppUtil.scaleY/AppUtil.density);
        }
        sizeHolder.value = (int)(logicHeight * AppUtil.density );
        // The top offset is 86 design units, or 158 when userId is positive. Continuing the
        // example with a user and screenHeight 1080, y is 395 and the height is 1080 - 395 - 210 =
        // 475 px.
        int height = ( 86 + ( userId > 0 ? 72 : 0 ));
        int y = (int)(height*AppUtil.scaleY);
        height = AppUtil.screenHeight - y - (int)((logicHeight+5)*AppUtil.density );
        // create a view
        WebView webView = new WebView( activity );
        // Color 0 is fully transparent, so the screen behind shows through empty parts of the
        // page.
        webView.setBackgroundColor( 0 );
        webView.setScrollBarStyle( View.SCROLLBARS_OUTSIDE_OVERLAY );
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom( false );
        settings.setUseWideViewPort( true );
        settings.setLoadWithOverviewMode( true );
        settings.setJavaScriptEnabled( true );
        settings.setDomStorageEnabled( true );
        // Compatibility mode lets an HTTPS page load some HTTP sub-resources, such as images.
        settings.setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
        webView.setInitialScale((int)webView.getScale());
        webView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
        webView.setWebViewClient( webClient );
        webView.setWebChromeClient( new WebChromeClient());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, height );
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.topMargin = y;
        webView.setLayoutParams( layoutParams );

        return webView;
    }

    // exit the application
    public static void exitApp( Activity activity ) {
        // The reminder alarm is set before the process ends, so it fires after exit.
        scheduleNotification( activity );
        try {
            // Each media object is released in its own try, so a failure with the music player
            // does not stop the sound pool from being released.
            if( AppHelper.musicPlayer != null ) {
                AppHelper.musicPlayer.stop();
                AppHelper.musicPlayer.release();
                AppHelper.musicPlayer = null;
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        try {
            if( AppHelper.soundPool != null ) {
                AppHelper.soundPool.release();
                AppHelper.soundPool = null;
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        activity.setResult( Activity.RESULT_OK );
        activity.finish();
        // System.exit ends the process right after finish, so lifecycle callbacks that would
        // follow finish may not run. Every static field here starts fresh on the next launch.
        System.exit(0);
    }

    /**
     * Returns a value in 1..maxRoleId inclusive; nextInt throws when maxRoleId is not positive.
     */
    public static int randomRoleId() {
        return random.nextInt( maxRoleId )+1;
    }

    /**
     * One-time rewrite of the preference file, guarded by the RecordImmigrant flag. Saved
     * passwords go through AppUtil.encrypt, record counters are decoded with decodeLong and stored
     * again with encryptLong, a fixed set of keys is kept as is, and every other key is deleted.
     */
    public static void migrateOldPreferences( Activity activity ) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
            // skip if the records were already migrated
            if( prefs.getBoolean( "RecordImmigrant", false )) {
                return;
            }
            // All edits go to one editor that is applied at the end, so reads inside the loop
            // still see the values as they were.
            SharedPreferences.Editor editor = prefs.edit();

            // Removals are only queued on the editor, so iterating this key set is not disturbed
            // while the loop runs.
            Set keys = prefs.getAll().keySet();
            for( Iterator keyQueue = keys.iterator(); keyQueue.hasNext(); ) {
                String key = (String)keyQueue.next();
                // Savepwd_1 to Savepwd_5 hold strings that are re-encoded with AppUtil.encrypt.
                if( "Savepwd_1".equals( key )) {
                    editor.putString( key, AppUtil.encrypt( prefs.getString( key, "" )));
                    AppUtil.logDebug( "Immigrant save string >> " + key );
                } else if( "Savepwd_2".equals( key )) {
                    editor.putString( key, AppUtil.encrypt( prefs.getString( key, "" )));
                    AppUtil.logDebug( "Immigrant save string >> " + key );
                } else if( "Savepwd_3".equals( key )) {
                    editor.putString( key, AppUtil.encrypt( prefs.getString( key, "" )));
                    AppUtil.logDebug( "Immigrant save string >> " + key );
                } else if( "Savepwd_4".equals( key )) {
                    editor.putString( key, AppUtil.encrypt( prefs.getString( key, "" )));
                    AppUtil.logDebug( "Immigrant save string >> " + key );
                } else if( "Savepwd_5".equals( key )) {
                    editor.putString( key, AppUtil.encrypt( prefs.getString( key, "" )));
                    AppUtil.logDebug( "Immigrant save string >> " + key );
                } else if( "Savepwd".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "SingleRecord_Last".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "SingleRecord_Update".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "SingleRecord_Nickname".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "FBAccount".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "UseAccount".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "UserKey".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "Saveacc_1".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "Saveacc_2".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "Saveacc_3".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "Saveacc_4".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "Saveacc_5".equals( key )) {
                    // do nothing
                    AppUtil.logDebug( "Immigrant do nothing >> " + key );
                } else if( "SingleRecord_Point".equals( key )) {
                    // Counter and point keys are decoded to a long and stored again through
                    // encryptLong.
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_Round".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_Zhimo".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_Login".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_Hu".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_Lose".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_Gun".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_WinTai".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_LoseTai".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_WinPoint".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_LosePoint".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_Game".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "SingleRecord_Time".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "Single_RolePoint1".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "Single_RolePoint2".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "Single_RolePoint3".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "Single_RolePoint4".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "Single_RolePoint5".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "Single_RolePoint6".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "Single_RolePoint7".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "Single_RolePoint8".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "Single_RolePoint9".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else if( "Single_RolePoint10".equals( key )) {
                    editor.putString( key, AppUtil.encryptLong( AppUtil.decodeLong( prefs.getString( key, "" ))));
                    AppUtil.logDebug( "Immigrant save long >> " + key );
                } else {
                    // Any key not named above is removed, including keys this class writes
                    // elsewhere such as Language, Music, Sound, RecordKey and ServiceContact.
                    // Values stored under those keys when this runs are therefore lost.
                    editor.remove( key );
                    AppUtil.logDebug( "Immigrant Remove >> " + key );
                }
            }
            // The marker is written in the same batch, so the rewrite and its flag are applied
            // together.
            editor.putBoolean( "RecordImmigrant", true );
            editor.apply();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one formatted line per device or build property: screen size with navigation bar
     * height, density, scale factors, several AppUtil fields, the build fingerprint and
     * deviceFingerprint. Locale.US keeps decimal separators fixed. The nickname dialog joins these
     * lines and shows them in a web dialog.
     */
    public static ArrayList buildDebugInfo( Activity activity ) {
        ArrayList list = new ArrayList();
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), AppUtil.screenWidth, AppUtil.screenHeight, getNavigationBarHeight( activity )));
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), AppUtil.densityDpi, AppUtil.density ));
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), AppUtil.scaleX, AppUtil.scaleY, AppUtil.scale ));
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), AppUtil.text ));
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), AppUtil.tag ));
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), AppUtil.label ));
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), Build.FINGERPRINT ));
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), AppUtil.remoteText ));
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), AppUtil.networkKind ));
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), deviceFingerprint ));
        list.add( String.format( Locale.US, AppUtil.xorDecode(new byte[]{}), AppUtil.deviceInfo ));
        return list;
    }

    /**
     * Fills the static settings from the private preference file. The URLs start from a decoded
     * default, so a missing or empty stored URL keeps it. Marquees and say texts are appended to
     * whatever the lists already hold.
     */
    public static void loadPreferences( Activity activity ) {
        String defaultUrl = AppUtil.xorDecode(new byte[]{});
        enumUrl1 = defaultUrl;
        enumUrl2 = defaultUrl;
        enumUrl3 = defaultUrl;
        webUrl = defaultUrl;
        try {
            SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
            // A pending LanguageChange left by showLanguageDialog takes priority over Language and
            // is moved into it, then removed so it applies once. Without either key, networkType
            // becomes -1, which makes initLanguage detect the language from the device locale.
            int languageChange = prefs.getInt( "LanguageChange", -1 );
            if( languageChange > -1 ) {
                SharedPreferences.Editor editor = prefs.edit();
                AppUtil.networkType = languageChange;
                editor.remove( "LanguageChange" );
                editor.putInt("Language", languageChange );
                editor.apply();
            } else {
                AppUtil.networkType = prefs.getInt("Language", -1);
            }
            String url = prefs.getString( "EnumURL1", "" );
            if( !"".equals( url )) enumUrl1 = url;
            url = prefs.getString( "EnumURL2", "" );
            if( !"".equals( url )) enumUrl2 = url;
            url = prefs.getString( "WebURL", "" );
            if( !"".equals( url )) webUrl = url;

            // lock this process to prevent conflict
            synchronized( marquees ) {
                // Marquees are stored as Marquee_1 to Marquee_n, with the count under
                // MarqueeCount. The default marquee text is always appended last, and
                // savePreferences relies on that when it strips the text before saving.
                int count = prefs.getInt( "MarqueeCount", 0 );
                for( int i=0; i<count; i++ ) {
                    String mesg = prefs.getString( String.format( Locale.US, "Marquee_%d", (i+1)), "" );
                    if( mesg != null ) {
                        if( !"".endsWith( mesg )) {
                            marquees.add( mesg );
                        }
                    }
                }
                marquees.add( AppUtil.resources.getString( R.string.txt_defaultmarquee ));
            }
            marqueeIntervalSec = prefs.getInt( "MarqueeInterval", 5 );
            // load displayed texts
            int count = prefs.getInt( "SayTextCount", 0 );
            for( int i=0; i<count; i++ ) {
                String sayText = prefs.getString( String.format( Locale.US, "SayText_%d", (i+1) ), "" );
                if( sayText != null ) {
                    if( !"".endsWith( sayText )) {
                        sayTexts.add( sayText );
                    }
                }
            }
            sayTextTimeSec = prefs.getInt( "SayTextTime", 30 );
            blockSingle = prefs.getBoolean( "BlockSingle", false );
            facebookEnabled = prefs.getBoolean( "Facebook", true );
            keepAliveInterval = prefs.getInt( "KeepAliveClientInterval", 5000 );
            // The byte casts narrow stored ints, so a stored 300 becomes 44.
            keepAliveTries = (byte)prefs.getInt( "KeepAliveClientTry", 5 );
            forceNetwork = prefs.getBoolean( "ForceNetwork", false );
            adInterstitialFrequency = (byte)prefs.getInt( "adInterstitialFrequency", 2 );
            adInterstitialBonus     = (byte)prefs.getInt( "adInterstitialBonus", 4 );
            welcomeBanner = prefs.getString( "adWelcomeBanner", "" );
            adShowLocation = prefs.getLong( "adShowLocation", 14647295L );
            soundOn   = prefs.getBoolean( "Sound", true );
            // Music defaults to off when no value has been saved.
            musicOn   = prefs.getBoolean( "Music", false );
            usingFbCache = prefs.getBoolean( "UsingFBCache", false );
            usingGgCache = prefs.getBoolean( "UsingGGCache", false );
            usingSmartBanner = prefs.getBoolean( "UsingSmartBanner", true );
            maxRoleId = prefs.getInt( "MaxRoleID", 10 );
            // MaxRoleID is capped at 11; smaller values are taken as stored.
            if( maxRoleId > 11 ) maxRoleId = 11;
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW; when no app does, the exception is only
     * logged.
     */
    public static void openUrl( Activity activity, String url ) {
        Uri uri = Uri.parse( url );
        Intent intent = new Intent( "android.intent.action.VIEW", uri );
        try {
            activity.startActivity( intent );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the single loaded sample at full volume, priority 1, with no loop and normal rate.
     */
    public static void playSound() {
        if( soundOn ) {
            if( soundId > 0 ) {
                soundPool.play( soundId, 1.0f, 1.0f, 1, 0, 1.0f );
            }
        }
    }

    /**
     * Stores the Music choice, then starts or stops background music. Enabling while a track is
     * playing returns early; otherwise the old player is released and the next of five tracks
     * starts. Each finished track calls this method again to chain into the next one. Any failure
     * turns music off both in memory and in preferences.
     */
    public static void setMusicEnabled( final Activity activity, boolean enabled ) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean( "Music", enabled );
            editor.apply();
        } catch( Exception e ) {
            e.printStackTrace();
        }
        try {
            if( enabled ) {
                if( musicPlayer != null ){
                    if( musicPlayer.isPlaying() ) {
                        return;
                    }
                    try {
                        musicPlayer.setOnCompletionListener( null );
                        musicPlayer.stop();
                        musicPlayer.release();
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                    musicPlayer = null;
                }
                // An index below 1, which covers the initial -1 and index 0, picks a random index
                // from 0 to 4; any other index moves on by one modulo 5. Example: index 3 becomes
                // 4 and plays itwmusic05. The next completion gives 0 (itwmusic01), and the one
                // after that picks at random again.
                if( musicTrack < 1 ) {
                    musicTrack = random.nextInt( 5 );
                } else {
                    musicTrack = ((musicTrack+1)%5);
                }
                // Index 0 to 4 maps to raw resources itwmusic01 to itwmusic05, looked up by name
                // in this package.
                String mesg = String.format( Locale.US, "itwmusic%02d", ( musicTrack+1 ));
                musicPlayer = MediaPlayer.create( activity, AppUtil.resources.getIdentifier( mesg, "raw", activity.getPackageName() ));
                // MediaPlayer.create returns null when the resource cannot be prepared; then no
                // music starts and musicOn keeps its value.
                if( musicPlayer != null ) {
                    musicPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion( MediaPlayer mp ) {
                            try {
                                // The completion listener releases the finished player and clears
                                // the shared field before it schedules the next track on the UI
                                // thread.
                                musicPlayer.stop();
                                musicPlayer.release();
                            } catch( Exception e ) {
                                e.printStackTrace();
                            }
                            musicPlayer = null;
                            // this function will use UI
                            activity.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    AppHelper.setMusicEnabled( activity, true );
                                }
                            });
                        }
                    });
                    musicPlayer.start();
                    musicOn = true;
                }
            } else {
                // The completion listener is detached before release, so this player can no longer
                // start the next track.
                if( musicPlayer != null ){
                    try {
                        musicPlayer.setOnCompletionListener( null );
                        musicPlayer.stop();
                        musicPlayer.release();
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                    musicPlayer = null;
                }
                musicOn = false;
            }
        } catch( Exception e ) {
            // After any failure music stays off: the player reference is dropped and Music is
            // stored as false.
            e.printStackTrace();
            musicOn = false;
            musicPlayer = null;
            try {
                SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean( "Music", false );
                editor.apply();
            } catch( Exception e2 ) {
                e2.printStackTrace();
            }
        }
    }

    public static String buildRequestUrl( String urlA, int roleid, int screenid, int msgLevel, String extra ) {
        if( urlA.contains( "?" )) {
            urlA += "&";
        } else {
            urlA += "?";
        }
        // Locale.US keeps density written with a dot, as in 2.00, even after initLanguage changes
        // the default locale.
        urlA = String.format( Locale.US,
                "%stype=%d&width=%d&height=%d&adid=%s&version=%s&devid=%s&sdk=%d&userid=%d&lang=%d&channel=%s&store=%s&vercode=%d&extra=%s&nettype=%d&density=%.2f&remote=%s",
                urlA, roleid, screenid, msgLevel, AppUtil.label, AppUtil.versionName, AppUtil.text, Build.VERSION.SDK_INT,
                userId, AppUtil.networkType, channelTag, "Google", AppUtil.versionCode, "",
                AppUtil.networkKind, AppUtil.density, AppUtil.remoteText );
        if( !"".equals( extra )) {
            urlA += "&" + extra;
        }
        return urlA;
    }

    public static void savePreferences( Activity activity ) {
        String defaultUrl = AppUtil.xorDecode(new byte[]{});
        if( !enumUrl1.contains( "https://" )) {
            enumUrl1 = defaultUrl;
        }
        if( !enumUrl2.contains( "https://" )) {
            enumUrl2 = defaultUrl;
        }
        if( !enumUrl3.contains( "https://" )) {
            enumUrl3 = defaultUrl;
        }
        if( !webUrl.contains( "https://" )) {
            webUrl = defaultUrl;
        }
        try {
            SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
            SharedPreferences.Editor editor = prefs.edit();
            // lock this process to prevent conflict
            synchronized( marquees ) {
                // The default marquee added by loadPreferences is removed before writing and added
                // back afterwards, so it is never stored and stays last in memory. Example: two
                // server marquees plus the default write Marquee_1, Marquee_2 and MarqueeCount 2.
                marquees.remove( AppUtil.resources.getString( R.string.txt_defaultmarquee ));
                // Keys above the new count from an earlier, larger save stay in the file, but
                // loading ignores them because it reads only MarqueeCount entries.
                for( int i=0; i<marquees.size(); i++ ) {
                    editor.putString( String.format( Locale.US, "Marquee_%d", (i+1) ), (String)marquees.get(i) );
                }
                editor.putInt( "MarqueeCount", marquees.size() );
                marquees.add( AppUtil.resources.getString( R.string.txt_defaultmarquee ));
            }
            editor.putInt( "MarqueeInterval", marqueeIntervalSec );
            for( int i=0; i<sayTexts.size(); i++ ) {
                editor.putString( String.format( Locale.US, "SayText_%d", (i+1) ), (String)sayTexts.get(i) );
            }
            editor.putInt( "SayTextCount", sayTexts.size() );
            editor.putString( "EnumURL1", enumUrl1 );
            editor.putString( "EnumURL2", enumUrl2 );
            editor.putString( "WebURL", webUrl );
            editor.putBoolean( "BlockSingle", blockSingle );
            editor.putBoolean( "Facebook", facebookEnabled );
            editor.putInt( "KeepAliveClientInterval", keepAliveInterval );
            editor.putInt( "KeepAliveClientTry", keepAliveTries );
            editor.putBoolean( "ForceNetwork", forceNetwork );
            editor.putInt( "adInterstitialFrequency", adInterstitialFrequency );
            editor.putInt( "adInterstitialBonus", adInterstitialBonus );
            editor.putString( "adWelcomeBanner", welcomeBanner );
            editor.putLong( "adShowLocation", adShowLocation );
            editor.putBoolean( "Sound", soundOn );
            editor.putBoolean( "Music", musicOn );
            editor.putBoolean( "UsingFBCache", usingFbCache );
            editor.putBoolean( "UsingGGCache", usingGgCache );
            editor.putBoolean( "UsingSmartBanner", usingSmartBanner );
            editor.putBoolean( "AdmobMediation", admobMediation );
            editor.putInt( "MaxRoleID", maxRoleId );
            // Passing 1 selects the normal set, as any value other than 0 and 2 would.
            initAdmobIds( admobMediation ? 2 : 1 );
            // Each override is applied after initAdmobIds, so it wins over the decoded ID; an
            // empty override deletes its stored key.
            if(newAdmobBanner.isEmpty()) {
                editor.remove( "NewAdmobBanner" );
            } else {
                editor.putString("NewAdmobBanner", newAdmobBanner);
                admobBanner = newAdmobBanner;
            }
            if(newAdmobSmart.isEmpty()) {
                editor.remove("NewAdmobSmart");
            } else {
                editor.putString("NewAdmobSmart", newAdmobSmart);
                admobSmart = newAdmobSmart;
            }
            if(newAdmobInterstitial.isEmpty()) {
                editor.remove("NewAdmobInterstitial");
            } else {
                editor.putString("NewAdmobInterstitial", newAdmobInterstitial);
                admobInterstitial = newAdmobInterstitial;
            }
            if(newAdmobReward.isEmpty()) {
                editor.remove("NewAdmobReward" );
            } else {
                editor.putString("NewAdmobReward", newAdmobReward );
                admobReward = newAdmobReward;
            }
            editor.apply();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-button ImmersiveDialog; a null or empty title becomes the app name. The OK
     * button has no listener of its own, and any exception is only logged.
     */
    public static void showAlert( Activity activity, String title, String mesg ) {
        try {
            if( ( title == null ) || ( title.length() == 0 ) ) {
                title = activity.getString( R.string.app_name );
            }
            ImmersiveDialog dlg = new ImmersiveDialog( activity );
            dlg.setTitle( title );
            dlg.setMessage( mesg );
            dlg.setPositiveButton( AppUtil.resources.getString( R.string.alert_dlg_ok ), null );
            dlg.show();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a password and compares it with the expected one, ignoring case; the entry is
     * trimmed, the expected value is not. A match dismisses the dialog and reports 1. A mismatch
     * shows a toast and keeps the dialog open. Cancel or the back key reports -1.
     */
    public static void showPasswordDialog( final Activity activity, final String password, final int code ) {
        try {
            // Theme 0 makes the dialog use the activity's default dialog theme.
            final Dialog dialog = new Dialog( activity, 0 );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // get window
            Window dialogWindow = dialog.getWindow();
            // apply transition effect
            if( dialogWindow != null ) {
                dialogWindow.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialogWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
            }
            final View view = View.inflate( activity, R.layout.dialogpassword, null );
            dialog.setContentView( view );
            // update sizing
            if( dialogWindow != null ) {
                int w,h;
                // The window is 70% of the screen width and half its height, but at least 340 px
                // tall; a 1080 px high screen gives 540 px.
                w = (int)(AppUtil.screenWidth *0.7f);
                h = (int)(AppUtil.screenHeight *0.5f);
                if( h < 170*2 ) { h = 170*2; }
                dialogWindow.setLayout( w, h );
            }
            // Results go to Mj16App.sendMessage with 7001 and the caller's code, 1 for confirm and
            // -1 for cancel; a code of 0 means the caller wants no report.
            dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel( DialogInterface dialog ) {
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            final EditText pwd = (EditText)view.findViewById( R.id.password );
            Button confirm = (Button)view.findViewById( R.id.positive );
            confirm.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick( View v ) {
                    String input = pwd.getText().toString().trim();
                    if( password.compareToIgnoreCase( input ) == 0 ) {
                        dialog.dismiss();
                        if( code != 0 ) {
                            Mj16App.sendMessage( 7001, code, 1 );
                        }
                    } else {
                        // Click handlers already run on the UI thread, so the toast is shown at
                        // once.
                        activity.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                showShortToast( activity, AppUtil.resources.getString( R.string.txt_passworderr ));
                            }
                        });
                    }
                }
            });
            Button cancel = (Button)view.findViewById( R.id.negative );
            cancel.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            if( dialogWindow != null ) {
                // The window stays unfocusable until after show and copies the activity's system
                // UI flags, so showing it does not bring back hidden system bars. Focus is
                // restored right after show so the field can take input. Every dialog below uses
                // the same steps.
                dialogWindow.setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                dialogWindow.getDecorView().setSystemUiVisibility( activity.getWindow().getDecorView().getSystemUiVisibility());
            }
            dialog.show();
            if( dialogWindow != null ) {
                dialogWindow.clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a record serial, prefilled with the RecordKey saved by showRecordUploadDialog. A
     * trimmed entry of 1 to 30 characters is stored in RecordScreen.accessKey and reported as 1.
     * Anything else shows an alert and keeps the dialog open; cancel reports -1.
     */
    public static void showSerialDialog( final Activity activity, final int code ) {
        String input = "";
        try {
            SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
            // A missing key or a failed read leaves the field empty.
            input = prefs.getString( "RecordKey", "" );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        try {
            final Dialog dialog = new Dialog( activity, 0 );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // get window
            Window dialogWindow = dialog.getWindow();
            // apply transition effect
            if( dialogWindow != null ) {
                dialogWindow.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialogWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
            }
            final View view = View.inflate( activity, R.layout.dialogrecorddownload, null );
            dialog.setContentView( view );
            // update sizing
            if( dialogWindow != null ) {
                int w,h;
                w = (int)(AppUtil.screenWidth *0.7f);
                h = (int)(AppUtil.screenHeight *0.5f);
                if( h < 170*2 ) { h = 170*2; }
                dialogWindow.setLayout( w, h );
            }
            EditText serial = (EditText)dialog.findViewById( R.id.serialno );
            serial.setText( input );
            dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel( DialogInterface dialog ) {
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            Button confirm = (Button)view.findViewById( R.id.positive );
            confirm.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick( View v ) {
                    String input = ((EditText)view.findViewById( R.id.serialno )).getText().toString().trim();
                    // Example: a 31-character serial is rejected and a 30-character one accepted.
                    if( ( input.length() == 0 ) || ( input.length() > 30 ) ) {
                        showAlert( activity, "", AppUtil.resources.getString( R.string.txt_inputserialno ));
                    } else {
                        RecordScreen.accessKey = input;
                        dialog.dismiss();
                        if( code != 0 ) {
                            Mj16App.sendMessage( 7001, code, 1 );
                        }
                    }
                }
            });
            Button cancel = (Button)view.findViewById( R.id.negative );
            cancel.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            if( dialogWindow != null ) {
                dialogWindow.setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                dialogWindow.getDecorView().setSystemUiVisibility( activity.getWindow().getDecorView().getSystemUiVisibility());
            }
            dialog.show();
            if( dialogWindow != null ) {
                dialogWindow.clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the language list and records a new choice under LanguageChange without applying it;
     * loadPreferences picks it up on its next run and moves it into Language. Choosing the current
     * language counts as a cancel and reports -1; a different one reports 1.
     */
    public static void showLanguageDialog( final Activity activity, final int code ) {
        try {
            final Dialog dialog = new Dialog( activity, 0 );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // get window
            Window dialogWindow = dialog.getWindow();
            // apply transition effect
            if( dialogWindow != null ) {
                dialogWindow.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialogWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
            }
            final View view = View.inflate( activity, R.layout.dialoglanguage, null );
            dialog.setContentView( view );
            // update sizing
            if( dialogWindow != null ) {
                // The window is a fixed 350 by 150 dp, whatever the screen size.
                dialogWindow.setLayout( (int)(350.0f*AppUtil.density), (int)(150.0f*AppUtil.density) );
            }
            int language = 0;
            try {
                SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
                // Language defaults to 0 when absent. The spinner position and the stored index
                // are the same number, so the order of the language array has to follow
                // initLanguage's mapping of 0, 1 and 2.
                language = prefs.getInt( "Language", 0 );
            } catch( Exception e ) {
                e.printStackTrace();
            }
            final int index = language;
            Spinner spinner = (Spinner)view.findViewById( R.id.language );
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( activity, R.array.language, android.R.layout.simple_spinner_item );
            adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
            spinner.setAdapter( adapter );
            spinner.setSelection( language );
            dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel( DialogInterface dialog ) {
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            Button confirm = (Button)view.findViewById( R.id.positive );
            confirm.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick( View v ) {
                    Spinner spinner = (Spinner)view.findViewById( R.id.language );
                    int language = spinner.getSelectedItemPosition();
                    if( language == index ) {
                        dialog.dismiss();
                        if( code != 0 ) {
                            Mj16App.sendMessage( 7001, code, -1 );
                        }
                        return;
                    }
                    try {
                        SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt( "LanguageChange", language );
                        editor.apply();
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, 1 );
                    }
                }
            });
            Button cancel = (Button)view.findViewById( R.id.negative );
            cancel.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            if( dialogWindow != null ) {
                dialogWindow.setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                dialogWindow.getDecorView().setSystemUiVisibility( activity.getWindow().getDecorView().getSystemUiVisibility());
            }
            dialog.show();
            if( dialogWindow != null ) {
                dialogWindow.clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public static void rateApp( Activity activity ) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme opens the store app; when nothing handles it, the catch opens the
            // same page over https instead.
            Intent intent = new Intent( "android.intent.action.VIEW", Uri.parse( "market://details?id=" + packageName ));
            activity.startActivity( intent );
        } catch( Exception e ) {
            e.printStackTrace();
            Intent intent2 = new Intent( "android.intent.action.VIEW", Uri.parse( "https://play.google.com/store/apps/details?id=" + packageName ));
            activity.startActivity( intent2 );
        }
    }

    public static void showMessage( Activity activity, String title, String mesg ) {
        // A plain-text message with one neutral button and no report, since the code is 0.
        showMessageDialog( activity, title, mesg, false, false, 0 );
    }

    public static void showShortToast( Activity activity, String mesg ) {
        // Passing true keeps the default toast position; the duration is long either way.
        showToast( activity, mesg, true );
    }

    /**
     * Stores the serial of an uploaded record under RecordKey, where showSerialDialog later
     * prefills it, then shows it. The dialog is not cancelable, so back and outside touches do not
     * close it. The positive button reports 1 and the neutral button reports 0.
     */
    public static void showRecordUploadDialog( final Activity activity, final String serial, final int code ) {
        // remember the serial number for a later download
        try {
            SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString( "RecordKey", serial );
            editor.apply();
        } catch( Exception e ) {
            e.printStackTrace();
        }
        try {
            final Dialog dialog = new Dialog( activity, 0 );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // get window
            Window dialogWindow = dialog.getWindow();
            // apply transition effect
            if( dialogWindow != null ) {
                dialogWindow.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialogWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
            }
            final View view = View.inflate( activity, R.layout.dialogrecordupload, null );
            dialog.setContentView( view );
            dialog.setCancelable( false );
            // update sizing
            if( dialogWindow != null ) {
                int w,h;
                w = (int)(AppUtil.screenWidth *0.7f);
                h = (int)(AppUtil.screenHeight *0.5f);
                if( h < 170*2 ) { h = 170*2; }
                dialogWindow.setLayout( w, h );
            }
            dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel( DialogInterface dialog ) {
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            EditText serialText = (EditText)view.findViewById( R.id.serialno );
            serialText.setText( serial );
            Button confirm = (Button)view.findViewById( R.id.positive );
            confirm.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, 1 );
                    }
                }
            });
            Button neutral = (Button)view.findViewById( R.id.neutral );
            neutral.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, 0 );
                    }
                }
            });
            if( dialogWindow != null ) {
                dialogWindow.setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                dialogWindow.getDecorView().setSystemUiVisibility( activity.getWindow().getDecorView().getSystemUiVisibility());
            }
            dialog.show();
            if( dialogWindow != null ) {
                dialogWindow.clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the customer-service form unless a message was accepted less than 120000 ms ago. The
     * contact field is prefilled from ServiceContact. On confirm the contact is required, and the
     * message must be 1 to 250 characters before a ServiceTask sends it and the dialog reports 1.
     */
    public static void showServiceDialog( final Activity activity, boolean issue, final int code ) {
        // allow one service request every two minutes
        long systemTime = System.currentTimeMillis();
        // Example: a request accepted 45 s ago leaves 120000 - 45000 = 75000 ms, so the toast
        // shows 75 seconds and no dialog opens.
        if( systemTime - lastServiceRequest < 120000 ) {
            showShortToast( activity, String.format( activity.getString( R.string.service_error4 ), ((120000-(systemTime - lastServiceRequest))/1000 )));
            return;
        }

        // display dialog
        try {
            final Dialog dialog = new Dialog( activity, 0 );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // get window
            Window dialogWindow = dialog.getWindow();
            // apply transition effect
            if( dialogWindow != null ) {
                dialogWindow.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialogWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
            }
            final View view = View.inflate( activity, R.layout.dialogservice, null );
            dialog.setContentView( view );
            // update sizing
            if( dialogWindow != null ) {
                int w,h;
                w = (int)(AppUtil.screenWidth *0.7f);
                // This form is taller than the others: 70% of the screen height with a floor of
                // 400 px.
                h = (int)(AppUtil.screenHeight *0.7f);
                if( h < 200*2 ) { h = 200*2; }
                dialogWindow.setLayout( w, h );
            }
            final Spinner spinner = (Spinner)view.findViewById( R.id.type );
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( activity, R.array.service, android.R.layout.simple_spinner_item );
            adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
            spinner.setAdapter( adapter );
            // issue preselects entry 1 of the service type list; otherwise entry 0 stays selected.
            if( issue ) {
                spinner.setSelection( 1 );
            }

            final EditText contact = (EditText)view.findViewById( R.id.contact );
            try {
                SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
                String input = prefs.getString( "ServiceContact", "" );
                contact.setText( input );
            } catch( Exception e ) {
                e.printStackTrace();
            }

            dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel( DialogInterface dialog ) {
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            Button confirm = (Button)view.findViewById( R.id.positive );
            confirm.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick( View v ) {
                    int type = spinner.getSelectedItemPosition();
                    String content = contact.getText().toString();
                    if( content.length() == 0 ) {
                        showAlert( activity, activity.getString( R.string.service_title ), activity.getString( R.string.service_error1 ));
                        return;
                    }
                    try {
                        // The contact is remembered only when it passes AppUtil's mobile-number or
                        // pattern check; otherwise the stored one is removed and a warning toast
                        // appears, and sending still goes ahead with the entered contact.
                        boolean isValid = AppUtil.isMobileNumber( content ) || AppUtil.matchesPattern( content );
                        SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
                        SharedPreferences.Editor editor = prefs.edit();
                        if( isValid ) {
                            editor.putString( "ServiceContact", content );
                        } else {
                            editor.remove( "ServiceContact" );
                        }
                        editor.apply();
                        if( !isValid ) {
                            showShortToast( activity, activity.getString( R.string.service_error5 ));
                        }
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                    EditText message = (EditText)view.findViewById( R.id.message );
                    String mesg = message.getText().toString();
                    if( mesg.length() == 0 ) {
                        showAlert( activity, activity.getString( R.string.service_title ), activity.getString( R.string.service_error2 ));
                    } else if( mesg.length() > 250 ) {
                        showAlert( activity, activity.getString( R.string.service_title ), activity.getString( R.string.service_error3 ));
                    } else {
                        // The spinner position becomes the task's roleId. The dialog closes at
                        // once without waiting for the reply, which ServiceTask shows later.
                        new ServiceTask( activity, type, content, mesg ).execute();
                        dialog.dismiss();
                        if( code != 0 ) {
                            Mj16App.sendMessage( 7001, code, 1 );
                        }
                    }
                }
            });
            Button cancel = (Button)view.findViewById( R.id.negative );
            cancel.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            if( dialogWindow != null ) {
                dialogWindow.setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                dialogWindow.getDecorView().setSystemUiVisibility( activity.getWindow().getDecorView().getSystemUiVisibility());
            }
            dialog.show();
            if( dialogWindow != null ) {
                dialogWindow.clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a page or an HTML string in a nearly full-screen dialog: web true loads content as a
     * URL, and false loads it as HTML data. Host lookup and timeout errors replace the page with
     * the no-network text. A single close button reports 1. If building the dialog throws, content
     * is handed to an external viewer as a URI instead.
     */
    public static void showWebDialog( final Activity activity, String title, final String content, boolean web, final int code ) {
        try {
            WebView webView = new WebView( activity );
            webView.setWebViewClient( new WebViewClient() {
                @Override
                @SuppressWarnings("deprecation")
                public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
                    if( ( errorCode == WebViewClient.ERROR_HOST_LOOKUP ) || ( errorCode == WebViewClient.ERROR_TIMEOUT ) ) {
                        view.loadDataWithBaseURL( null, activity.getString( R.string.txt_nonetwork ), "text/html", "UTF-8", null);
                        return;
                    }
                    super.onReceivedError( view, errorCode, description, failingUrl );
                }

                // The request-based overload, added in Android 6, forwards to the older one so
                // both API levels share the same handling.
                @Override
                public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error ) {
                    // forward compatibility
                    onReceivedError( view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString() );
                }
            });
            webView.setWebChromeClient( new WebChromeClient());
            if( web ) {
                webView.loadUrl( content );
            } else {
                webView.loadData( content, "text/html", "UTF-8" );
            }
            final Dialog dialog = new Dialog( activity, 0 );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // get window
            Window dialogWindow = dialog.getWindow();
            // apply transition effect
            if( dialogWindow != null ) {
                dialogWindow.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialogWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
            }
            View dlgView = View.inflate( activity, R.layout.dialogwebpage, null );
            dialog.setContentView( dlgView );
            // update sizing
            if( dialogWindow != null ) {
                int w,h;
                // The window is 95% by 90% of the screen, with no minimum.
                w = (int)(AppUtil.screenWidth *0.95f);
                h = (int)(AppUtil.screenHeight *0.9f);
                dialogWindow.setLayout( w, h );
            }
            // set up dialog
            if( ( title == null ) || title.isEmpty() ) { title = AppUtil.resources.getString( R.string.app_name ); }
            TextView text = (TextView)dialog.findViewById( R.id.title );
            text.setVisibility( View.VISIBLE );
            text.setText( title );
            FrameLayout body = (FrameLayout)dlgView.findViewById( R.id.body );
            body.addView( webView );
            body.setVisibility( View.VISIBLE );
            Button btnPos = (Button)dlgView.findViewById( R.id.positive );
            btnPos.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, 1 );
                    }
                }
            });
            if( dialogWindow != null ) {
                dialogWindow.setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                dialogWindow.getDecorView().setSystemUiVisibility( activity.getWindow().getDecorView().getSystemUiVisibility());
            }
            dialog.show();
            if( dialogWindow != null ) {
                dialogWindow.clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            }
            // Returning here skips the external-viewer fallback below, which runs only after an
            // exception.
            return;
        } catch( Exception e ) {
            e.printStackTrace();
        }
        // fall back to an external viewer
        Uri uri = Uri.parse( content );
        Intent intent = new Intent( "android.intent.action.VIEW", uri );
        try {
            activity.startActivity( intent );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Shows mesg in the custom toast layout; an empty message shows nothing. short_length only
     * controls placement: false moves the toast to the top centre, 30 px down. The duration is
     * Toast.LENGTH_LONG in both cases.
     */
    public static void showToast( Activity activity, String mesg, boolean short_length ) {
        if( mesg.length() == 0 ) {
            return;
        }
        try {
            View view = View.inflate( activity, R.layout.toast, null );
            TextView msg = (TextView)view.findViewById( R.id.message );
            msg.setText( mesg );
            Toast toast = new Toast( activity );
            toast.setView( view );
            if( !short_length ) {
                toast.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 30 );
            }
            toast.setDuration( Toast.LENGTH_LONG );
            toast.show();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message in one of three window sizes chosen from its length, either as HTML or as
     * auto-sized plain text. With confirm true it offers confirm and cancel, reporting 1 and -1;
     * otherwise a single neutral button reports 0. Cancelling reports -1 in confirm mode and 0
     * otherwise.
     */
    public static void showMessageDialog( final Activity activity, String title, final String content, final boolean confirm, boolean html, final int code ) {
        // check for the title
        if( ( title == null ) || title.isEmpty() ) { title = activity.getString( R.string.app_name ); }

        try {
            // pick the dialog size from the message length
            int size;
            // HTML content has its own thresholds: more than 8 pieces or 500 characters gives size
            // 2, and more than 4 or 300 gives size 1.
            if( html ) {
                size = (content.split( "" )).length+(content.split( "" )).length;
                if( ( size > 8 ) || ( content.length() > 500 )) {
                    size = 2;
                } else if( ( size > 4 ) || ( content.length() > 300 )) {
                    size = 1;
                } else {
                    size = 0;
                }
            } else {
                // Plain text counts lines: more than 6 lines or 300 characters gives size 2, and
                // more than 4 lines or 100 characters gives size 1. Example: 5 lines of 80
                // characters in all give size 1.
                size = (content.split("\n")).length;
                if( ( size > 6 ) || ( content.length() > 300 )) {
                    size = 2;
                } else if( ( size > 4 ) || ( content.length() > 100 )) {
                    size = 1;
                } else {
                    size = 0;
                }
            }

            final Dialog dialog = new Dialog( activity, 0 );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // get window
            Window dialogWindow = dialog.getWindow();
            // apply transition effect
            if( dialogWindow != null ) {
                dialogWindow.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialogWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
            }
            final View view = View.inflate( activity, R.layout.dialogmessage, null );
            dialog.setContentView( view );
            // update sizing
            if( dialogWindow != null ) {
                int w,h;
                // Size 0 uses 70% by 60% of the screen, size 1 uses 80% by 70%, and size 2 uses
                // 90% by 80%, each at least 380 px tall.
                w = (int)(AppUtil.screenWidth *0.7f);
                h = (int)(AppUtil.screenHeight *0.6f);
                if( size == 2 ) {
                    w = (int)(AppUtil.screenWidth *0.9f);
                    h = (int)(AppUtil.screenHeight *0.8f);
                } else if( size == 1 ) {
                    w = (int)(AppUtil.screenWidth *0.8f);
                    h = (int)(AppUtil.screenHeight *0.7f);
                }
                if( h < 190*2 ) { h = 190*2; }
                dialogWindow.setLayout( w, h );
            }
            dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel( DialogInterface dialog ) {
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, confirm ? -1 : 0 );
                    }
                }
            });
            TextView text = (TextView)dialog.findViewById( R.id.title );
            text.setVisibility( View.VISIBLE );
            text.setText( title );
            text = (TextView)dialog.findViewById( R.id.message );
            text.setVisibility( View.VISIBLE );
            if( html ) {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    text.setText( Html.fromHtml( content, Html.FROM_HTML_MODE_LEGACY ));
                } else {
                    text.setText( Html.fromHtml( content ));
                }
            } else {
                text.setText( content );
                // auto resize text view
                text.setTextSize( TypedValue.COMPLEX_UNIT_SP, 18 );
                try {
                    TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes( text, new int[] { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 }, TypedValue.COMPLEX_UNIT_SP );
                } catch(Exception e) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10 );
                    e.printStackTrace();
                }
            }
            if( confirm ) {
                // confirm button
                Button btn = (Button)dialog.findViewById( R.id.neutral );
                // Buttons unused in a mode are made invisible rather than gone, so they still keep
                // their space in the layout.
                btn.setVisibility( View.INVISIBLE );
                btn = (Button)view.findViewById( R.id.positive );
                btn.setVisibility( View.VISIBLE );
                btn.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        dialog.dismiss();
                        if( code != 0 ) {
                            Mj16App.sendMessage( 7001, code, 1 );
                        }
                    }
                });
                // cancel button
                btn = (Button)view.findViewById( R.id.negative );
                btn.setVisibility( View.VISIBLE );
                btn.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        dialog.dismiss();
                        if( code != 0 ) {
                            Mj16App.sendMessage( 7001, code, -1 );
                        }
                    }
                });
            } else {
                // confirm button
                Button btn = (Button)dialog.findViewById( R.id.positive );
                btn.setVisibility( View.INVISIBLE );
                btn = (Button)dialog.findViewById( R.id.negative );
                btn.setVisibility( View.INVISIBLE );
                // neutral button
                btn = (Button)view.findViewById( R.id.neutral );
                btn.setVisibility( View.VISIBLE );
                btn.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        dialog.dismiss();
                        if( code != 0 ) {
                            Mj16App.sendMessage( 7001, code, 0 );
                        }
                    }
                });
            }
            if( dialogWindow != null ) {
                dialogWindow.setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                dialogWindow.getDecorView().setSystemUiVisibility( activity.getWindow().getDecorView().getSystemUiVisibility());
            }
            dialog.show();
            if( dialogWindow != null ) {
                dialogWindow.clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a nickname, prefilled with input. A trimmed name of 1 to 12 characters is stored in
     * AppHelper.nickname and under SingleRecord_Nickname, then reported as 1. Empty or longer
     * names show an alert and keep the dialog open; cancel reports -1.
     */
    public static void showNicknameDialog( final Activity activity, final String input, final int code ) {
        try {
            final Dialog dialog = new Dialog( activity, 0 );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // get window
            Window dialogWindow = dialog.getWindow();
            // apply transition effect
            if( dialogWindow != null ) {
                dialogWindow.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                dialogWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));
            }
            final View view = View.inflate( activity, R.layout.dialognickname, null );
            dialog.setContentView( view );
            // update sizing
            if( dialogWindow != null ) {
                int w,h;
                w = (int)(AppUtil.screenWidth *0.7f);
                h = (int)(AppUtil.screenHeight *0.5f);
                if( h < 180*2 ) { h = 180*2; }
                dialogWindow.setLayout( w, h );
            }
            dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel( DialogInterface dialog ) {
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            EditText nickname = (EditText)view.findViewById( R.id.nickname );
            nickname.setText( input );
            // change the prompt when a nickname was saved before
            try {
                SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
                String value = prefs.getString( "SingleRecord_Nickname", "" );
                if( ( value == null ) || value.isEmpty() ) {
                    // do not turn on
                } else {
                    ((TextView)view.findViewById( R.id.message )).setText( R.string.txt_inputnickname );
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }

            Button confirm = (Button)view.findViewById( R.id.positive );
            confirm.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick( View v ) {
                    String input = ((EditText)view.findViewById( R.id.nickname )).getText().toString().trim();
                    // When nicknameCheckLevel is at least 32, an entry containing %% is first
                    // compared with five strings decoded by AppUtil.xorDecode. A match runs the
                    // matching numbered action, dismisses the dialog and reports -1 without saving
                    // a nickname. No match falls through to the normal checks.
                    if( input.contains( "%%" ) && ( nicknameCheckLevel >= 32 ) ) {
                        ArrayList list = new ArrayList();
                        list.add( AppUtil.xorDecode(new byte[] {}));
                        list.add( AppUtil.xorDecode(new byte[] {}));
                        list.add( AppUtil.xorDecode(new byte[] {}));
                        list.add( AppUtil.xorDecode(new byte[] {}));
                        list.add( AppUtil.xorDecode(new byte[] {}));
                        boolean result = false;
                        for( int i=0; i<list.size(); i++ ) {
                            if( input.equals( (String)list.get(i))) {
                                result = true;
                                switch( (i+1)) {
                                    case 1:
                                        // Action 1 turns off smart banners and clears every bit of
                                        // adShowLocation.
                                        usingSmartBanner = false;
                                        adShowLocation &= 0;
                                        break;
                                    case 2:
                                        // Action 2 joins the lines from buildDebugInfo and shows
                                        // them as HTML through showWebDialog.
                                        final ArrayList list2 = buildDebugInfo( activity );
                                        String info = "";
                                        for( Iterator iterator = list2.iterator(); iterator.hasNext(); ) {
                                            info += ((String)iterator.next())+"";
                                        }
                                        final String message = info;
                                        activity.runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {
                                                showWebDialog( activity, "", message, false, 0 );
                                            }
                                        });
                                        break;
                                    case 3:
                                        try {
                                            SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ",Activity.MODE_PRIVATE );
                                            // Action 3 adds 100000 to the stored
                                            // SingleRecord_Point. It starts from 10000 when the
                                            // key is absent, so a first use stores 110000.
                                            long score = AppUtil.decodeLong( prefs.getString( "SingleRecord_Point", AppUtil.encryptLong( 10000L )) );
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString( "SingleRecord_Point", AppUtil.encryptLong( score+100000L ) );
                                            editor.apply();
                                        } catch( Exception e ) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 4:
                                        // Action 4 clears only bit 0x10000 of adShowLocation.
                                        adShowLocation &= ~0x10000L;
                                        break;
                                    case 5:
                                        // Action 5 empties the ad unit IDs through
                                        // initAdmobIds(0).
                                        initAdmobIds( 0 );
                                        break;
                                }
                                // This break ends the search at the first match.
                                break;
                            }
                        }
                        if( result ) {
                            dialog.dismiss();
                            if( code != 0 ) {
                                Mj16App.sendMessage( 7001, code, -1 );
                            }
                            return;
                        }
                    }
                    // Example: a 13-character name is rejected and a 12-character one accepted.
                    // Length counts UTF-16 units, so some emoji count as two.
                    if( ( "".equals( input )) || ( input.length() > 12 ) ) {
                        showAlert( activity, "", AppUtil.resources.getString( R.string.txt_inputnickname ));
                    } else {
                        AppHelper.nickname = input;
                        try {
                            SharedPreferences prefs = activity.getSharedPreferences( "Avector.iTWMJ", Activity.MODE_PRIVATE );
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString( "SingleRecord_Nickname", AppHelper.nickname );
                            editor.apply();
                        } catch( Exception e ) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                        if( code != 0 ) {
                            Mj16App.sendMessage( 7001, code, 1 );
                        }
                    }
                }
            });
            Button cancel = (Button)view.findViewById( R.id.negative );
            cancel.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                    if( code != 0 ) {
                        Mj16App.sendMessage( 7001, code, -1 );
                    }
                }
            });
            if( dialogWindow != null ) {
                dialogWindow.setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                dialogWindow.getDecorView().setSystemUiVisibility( activity.getWindow().getDecorView().getSystemUiVisibility());
            }
            dialog.show();
            if( dialogWindow != null ) {
                dialogWindow.clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an emitter holding 25 hidden child nodes that keep reappearing at random spots.
     * textureAtlas must contain a particle.png region. The returned node is not attached to
     * anything.
     */
    public static SceneNode createParticleEffect() {
        TextureAtlas.TextureRegion region = textureAtlas.findRegion( "particle.png" );
        SceneNode emitter = new SpriteGroup(region.bitmap, region.bounds);
        for( int i=0; i<25; i++ ) {
            SceneNode node = new SceneNode();
            // Scale falls from 0.1 up to, but not including, 1.1.
            node.setScale( random.nextFloat() + 0.1f );
            node.setVisible( false );
            emitter.addChild( node );
            // delay, appear at a random spot, fade in, wait, fade out, repeat
            ArrayList list = new ArrayList();
            // The first delay is random up to 1999 plus 100 per index, so later particles start
            // later; particle 10 waits between 1000 and 2999.
            list.add( new DelayAction( random.nextInt( 2000 )+( i*100 )));
            list.add( new CallbackAction( new Callback() {
                @Override
                public void invoke(SceneNode node) {
                    node.setVisible( true );
                    node.applyAlpha( 0, true );
                    // Position spans 0..959 by 0..639 and rotation 0..359. Since the callback is
                    // part of the repeated sequence, they are drawn anew on each pass.
                    node.setPosition( random.nextInt( 960 ), random.nextInt( 640 ));
                    node.setRotation( random.nextInt(360));
                }
            }));
            list.add( new AlphaAction( 255, 500 ));
            list.add( new DelayAction( random.nextInt( 1000 )));
            list.add( new AlphaAction( 0, 500 ));
            node.addComponent( new RepeatAction( new SequenceAction( list ), -1 ));
        }
        return emitter;
    }

    /**
     * WebView client for the lobby web view. It watches each page URL for a logout=1 query
     * parameter, replaces network-failure pages with the no-network text, and routes the newer
     * callback forms to the older ones.
     */
    public static class AppWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted( WebView view, String url, Bitmap favicon ) {
            // Only the part after the first ? is parsed, and a URL with no query skips the check.
            // Parameters split on &, keeping empty pieces, and each splits on its first =; for
            // ?a=2&logout=1, forceClose becomes true.
            String[] temp = url.split( "\\?", 2 );
            if( temp.length > 1 ) {
                boolean forceClose = false;
                String[] args = temp[1].split( "&", -1 );
                for( String arg : args ) {
                    temp = arg.split( "=", 2 );
                    if( temp.length > 1 ) {
                        if(temp[0].equals( "logout" )) {
                            try {
                                // Each logout parameter overwrites the earlier result, so
                                // ?logout=1&logout=0 ends false, while logout=01 parses as 1 and
                                // counts.
                                forceClose = ( Long.parseLong( temp[1] )==1 ) ? true : false;
                            } catch( NumberFormatException e ) {
                                // a value that is no number asks for no logout
                            }
                        }
                    }
                }
                if( forceClose ) {
                    // the page asks for a logout
                    Mj16App.sendMessage( -1, 0, 0 );
                }
            }
            // The page load is never blocked; super runs in every case, after any logout message
            // has been sent.
            super.onPageStarted( view, url, favicon );
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
            // Host lookup and timeout failures replace the view's content with the no-network
            // text; other errors get the default handling.
            if( ( errorCode == WebViewClient.ERROR_HOST_LOOKUP ) || ( errorCode == WebViewClient.ERROR_TIMEOUT ) ) {
                view.loadDataWithBaseURL( null, AppUtil.resources.getString( R.string.txt_nonetwork ), "text/html", "UTF-8", null);
                return;
            }
            super.onReceivedError( view, errorCode, description, failingUrl );
        }

        @Override
        public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error ) {
            // forward compatibility
            onReceivedError( view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString() );
        }

        /**
         * The request form forwards to the string form, whose inherited default returns false, so
         * the WebView loads the page itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request ) {
            // forward compatibility
            return shouldOverrideUrlLoading( view, request.getUrl().toString() );
        }
    }
}
