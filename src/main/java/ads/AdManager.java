/*
 * Static controller for Google Mobile Ads that manages one banner, one interstitial and one
 * rewarded ad. init must run first because it creates the main-looper handler, and most public
 * entry points report status -2 with a method-specific code when that handler is missing. Load and
 * show requests are posted to the main thread. There the ad objects are created, loaded and
 * released under one lock per format. SDK callbacks update the shared static fields and forward
 * numeric status codes to whichever callback objects are registered. Banners can refresh in a loop
 * through scheduleBannerRefresh and refreshBanner.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.core.AppUtil;

/**
 * Declared abstract and holding only static members, so callers use it without an instance.
 */
public abstract class AdManager {

    /**
     * Created by init on the main looper and null until then; most methods treat null here as
     * "init has not run".
     */
    public static Handler handler;
    /**
     * The single banner view, created on the main thread by loadSmartBannerAd or loadBannerAd and
     * set back to null by the replace and destroy methods, under bannerLock in each case.
     */
    public static AdView bannerAd;
    /**
     * Set when a banner load starts; cleared on load, failure, close, a throwing loadAd,
     * replacement or destroy. While it is true, new banner load calls are refused with -2, 3.
     */
    public static boolean bannerLoading = false;
    /**
     * Overwritten by each loadInterstitial call. When true, the interstitial is shown as soon as
     * it loads, or at once if it is already held.
     */
    public static boolean showOnLoad = false;
    /**
     * Kept so scheduleBannerRefresh can cancel the queued refresh before posting a new one.
     */
    public static Runnable refreshRunnable;
    /**
     * Held interstitial, or null when none is loaded. It is cleared when the ad is dismissed or
     * fails to show, so each loaded ad is shown at most once.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Held rewarded ad, or null. It is cleared as soon as showing starts or fails, so loadRewarded
     * must run again before the next show.
     */
    public static RewardedAd rewardedAd;
    /**
     * Empty until setInterstitialAdUnitId stores an id after init; loadInterstitial refuses to
     * load while it is null or empty.
     */
    public static String interstitialAdUnitId = "";
    /**
     * Set by setRewardedAdUnitId after init and passed to the SDK by loadRewarded as it stands.
     */
    public static String rewardedAdUnitId = "";
    /**
     * Vertical part of the smart banner's gravity, combined with horizontal centring; loadBannerAd
     * ignores it.
     */
    public static int bannerGravity = Gravity.TOP;
    /**
     * Every call to these listeners is null-checked, so leaving one unset only silences that
     * format's reports.
     */
    public static BannerCallback bannerCallback;
    public static InterstitialCallback interstitialCallback;
    public static RewardedCallback rewardedCallback;

    /**
     * One lock per ad slot. The getters below hand them out so outside code can synchronize on the
     * same objects.
     */
    public static final Object bannerLock = new Object();
    public static final Object interstitialLock = new Object();
    public static final Object rewardedLock = new Object();

    /**
     * The checks run in order on the calling thread: no init gives -2, 1, a null layout gives -2,
     * 2, and a load already in progress gives -2, 3. The flag is set before posting, so a second
     * call made before the post runs is refused. If a banner already exists, the posted work goes
     * to replaceSmartBanner, which clears the flag and calls back in.
     */
    public static void loadSmartBannerAd(final Activity activity, final FrameLayout layout, final String adUnitId, final boolean collapsible) {
        if (handler == null) {
            if (bannerCallback != null) {
                bannerCallback.onStatus(-2, 1);
            }
            return;
        }
        if (layout == null) {
            if (bannerCallback != null){
                bannerCallback.onStatus(-2, 2);
            }
            return;
        }
        if (bannerLoading) {
            if (bannerCallback != null) {
                bannerCallback.onStatus(-2, 3);
            }
            return;
        }
        bannerLoading = true;

        if (bannerAd != null) {
            // Destroy it first if reload banner with different ad unit Id
            handler.post(new Runnable() {
                @Override
                public void run() {
                    replaceSmartBanner(layout, activity, adUnitId, collapsible);
                }
            });
            return;
        }
        // Everything below runs on the main thread, where the view is created and attached.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (bannerLock) {
                    // Built under bannerLock so the other banner methods, which take the same
                    // lock, never see it half configured.
                    bannerAd = new AdView(activity);
                    bannerAd.setAdUnitId(adUnitId);

                    // collapsible picks SMART_BANNER; otherwise the fixed BANNER size is used.
                    if (collapsible) {
                        bannerAd.setAdSize(AdSize.SMART_BANNER);
                    }
                    else {
                        bannerAd.setAdSize(AdSize.BANNER);
                    }

                    // Reports 4 on close, -1 with the SDK error code on failure, and 3 plus a
                    // layout report on load. Each path clears bannerLoading so a new load can be
                    // requested.
                    bannerAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            bannerLoading = false;
                            if (bannerCallback != null) {
                                bannerCallback.onStatus(4, 0);
                            }
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            int code;
                            code = loadAdError.getCode();
                            bannerLoading = false;
                            if (bannerCallback != null) {
                                bannerCallback.onStatus(-1, code);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            bannerLoading = false;
                            int top = 0, height = 0;
                            // If bannerAd has been set to null by the time this runs, top and
                            // height stay 0 and the layout report still goes out with zeros.
                            synchronized (bannerLock) {
                                if (bannerAd != null) {
                                    bannerAd.requestLayout();
                                    bannerAd.bringToFront();
                                    bannerAd.invalidate();
                                    top = bannerAd.getTop();
                                    // The height comes from the ad size converted to pixels for
                                    // this activity, not from the measured view.
                                    height = bannerAd.getAdSize().getHeightInPixels(activity);
                                }
                            }
                            if (bannerCallback != null) {
                                bannerCallback.onStatus(3, 0);
                            }
                            if (bannerCallback != null) {
                                // The banner is reported at x 0 with the full screenWidth and
                                // y = top. For example, top 0 and height 150 give y 0.
                                bannerCallback.onBannerLayout(0, top, AppUtil.screenWidth, height);
                            }
                        }
                    });

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Always centred horizontally; the vertical placement follows bannerGravity,
                    // which is top by default.
                    params.gravity = Gravity.CENTER_HORIZONTAL | bannerGravity;
                    bannerAd.setLayoutParams(params);
                    // Status 1 is reported once the view is attached and before any request is
                    // made.
                    layout.addView(bannerAd);
                    if (bannerCallback != null) {
                        bannerCallback.onStatus(1, 0);
                    }
                    // If loadAd throws, the flag is cleared and the same -2, 3 code as the busy
                    // case is reported, while the view stays attached and held in bannerAd.
                    try {
                        AdRequest adRequest =  new AdRequest.Builder().build();
                        bannerAd.loadAd(adRequest);
                        if (bannerCallback != null) {
                            bannerCallback.onStatus(2, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bannerLoading = false;
                        if (bannerCallback != null) {
                            bannerCallback.onStatus(-2, 3);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread from loadSmartBannerAd's post, and reports 5 even when no banner
     * exists. The listener is detached before destroy so the old view sends no more reports; the
     * view is then removed from the given layout, destroyed and dropped.
     */
    public static void replaceSmartBanner(FrameLayout layout, Activity activity, final String adUnitId, boolean collapsible) {
        synchronized (bannerLock) {
            if (bannerCallback != null) {
                bannerCallback.onStatus(5, 0);
            }
            if (bannerAd != null) {
                bannerAd.setAdListener(null);
                layout.removeView(bannerAd);
                bannerAd.destroy();
                bannerAd = null;
            }
        }
        // The caller set the flag before posting, so without clearing it the call below would be
        // refused as already loading. With bannerAd now null, that call takes the create path.
        bannerLoading = false;
        loadSmartBannerAd(activity, layout, adUnitId, collapsible);
    }

    /**
     * Same checks, status codes and replace flow as loadSmartBannerAd, but the size is chosen from
     * the screen width and the banner is always placed bottom-centre.
     */
    public static void loadBannerAd(final Activity activity, final FrameLayout layout, final String adUnitId) {
        if (handler == null) {
            if (bannerCallback != null) {
                bannerCallback.onStatus(-2, 1);
            }
            return;
        }
        if (layout == null) {
            if (bannerCallback != null) {
                bannerCallback.onStatus(-2, 2);
            }
            return;
        }
        if (bannerLoading) {
            if (bannerCallback != null) {
                bannerCallback.onStatus(-2, 3);
            }
            return;
        }
        bannerLoading = true;
        if (bannerAd != null) {
            // Destroy it first if reload banner with different ad unit Id
            handler.post(new Runnable() {
                @Override
                public void run() {
                    replaceBanner(layout, activity, adUnitId);
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: screenWidth 2400 and density 3 give screenWidthDp 800. With scaleX 1, 160 *
                // 1 * 3 = 480 is subtracted, leaving availableSpace 320, so BANNER is used.
                int screenWidthDp = (int)((float)AppUtil.screenWidth / AppUtil.density);
                int availableSpace = screenWidthDp - (int)(160f * AppUtil.scaleX * AppUtil.density);
                AdSize bannerSize = AdSize.BANNER;
                // Both thresholds are strict. For example, screenWidth 2560, density 2 and scaleX
                // 1 give 1280 - 320 = 960, which is above 728, so LEADERBOARD. A screenWidth of
                // 1920 gives 960 - 320 = 640, so FULL_BANNER. A value of exactly 728 also gives
                // FULL_BANNER.
                if (availableSpace > 728) bannerSize = AdSize.LEADERBOARD;
                else if (availableSpace > 468) bannerSize = AdSize.FULL_BANNER;
                synchronized (bannerLock) {
                    bannerAd = new AdView(activity);
                    bannerAd.setAdUnitId(adUnitId);
                    bannerAd.setAdSize(bannerSize);
                    bannerAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            bannerLoading = false;
                            if (bannerCallback != null) {
                                bannerCallback.onStatus(4, 0);
                            }
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            bannerLoading = false;
                            int code = loadAdError.getCode();
                            if (bannerCallback != null) {
                                bannerCallback.onStatus(-1, code);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            bannerLoading = false;
                            int w = 0, h = 0;
                            synchronized (bannerLock) {
                                if (bannerAd != null) {
                                    bannerAd.requestLayout();
                                    bannerAd.bringToFront();
                                    bannerAd.invalidate();
                                    // Width and height come from the chosen AdSize in pixels; both
                                    // stay 0 if the banner was released before this callback.
                                    AdSize adSize = bannerAd.getAdSize();
                                    w = adSize.getWidthInPixels(activity);
                                    h = adSize.getHeightInPixels(activity);
                                }
                            }
                            if (bannerCallback != null) {
                                bannerCallback.onStatus(3, 0);
                            }
                            if (bannerCallback != null) {
                                // The banner is centred horizontally and placed on the bottom
                                // edge. For example, screenWidth 1080 and w 960 give x 60, and
                                // reserved2 2000 and h 150 give y 1850.
                                bannerCallback.onBannerLayout((AppUtil.screenWidth - w) / 2, AppUtil.screenHeight - h, w, h);
                            }
                        }
                    });
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The gravity is fixed to the bottom here, so bannerGravity has no effect on
                    // this banner.
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    bannerAd.setLayoutParams(params);
                    layout.addView(bannerAd);
                    if (bannerCallback != null) {
                        bannerCallback.onStatus(1, 0);
                    }
                    try {
                        AdRequest adRequest =  new AdRequest.Builder().build();
                        bannerAd.loadAd(adRequest);
                        if (bannerCallback != null) {
                            bannerCallback.onStatus(2, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bannerLoading = false;
                        if (bannerCallback != null) {
                            bannerCallback.onStatus(-2, 3);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same teardown as replaceSmartBanner, then a reload through loadBannerAd, which recomputes
     * the size from the screen.
     */
    public static void replaceBanner(FrameLayout layout, Activity activity, String adUnitId) {
        synchronized (bannerLock) {
            if (bannerCallback != null) {
                bannerCallback.onStatus(5, 0);
            }
            if (bannerAd != null) {
                bannerAd.setAdListener(null);
                layout.removeView(bannerAd);
                bannerAd.destroy();
                bannerAd = null;
            }
        }
        // Cleared so the following loadBannerAd is not refused as busy.
        bannerLoading = false;
        loadBannerAd(activity, layout, adUnitId);
    }

    /**
     * Used as the init completion callback. It logs one line per mediation adapter, in the form
     * [class : status], under the Admob tag.
     */
    public static void logAdapterStatus(InitializationStatus status) {
        for (Map.Entry<String, AdapterStatus> entry : status.getAdapterStatusMap().entrySet()) {
            String adapterClass = entry.getKey();
            AdapterStatus adapterStatus = entry.getValue();
            Log.i("Admob", String.format(Locale.US, "[%s : %s]", adapterClass, adapterStatus.toString()));
        }
    }

    /**
     * Takes bannerLock and tears the banner down. bannerLoading is cleared even when no banner
     * exists, and status 5 is reported only when one did. postDestroyBanner is the variant that
     * runs this on the main thread.
     */
    public static void destroyBanner(FrameLayout layout) {
        synchronized (bannerLock) {
            bannerLoading = false;
            if (bannerAd != null) {
                bannerAd.setAdListener(null);
                if (bannerCallback != null) {
                    bannerCallback.onStatus(5, 0);
                }
                // When layout is null, the view is destroyed and dropped from bannerAd but stays
                // attached to its parent.
                if (layout != null) {
                    layout.removeView(bannerAd);
                }
                bannerAd.destroy();
                bannerAd = null;
            }
        }
    }

    /**
     * Sends a fresh request on the existing view without touching bannerLoading or the refresh
     * schedule. With no banner it reports -2, 7. An exception from loadAd is only printed.
     */
    public static void loadBanner() {
        synchronized (bannerLock) {
            if (bannerAd != null) {
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAd.loadAd(adRequest);
                    if (bannerCallback != null) {
                        bannerCallback.onStatus(2, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                if (bannerCallback != null) {
                    bannerCallback.onStatus(-2, 7);
                }
            }
        }
    }

    /**
     * One step of the auto-refresh loop: it reloads the banner and schedules the next step. When
     * the banner is gone it reports -2, 8 and schedules nothing, which ends the loop.
     */
    public static void refreshBanner(int duration) {
        synchronized (bannerLock) {
            if (bannerAd != null) {
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAd.loadAd(adRequest);
                    if (bannerCallback != null) {
                        bannerCallback.onStatus(2, 0);
                    }
                    Log.i("Admob", "Refresh Banner");
                    scheduleBannerRefresh(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                if (bannerCallback != null) {
                    bannerCallback.onStatus(-2, 8);
                }
            }
        }
    }

    /**
     * Any queued refresh is cancelled first, so at most one is pending. Zero posts a single
     * loadBanner, a negative value only cancels, and a positive value queues refreshBanner after a
     * randomized delay.
     */
    public static void scheduleBannerRefresh(int duration) {
        if (handler == null) {
            if (bannerCallback != null) {
                bannerCallback.onStatus(-2, 6);
            }
            return;
        }
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        refreshRunnable = null;
        // duration in second
        if (duration == 0) {  // disable auto reload
            handler.post(() -> loadBanner());
        }
        else if (duration > 0) {
            refreshRunnable = () -> refreshBanner(duration);
            Random random = new Random();
            // add some randomization
            int delay = duration;
            // nextInt(duration / 2) adds 0 to duration/2 - 1 seconds, and the guard avoids
            // nextInt(0), which throws. For example, duration 60 gives a delay of 60 to 89
            // seconds.
            if (duration / 2 > 0) delay += random.nextInt(duration / 2);
            // Floor of 30 seconds. For example, duration 1 has no random part, and its delay of 1
            // becomes 30.
            if (delay < 30) delay = 30;
            // Cast to long before multiplying, so the millisecond value is computed in long
            // arithmetic.
            handler.postDelayed(refreshRunnable, (long)delay * 1000);
        }
    }


    /**
     * Only the first call creates the handler and starts the SDK; later calls return at once. The
     * handler is bound to the main looper whatever thread calls this, so every posted ad task runs
     * on the UI thread.
     */
    public static void init(Activity activity) {
        if (handler != null) return;

        handler = new Handler(Looper.getMainLooper());

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize( activity, status -> logAdapterStatus(status));
    }

    /**
     * Vertical gravity of the smart banner (loadSmartBannerAd), top unless set.
     */
    public static void setBannerGravity(int gravity) {
        // Read when a smart banner is created, so a change affects the next loadSmartBannerAd and
        // not a banner already shown.
        bannerGravity = gravity;
    }

    /**
     * Returns false and reports -2, 9 before init. Otherwise it tells only whether a banner view
     * exists, which is already true while its first request is still pending.
     */
    public static boolean isBannerLoaded() {
        if (handler == null) {
            if (bannerCallback != null) {
                bannerCallback.onStatus(-2, 9);
            }
            return false;
        }
        synchronized (bannerLock) {
            return bannerAd != null;
        }
    }

    /**
     * Queues destroyBanner on the main thread; before init it reports -2, 5 and does nothing.
     */
    public static void postDestroyBanner(FrameLayout layout) {
        if (handler == null) {
            if (bannerCallback != null) {
                bannerCallback.onStatus(-2, 5);
            }
            return;
        }
        handler.post(() -> destroyBanner(layout));
    }

    /**
     * Before init it reports -2, 2, and with no ad unit id it reports -2, 3. The show flag is
     * stored before posting, so a later call overrides an earlier one still waiting for its ad. On
     * the main thread it either starts a load or, if an ad is already held, reports it ready at
     * once.
     */
    public static void loadInterstitial(final Activity activity, boolean show) {
        if (handler == null) {
            if (interstitialCallback != null) {
                interstitialCallback.onStatus(-2, 2);
            }
            return;
        }
        if (interstitialAdUnitId == null || interstitialAdUnitId.length() == 0) {
            if (interstitialCallback != null) {
                interstitialCallback.onStatus(-2, 3);
            }
            return;
        }
        showOnLoad = show;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (interstitialLock) {
                    if (interstitialAd == null) {
                        if (interstitialCallback != null) {
                            interstitialCallback.onStatus(2, 0);
                        }
                        try {
                            AdRequest adRequest =  new AdRequest.Builder().build();
                            InterstitialAd.load(activity, interstitialAdUnitId, adRequest,
                                    new InterstitialAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(InterstitialAd ad) {
                                            super.onAdLoaded(ad);
                                            // Stored before the ready reports, so a
                                            // showInterstitial triggered below finds it.
                                            interstitialAd = ad;
                                            interstitialAd.setImmersiveMode(true);

                                            // handle callback
                                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                // Dismissal releases the ad and reports 6, so the
                                                // next loadInterstitial requests a fresh one.
                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    super.onAdDismissedFullScreenContent();
                                                    interstitialAd = null;
                                                    if (interstitialCallback != null) {
                                                        interstitialCallback.onStatus(6, 0);
                                                    }
                                                }

                                                // A failed show also releases the ad and reports -1
                                                // with the SDK error code.
                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    super.onAdFailedToShowFullScreenContent(adError);
                                                    interstitialAd = null;
                                                    if (interstitialCallback != null) {
                                                        interstitialCallback.onStatus(-1, adError.getCode());
                                                    }
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    super.onAdShowedFullScreenContent();
                                                    if (interstitialCallback != null) {
                                                        interstitialCallback.onStatus(5, 0);
                                                    }
                                                }
                                            });
                                            if (interstitialCallback != null) {
                                                interstitialCallback.onReady(true);
                                                interstitialCallback.onStatus(3, 0);
                                            }

                                            // The flag is read when the load finishes, so it
                                            // reflects the latest loadInterstitial call, not
                                            // necessarily the one that started this load.
                                            if (isShowOnLoad()) {
                                                // showInterstitial posts again, so the show happens
                                                // in a later main-thread task.
                                                showInterstitial(activity);
                                            }
                                        }
                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            super.onAdFailedToLoad(loadAdError);
                                            interstitialAd = null;
                                            int code = loadAdError.getCode();
                                            // Like banner failures, this code is the load error
                                            // code itself.
                                            if (interstitialCallback != null) {
                                                interstitialCallback.onStatus(-1, code);
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            // If building or starting the request throws, -2, 4 is reported and no
                            // ad is stored.
                            e.printStackTrace();
                            if (interstitialCallback != null) {
                                interstitialCallback.onStatus(-2, 4);
                            }
                        }
                    }
                    else { // interstitialAd != null
                        // Reuses the held ad. It reports 3 and then onReady, the reverse of the
                        // fresh-load order, and shows the ad if that was requested.
                        if (interstitialCallback != null) {
                            interstitialCallback.onStatus(3, 0);
                            interstitialCallback.onReady(true);
                        }
                        if (isShowOnLoad()) {
                            showInterstitial(activity);
                        }
                    }
                }
            }
        });
    }

    /**
     * Before init it reports -2, 5. On the main thread, with no held ad it reports 2 and requests
     * one. With an ad already held it only calls onReady(true), without a status 3.
     */
    public static void loadRewarded(final Activity activity) {
        if (handler == null) {
            if (rewardedCallback != null) {
                rewardedCallback.onStatus(-2, 5);
            }
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (rewardedLock) {
                    if (rewardedAd == null) {
                        try {
                            if (rewardedCallback != null) {
                                rewardedCallback.onStatus(2, 0);
                            }
                            AdRequest adRequest =  new AdRequest.Builder().build();
                            RewardedAd.load(activity, rewardedAdUnitId, adRequest,
                                    new RewardedAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(RewardedAd ad) {
                                            // Stored before the reports, so showRewarded can use
                                            // the ad as soon as onReady fires.
                                            rewardedAd = ad;
                                            if (rewardedCallback != null) {
                                                rewardedCallback.onStatus(3, 0);
                                                rewardedCallback.onReady(true);
                                            }

                                            // A failed show and the start of showing both release
                                            // the ad. Dismissal only reports 5, since the ad is
                                            // already gone by then.
                                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    if (rewardedCallback != null) {
                                                        rewardedCallback.onStatus(5, 0);
                                                    }
                                                }

                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    rewardedAd = null;
                                                    if (rewardedCallback != null) {
                                                        rewardedCallback.onStatus(-1, adError.getCode());
                                                    }
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    rewardedAd = null; // once shown, release it.
                                                    if (rewardedCallback != null) {
                                                        rewardedCallback.onStatus(4, 0);
                                                    }
                                                }
                                            });
                                            super.onAdLoaded(ad);
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            rewardedAd = null;
                                            if (rewardedCallback != null) {
                                                rewardedCallback.onStatus(-1, loadAdError.getCode());
                                            }
                                            super.onAdFailedToLoad(loadAdError);
                                        }
                                    });
                        } catch (Exception e) {
                            // If the request cannot be started, -2, 6 is reported and no ad is
                            // stored.
                            e.printStackTrace();
                            if (rewardedCallback != null) {
                                rewardedCallback.onStatus(-2, 6);
                            }
                        }
                    }
                    else {
                        if (rewardedCallback != null) {
                            rewardedCallback.onReady(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Before init the id is dropped and -2, 1 is reported. Otherwise it is stored and reported as
     * 1. The id is read when a posted load runs, so a change affects later loads only.
     */
    public static void setInterstitialAdUnitId(String adUnitId) {
        if (handler == null) {
            if (interstitialCallback != null) {
                interstitialCallback.onStatus(-2, 1);
            }
            return;
        }
        interstitialAdUnitId = adUnitId;
        if (interstitialCallback != null) {
            interstitialCallback.onStatus(1, 0);
        }
    }

    /**
     * Posts the show to the main thread. There it reports 4 and calls show when an ad is held, -2,
     * 6 when none is, and -2, 7 if show throws. The ad is released later by its content callback,
     * not here.
     */
    public static void showInterstitial(final Activity activity) {
        if (handler == null) {
            if (interstitialCallback != null) {
                interstitialCallback.onStatus(-2, 5);
            }
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (interstitialLock) {
                    if (interstitialAd != null) {
                        try {
                            if (interstitialCallback != null) {
                                interstitialCallback.onStatus(4, 0);
                            }
                            interstitialAd.show(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (interstitialCallback != null) {
                                interstitialCallback.onStatus(-2, 7);
                            }
                        }
                    }
                    else {
                        if (interstitialCallback != null) {
                            interstitialCallback.onStatus(-2, 6);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same rule as setInterstitialAdUnitId: before init the id is ignored and -2, 1 is reported;
     * otherwise it is stored and reported as 1.
     */
    public static void setRewardedAdUnitId(String adUnitId) {
        if (handler == null) {
            if (rewardedCallback != null) {
                rewardedCallback.onStatus(-2, 1);
            }
            return;
        }
        rewardedAdUnitId = adUnitId;
        if (rewardedCallback != null) {
            rewardedCallback.onStatus(1, 0);
        }
    }

    /**
     * Runs on the calling thread with no handler check; showPostRewarded is the variant that moves
     * it to the main thread. The response info is captured before show so the reward listener can
     * name the mediation adapter. A report of -2, 7 means no ad is held, and -2, 8 means show
     * threw.
     */
    public static void showRewarded(final Activity activity) {
        synchronized (rewardedLock) {
            if (rewardedAd != null) {
                try {
                    ResponseInfo ri = rewardedAd.getResponseInfo();
                    rewardedAd.show(activity, new RewardEarnedListener(ri));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (rewardedCallback != null) {
                        rewardedCallback.onStatus(-2, 8);
                    }
                }
            }
            else {
                if (rewardedCallback != null) {
                    rewardedCallback.onStatus(-2, 7);
                }
            }
        }
    }

    /**
     * Queues showRewarded on the main thread; before init it reports -2, 7, the same code
     * showRewarded uses when no ad is held.
     */
    public static void showPostRewarded(Activity activity) {
        if (handler == null) {
            if (rewardedCallback != null) {
                rewardedCallback.onStatus(-2, 7);
            }
            return;
        }
        handler.post(() -> showRewarded(activity));
    }

    // status: 1 created, 2 requested, 3 loaded, 4 closed, 5 removed; -1 SDK error code, -2 internal error
    public static abstract class BannerCallback {
        /**
         * Receives the banner's rectangle in pixels after each successful load. The smart loader
         * reports x 0 and the view's top; the sized loader reports a centred bottom position.
         */
        public abstract void onBannerLayout(int x, int y, int w, int h);

        /**
         * Has an empty default, so a subclass only has to handle the layout.
         */
        public void onStatus(int status, int error) {}
    }

    // status: 1 ad unit set, 2 requested, 3 loaded, 4 showing, 5 shown, 6 dismissed; -1 SDK error code, -2 internal error
    public static abstract class InterstitialCallback {
        /**
         * Called with true when an ad loads or is already held; this class only ever passes true.
         */
        public abstract void onReady(boolean ready);
        public abstract void onStatus(int status, int error);

    }

    // status: 1 ad unit set, 2 requested, 3 loaded, 4 shown, 5 dismissed, 6 reward earned; -1 SDK error code, -2 internal error
    public static abstract class RewardedCallback {
        /**
         * type and amount come from the SDK's reward item, and adapter is the mediation adapter
         * class name of the ad that was shown.
         */
        public abstract void onReward(String type, int amount, String adapter);
        public abstract void onReady(boolean ready);

        public abstract void onStatus(int status, int error);
    }

    /**
     * Accessors for the shared state. The lock getters let outside code synchronize with the
     * methods above.
     */
    public static Object getBannerLock() {
        return bannerLock;
    }

    public static AdView getBannerAd() {
        return bannerAd;
    }

    /**
     * Replaces the reference directly, without destroying or detaching the previous view, and
     * returns what was stored.
     */
    public static AdView setBannerAd(AdView bannerAd) {
        AdManager.bannerAd = bannerAd;
        return AdManager.bannerAd;
    }

    /**
     * Setting true blocks new banner loads until a load outcome, a replace or destroyBanner clears
     * it.
     */
    public static boolean setBannerLoading(boolean bannerLoading) {
        AdManager.bannerLoading = bannerLoading;
        return AdManager.bannerLoading;
    }

    public static Object getInterstitialLock() {
        return interstitialLock;
    }

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static InterstitialAd setInterstitialAd(InterstitialAd interstitialAd) {
        AdManager.interstitialAd = interstitialAd;
        return AdManager.interstitialAd;
    }

    /**
     * Reflects the show flag of the most recent loadInterstitial call.
     */
    public static boolean isShowOnLoad() {
        return showOnLoad;
    }

    public static String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public static Object getRewardedLock() {
        return rewardedLock;
    }

    public static RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public static RewardedAd setRewardedAd(RewardedAd rewardedAd) {
        AdManager.rewardedAd = rewardedAd;
        return AdManager.rewardedAd;
    }

    public static String getRewardedAdUnitId() {
        return rewardedAdUnitId;
    }
}
