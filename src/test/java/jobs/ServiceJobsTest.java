/*
 * Exercises the flows that pass through outside services: rewarded, banner and interstitial ads,
 * in-app billing, Facebook and Google sign-in, embedded web pages and their callbacks, queued
 * server notices, the remote config's update and rating prompts, and consent followed by the
 * notification permission. Test hooks on the service classes, such as setPaidForTest,
 * setAccountForTest, setUserForTest and setConsentStatusForTest, choose each service's answer, and
 * some tests write files under target/servers for the server to return. welcome() resets static
 * state in SplashScene, AppHelper and the sign-in helper before starting a Host, so each test
 * begins as a new launch would; hub() builds on it to reach a logged-in account. The helpers are
 * static and take the host as an argument.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import com.ralvenex.itw.itwmj16.R;

import ads.AdManager;
import app.core.AppUtil;
import app.gfx.Button2;
import app.gfx.TextSprite;
import app.lobby.AppHelper;
import app.lobby.CoinScene;
import app.lobby.HomeScene;
import app.lobby.LoginScene;
import app.lobby.LoginScreen;
import app.lobby.MainMenuScene2;
import app.lobby.MainMenuScreen;
import app.lobby.MainMenuScreen2;
import app.lobby.MainMenuScreen3;
import app.lobby.PaymentScene;
import app.lobby.RewardScene;
import app.lobby.SinglePlayScene;
import app.lobby.SplashScene;
import app.lobby.SubMenuScene;
import app.lobby.WelcomeScene;
import game.MahjongGameScreen;
import host.Host;
import host.ShadowGl2ActivityManager;
import host.ShadowXml;

/** The jobs that go through ads, billing, sign-in, web pages, server notices, consent, rating and updates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h640dp-land-mdpi", shadows = {ShadowXml.class, ShadowGl2ActivityManager.class})
public class ServiceJobsTest {
    // Base URL of the API server, from the apiUrl system property; the web page URLs checked below
    // begin with it.
    static final String API = System.getProperty("apiUrl");
    // The key by which watchAd finds the ad box among the scene's children.
    static final long AD_BOX = 2131362194L;

    static Host welcome() {
        SplashScene.firstLaunch = true; // a new process: the splash screen fetches the config again
        AppHelper.tempCodeA = 0; // and no update or rating asked yet
        AppHelper.tempTextD = "";
        ads.GoogleSignInHelper.client = null; // nor a sign-in client of an earlier activity
        Host host = new Host().start();
        assertTrue(host.waitFor(WelcomeScene.class, 10000));
        // The 500 extra frames let the welcome screen settle before the first tap.
        host.frames(500);
        return host;
    }

    /** A new account (quick register), logged in, at the hub with the day's bonus claimed. */
    static Host hub() {
        Host host = welcome();
        // Quick registration as in the account tests: create, confirm, close the result, log in at
        // 475,270, then 251,196 claims the bonus.
        host.tap(244, 260);
        assertTrue(host.waitFor(LoginScene.class, 5000));
        host.tap(305, 192);
        host.press("positive");
        host.frames(1500);
        host.press("positive");
        host.tap(475, 270);
        assertTrue(host.waitFor(LoginScreen.class, 5000));
        host.frames(1000);
        host.tap(251, 196);
        host.frames(1000);
        return host;
    }

    static void open(Host host, float x, float y, Class<?> scene) {
        host.tap(x, y);
        assertTrue(host.waitFor(scene, 5000));
        host.frames(1000);
    }

    static void back(Host host, Class<?> scene) {
        host.back();
        assertTrue(host.waitFor(scene, 5000));
        host.frames(500);
    }

    /** Waits until the screen shows the text, as after a server's answer. */
    static boolean shows(Host host, String text) {
        // Up to 100 rounds of 50 frames before the final check, for texts that arrive with a
        // server's reply.
        for (int i = 0; i < 100 && !host.screen().contains(text); i++) host.frames(50);
        return host.screen().contains(text);
    }

    static int points(Host host) {
        // Parses what follows the 8-character "Points: " label, so "Points: 11000" gives 11000; -1
        // when no such label is shown.
        for (String t : host.texts()) if (t.startsWith("Points: ")) return Integer.parseInt(t.substring(8));
        return -1;
    }

    /** Watches the rewarded ad of the box once it is ready; returns the box's countdown after. */
    static int watchAd(Host host) {
        Button2 box = (Button2) host.scene().findChildByKey(AD_BOX);
        for (int i = 0; i < 1200 && !box.isEnabled(); i++) host.frames(100); // the cooldown runs out (its second ticks run late on a busy machine)
        assertTrue(box.isEnabled());
        long down = SystemClock.uptimeMillis(); // a tap held across the box's load calls of each second
        // The up event comes 1200 ms after the down, with 1200 frames between, so the tap spans
        // the box's once-a-second load calls.
        host.activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 480, 400, 0));
        host.frames(1200);
        host.activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, 480, 400, 0));
        host.frames(2000);
        // After the ad the box is disabled again, and its TextSprite child shows the new
        // countdown; 0 is returned when it has no text child.
        assertFalse(box.isEnabled());
        for (Object child : box.children) if (child instanceof TextSprite t) return Integer.parseInt(t.getPlainText());
        return 0;
    }

    @Test
    public void freePointsForWatchedAdsWithCooldownBannersAndInterstitial() {
        Host host = welcome();
        open(host, 716, 260, SinglePlayScene.class);
        host.type("Mei");
        host.press("positive");
        SharedPreferences prefs = host.activity.getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
        prefs.edit().putFloat("SingleGameSpeed", 0.5F).commit(); // the game's fastest pace
        open(host, 180, 280, MahjongGameScreen.class);
        MahjongGameScreen table = (MahjongGameScreen) host.scene();
        host.frames(4000);
        host.tap(915, 310); // the game's menu: auto-play
        host.frames(300);
        host.tap(672, 76);
        for (int hand = 1; hand <= 2; hand++) { // the interstitial (bit 0x10000): loaded at the deal, shown after every second game
            // Polls until the game reaches state 109, up to 2000 rounds of 200 frames.
            for (int i = 0; i < 2000 && table.gameState != 109; i++) host.frames(200); // a hand takes up to three minutes
            // The interstitial is loaded after the first hand and gone after the second, when it
            // was shown.
            assertEquals(hand == 1, AdManager.interstitialAd != null);
            host.tap(hand == 1 ? 715 : 565, 120); // the next hand, then exit
            // After the first hand, waits for the state to leave 109, so the next round does not
            // see the old hand's end.
            for (int i = 0; i < 100 && hand == 1 && table.gameState == 109; i++) host.frames(100);
        }
        assertTrue(host.waitFor(WelcomeScene.class, 10000));
        open(host, 716, 260, SinglePlayScene.class);
        long points = AppUtil.decodeLong(prefs.getString("SingleRecord_Point", AppUtil.encryptLong(10000))); // unset until a won hand or a loaded record stores it
        open(host, 780, 500, HomeScene.class);
        String timeServer = AppHelper.enumUrl1;
        AppHelper.enumUrl1 = "https://localhost:1/"; // no time server: the device's clock stands in, in the server's seconds
        // With the time server unreachable, ServerTimeTask returns the device clock in seconds,
        // within 5 of the test's own reading.
        assertEquals(System.currentTimeMillis() / 1000, new HomeScene.ServerTimeTask(null).doInBackground(), 5);
        // Put back so later server-time calls use the saved URL.
        AppHelper.enumUrl1 = timeServer;
        assertTrue(AdManager.bannerAd.isAttachedToWindow()); // bit 0x100000
        int countdown = watchAd(host);
        assertTrue(shows(host, "You got 1000 points. Points now: " + (points + 1000)));
        assertEquals(points + 1000, AppUtil.decodeLong(prefs.getString("SingleRecord_Point", "")));
        // The cooldown shown after the first ad lies between 11 and 20.
        assertTrue(countdown > 10 && countdown <= 20);
        watchAd(host); // again once the cooldown has run out on the screen
        assertTrue(shows(host, "You got 1000 points. Points now: " + (points + 2000)));

        // A logged-in account's reward scene pays 1000 points per watched ad as well.
        host = hub();
        assertTrue(AdManager.bannerAd.isAttachedToWindow()); // bit 0x10
        int before = points(host);
        open(host, 780, 520, RewardScene.class);
        countdown = watchAd(host);
        assertEquals(before + 1000, points(host));
        assertTrue(countdown > 10 && countdown <= 20);
    }

    @Test
    public void buyCoins() throws Exception {
        Host host = hub();
        open(host, 480, 345, PaymentScene.class);
        // The price label is found by key 101, then by key 100 inside it.
        TextSprite price = (TextSprite) host.scene().findChildByKey(101).findChildByKey(100L);
        assertEquals("US$0.99", price.getPlainText());
        // Without a paid answer set, the purchase is cancelled and a toast says so.
        host.tap(160, 395);
        assertEquals("The purchase was cancelled.", host.toast());
        // setPaidForTest makes purchases complete; it is reset in finally so later taps and tests
        // cancel again.
        BillingClient.setPaidForTest(true);
        try {
            host.tap(395, 395);
            host.frames(3000);
        } finally {
            BillingClient.setPaidForTest(false);
        }
        assertTrue(shows(host, "You got 5 coins. Coins now: 5."));
        SharedPreferences gwu = host.activity.getSharedPreferences("GWU", 0);
        // A GWCount of 0 shows no purchase is left waiting for verification.
        assertEquals(0, gwu.getInt("GWCount", -1));
        host.press("OK");

        // A purchase that an earlier run stored but did not get verified: the hub reminds of it.
        String json = "{\"orderId\":\"GPA.test-1\",\"productId\":\"coins11\",\"purchaseToken\":\"t1\",\"obfuscatedAccountId\":\"" + AppHelper.userId + "\"}";
        gwu.edit().putInt("GWCount", 1).putString("GWOrder1", "GPA.test-1").putString("GWJson1", json).putString("GWSign1", "s").commit();
        // Going back to the hub brings the pending-purchase notice, whose OK leads to the payment
        // scene; verifying the order adds 11 coins to the 5 held, making 16, and the count drops
        // to 0.
        back(host, LoginScreen.class);
        assertTrue(host.screen().contains("A purchase is still being processed."));
        host.press("OK");
        assertTrue(host.waitFor(PaymentScene.class, 5000));
        host.frames(3000);
        assertTrue(shows(host, "You got 11 coins. Coins now: 16. Order: GPA.test-1"));
        assertEquals(0, gwu.getInt("GWCount", -1));
    }

    @Test
    public void facebookAndGoogleSignInLogInWithTheirTypeOrSayTheyFailed() {
        Host host = welcome();
        open(host, 244, 260, LoginScene.class);
        // With no Facebook user set, the button at 710,230 reports sign-in as not available.
        host.tap(710, 230);
        assertTrue(host.screen().contains("Facebook sign-in failed (Facebook sign-in is not available)."));
        host.press("OK");
        host.tap(880, 230); // the host's sign-in screen answers
        host.frames(300);
        assertTrue(host.screen().contains("Google sign-in failed."));
        host.press("OK");
        back(host, WelcomeScene.class);
        open(host, 244, 260, LoginScene.class);

        // The test hooks supply a signed-in user for each provider.
        social.AdManager.setUserForTest("12345", "token-1");
        host.tap(710, 230);
        assertTrue(host.waitFor(LoginScreen.class, 10000));
        assertEquals(1, AppHelper.loginType);
        // Facebook logins are type 1, with the account built as the user id, an underscore and the
        // fb_app_id string; Google logins are type 2, with the id and email joined by #.
        assertEquals("12345_" + host.activity.getString(R.string.fb_app_id), AppHelper.account);
        host.tap(251, 196); // the day's bonus panel, then back: logged out
        back(host, WelcomeScene.class);
        open(host, 244, 260, LoginScene.class);
        GoogleSignIn.setAccountForTest("g-7", "mei@example.com", "Mei");
        host.tap(880, 230);
        assertTrue(host.waitFor(LoginScreen.class, 10000));
        assertEquals(2, AppHelper.loginType);
        assertEquals("g-7#mei@example.com", AppHelper.account);
    }

    static void menu(Host host, String label) {
        // Opens the welcome menu at 36,28 and clicks the entry whose visible text equals label.
        host.tap(36, 28);
        host.frames(300);
        clickLabel(host.activity.getWindow().getDecorView(), label);
        host.frames(500);
    }

    static boolean clickLabel(View v, String label) {
        // Depth-first over the view tree: when a shown TextView child has the label's text, its
        // parent is clicked, and a true result ends the search; otherwise the search goes on into
        // the child.
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c instanceof TextView t && t.isShown() && label.contentEquals(t.getText()) && g.performClick()) return true;
                if (clickLabel(c, label)) return true;
            }
        }
        return false;
    }

    /** The scene's web page asks the app for a URL of the web host, as its links and redirects do. */
    static void page(Host host, String query) {
        WebView web = AppHelper.webView;
        // Calls the web view client's onPageStarted with an API URL carrying the query, so the app
        // acts on the query's parameters as it does when the page navigates.
        shadowOf(web).getWebViewClient().onPageStarted(web, API + "?" + query, null);
        host.frames(500);
    }

    @Test
    public void webPagesOpenWithTheirUrlsAndTheirCallbacksAct() {
        // The shared prefix of URLs whose height is not checked here.
        String common = "width=960&height=";
        Host host = welcome();
        menu(host, "Terms");
        // The terms page is type 14 and carries the 960 by 640 screen size.
        assertTrue(host.webUrl().startsWith(API + "?type=14&width=960&height=640&"));
        host.press("positive");
        menu(host, "Rules");
        assertTrue(host.webUrl().startsWith(API + "?type=15&"));
        host.press("positive");

        open(host, 716, 260, SinglePlayScene.class);
        host.type("Mei");
        host.press("positive");
        open(host, 580, 280, MainMenuScreen.class);
        // The single-play page URL ends with the version, 13 rN=value pairs, a 32-digit hex key
        // and the nickname.
        assertTrue(host.webUrl().matches(".*&version=1.0.1(&r\\d+=\\d+){13}&key=[0-9a-f]{32}&name=Mei"));
        // rr12=500 sets the single-play points to 500.
        page(host, "rr12=500");
        SharedPreferences prefs = host.activity.getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
        assertEquals(500, AppUtil.decodeLong(prefs.getString("SingleRecord_Point", "")));
        back(host, SinglePlayScene.class);
        back(host, WelcomeScene.class);
        open(host, 244, 260, LoginScene.class);
        // The login scene's privacy link opens a fixed page on the vendor's site.
        host.tap(687, 146);
        assertEquals("https://www.vendor.example/Privacy.phtml", host.webUrl());
        host.press("positive");

        host = hub();
        // The & on both sides keeps the match exact, so a user id of 12 is not found inside
        // userid=123.
        String user = "&userid=" + AppHelper.userId + "&";
        open(host, 760, 345, CoinScene.class);
        assertTrue(host.webUrl().startsWith(API + "?type=0&" + common) && host.webUrl().contains(user));
        // point sets the new total and addpoint the gain that the message reports.
        page(host, "point=12345&addpoint=345");
        assertEquals(12345, points(host));
        assertTrue(shows(host, "You got 345 points. Points now: 12345"));
        host.press("OK");
        page(host, "point=1.5&logout="); // values that are no whole numbers act on nothing
        assertEquals(12345, points(host));
        back(host, LoginScreen.class);
        // Both hub pages open with the same type 0 URL carrying the user id.
        Object[][] pages = {{480f, 181f, MainMenuScreen3.class}, {760f, 181f, SubMenuScene.class}};
        for (Object[] p : pages) {
            open(host, (float) p[0], (float) p[1], (Class<?>) p[2]);
            assertTrue(host.webUrl().startsWith(API + "?type=0&" + common) && host.webUrl().contains(user));
            back(host, LoginScreen.class);
        }
        open(host, 200, 181, MainMenuScene2.class);
        open(host, 720, 245, MainMenuScreen2.class);
        assertTrue(host.webUrl().startsWith(API + "?type=0&" + common) && host.webUrl().contains(user));
        back(host, MainMenuScene2.class);
        back(host, LoginScreen.class);
        open(host, 480, 345, PaymentScene.class);
        host.tap(860, 285); // other payment: the browser
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser is sent a type 5 URL with zero width and height and the user id.
        assertTrue(browser.getDataString().startsWith(API + "?type=5&width=0&height=0&") && browser.getDataString().contains(user));
        back(host, LoginScreen.class);
        open(host, 480, 181, MainMenuScreen3.class);
        // logout=1 ends the session and returns to the splash scene.
        page(host, "logout=1");
        assertTrue(host.waitFor(SplashScene.class, 5000));
    }

    @Test
    public void queuedServerNoticesShowOneAfterAnother() throws Exception {
        // Each line is number|title|text; judged by the checks below, 16 and 64 show dialogs (with
        // the HTML tags removed), 128 a web page, 4096 a link opened for a result, and 8192 a
        // toast.
        Files.writeString(Paths.get("target/servers/notices.txt"), "16|Notice|Hello players\n64|News|<b>Big</b> news\n128|Page|"
                + API + "news\n4096|Link|" + API + "link\n8192||Toast text\n");
        Host host = hub(); // the login reply brings them
        assertTrue(shows(host, "text[Notice] text[Hello players]"));
        host.press("OK");
        host.frames(1000);
        assertTrue(host.screen().contains("text[News] text[Big news]"));
        host.press("OK");
        host.frames(1000);
        assertEquals(API + "news", host.webUrl());
        host.press("positive");
        host.frames(1000);
        ShadowActivity.IntentForResult link = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(API + "link", link.intent.getDataString());
        // Answering the link with RESULT_OK lets the queue move on to the toast.
        shadowOf(host.activity).receiveResult(link.intent, Activity.RESULT_OK, null);
        host.frames(1000);
        assertEquals("Toast text", host.toast());
    }

    @Test
    public void updatePromptAndRatingWhenTheConfigAsksThenRateFromTheMenu() throws Exception {
        // The config asks for a rating, a forced update at an API URL, and two ad units.
        Files.writeString(Paths.get("target/servers/config.txt"), "<ratemessage type=\"1\" index=\"7\">Enjoying the game?</ratemessage>"
                + "<update><url>" + API + "new</url><force>1</force></update>"
                + "<admobid_banner>banner-unit</admobid_banner><admobid_interstitial>interstitial-unit</admobid_interstitial>");
        Host host = welcome();
        List<Object> marquees = new ArrayList<>(AppHelper.marquees);
        AppHelper.savePreferences(host.activity); // saved once more, as a config check or a login does
        // Saving again must leave the marquee list unchanged, with no entries doubled.
        assertEquals(marquees, AppHelper.marquees);
        SharedPreferences prefs = host.activity.getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
        assertEquals(marquees.size() - 1, prefs.getInt("MarqueeCount", 0)); // the default one is added at each load
        assertTrue(host.screen().contains("text[Enjoying the game?]"));
        host.press("positive");
        host.frames(500);
        // The rating flow logs its launch under the tag Rating.
        assertTrue(ShadowLog.getLogsForTag("Rating").stream().anyMatch(l -> l.msg.equals("launch Successful")));
        assertTrue(host.screen().contains("text[Update] text[A new version is available. Update now?]"));
        host.press("positive");
        assertEquals(API + "new", shadowOf(host.activity).getNextStartedActivity().getDataString());
        host.tap(244, 260); // a forced update: no login before it
        assertEquals("Please update the app.", host.toast());
        // The menu's Rate item opens the store page for this package.
        menu(host, "Rate");
        assertEquals("market://details?id=" + host.activity.getPackageName(), shadowOf(host.activity).getNextStartedActivity().getDataString());
        new Host().start(); // the next start takes the ad units that the config stored
        assertEquals("interstitial-unit", AppHelper.admobInterstitial);
    }

    @Test
    public void consentAtWelcomeThenNotificationPermission() {
        AppHelper.tempFlagN = false; // as in a new process
        // Consent is required only during this welcome start; it is reset in finally so other
        // tests are not asked.
        ConsentInformation.setConsentStatusForTest(ConsentInformation.ConsentStatus.REQUIRED);
        Host host;
        try {
            host = welcome();
        } finally {
            ConsentInformation.setConsentStatusForTest(ConsentInformation.ConsentStatus.NOT_REQUIRED);
        }
        // After the welcome start consent is obtained, and the notification permission was the
        // last one requested.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(host.activity).getConsentStatus());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is not yet granted, so the reminder flag stays false.
        assertFalse(AppHelper.tempFlagN);
        // Once the permission is granted, a trip to single play and back sets the flag.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        open(host, 716, 260, SinglePlayScene.class);
        back(host, WelcomeScene.class);
        assertTrue(AppHelper.tempFlagN); // reminders are scheduled from now on
    }
}
