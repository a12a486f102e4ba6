/*
 * Runs the account flows that call the API server: quick registration, login with remembered
 * accounts, the forgotten-password form, the hub's daily bonus, the member centre, and the
 * single-play record's server sync, backup key and restore. Each test starts a new Host, drives it
 * by taps and dialog answers, and checks three places: the screen text, the static fields of
 * AppHelper that hold the logged-in account, and the private preferences, where stored passwords
 * are read back through AppUtil.decrypt. Server replies arrive after some frames, so shows() polls
 * the screen instead of checking once. Remembered accounts occupy numbered Saveacc_N and Savepwd_N
 * slots, which the assertions read by index.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvenex.itw.itwmj16.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.AppUtil;
import app.lobby.AccountScreen;
import app.lobby.AppHelper;
import app.lobby.LoginScene;
import app.lobby.LoginScreen;
import app.lobby.MainMenuScene2;
import app.lobby.RecordScreen;
import app.lobby.RoleSelectScene;
import app.lobby.SinglePlayScene;
import app.lobby.WelcomeScene;
import host.Host;
import host.ShadowXml;

/** The account jobs against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h640dp-land-mdpi", shadows = ShadowXml.class)
public class OnlineJobsTest {
    /**
     * Set by openLogin, or directly in the record test, and used by every helper below.
     */
    Host host;

    /** Starts the program and opens the login screen. */
    void openLogin() {
        host = new Host().start();
        assertTrue(host.waitFor(WelcomeScene.class, 10000));
        // The tap at 244,260 on the welcome screen leads to the login scene.
        host.tap(244, 260);
        assertTrue(host.waitFor(LoginScene.class, 5000));
    }

    /** Waits until the screen shows the text. */
    boolean shows(String text) {
        // Up to 100 rounds of 50 frames, 5000 frames in all; the check after the loop gives false
        // if the text never appeared.
        for (int i = 0; i < 100 && !host.screen().contains(text); i++) host.frames(50);
        return host.screen().contains(text);
    }

    /** The create button, confirmed; returns the account the server made. */
    String register() {
        // The create button's question is confirmed and then the success message's OK; the name is
        // read from AppHelper.account, which holds the account the server made.
        host.tap(305, 192);
        host.press("OK");
        assertTrue(shows("Account created."));
        host.press("OK");
        return AppHelper.account;
    }

    SharedPreferences prefs() {
        return host.activity.getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
    }

    /** Types into the login screen's field at x, y and presses the login button. */
    void login(float x, float y, String text) {
        // The tap opens the field's input dialog, OK closes it with the text, and 475,270 is the
        // login button.
        host.tap(x, y);
        host.type(text);
        host.press("OK");
        host.tap(475, 270);
    }

    /** Types into the field at x, y of a form (a tap opens its input dialog). */
    void fill(float x, float y, String text) {
        host.tap(x, y);
        host.type(text);
        host.press("OK");
    }

    /** Taps x, y and waits for the scene. */
    void open(float x, float y, Class<?> scene) {
        host.tap(x, y);
        assertTrue(host.waitFor(scene, 5000));
        host.frames(500);
    }

    /**
     * Depth-first search for the first Spinner under v: a child whose subtree holds none is
     * skipped, and null comes back when the whole tree has none.
     */
    static Spinner spinner(View v) {
        if (v instanceof Spinner s) return s;
        if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) if (spinner(g.getChildAt(i)) != null) return spinner(g.getChildAt(i));
        return null;
    }

    @Test
    public void registerShowsAndSavesTheServersAccount() {
        openLogin();
        String account = register();
        // A quick-registered account name starts with "user"; the name and password are shown and
        // saved as remembered account 1, the password encrypted.
        assertTrue(account.startsWith("user"));
        assertTrue(host.texts().containsAll(java.util.List.of(account, AppHelper.password)));
        assertEquals(account, prefs().getString("Saveacc_1", ""));
        assertEquals(AppHelper.password, AppUtil.decrypt(prefs().getString("Savepwd_1", "")));
        String saved = "a remembered password"; // stored twice, it starts with other bytes each time
        // Two encryptions of the same text differ within their first 21 characters, so equal
        // passwords do not leave equal stored strings, yet decrypt still returns the plain text,
        // as the check above it shows.
        assertTrue(!AppUtil.encrypt(saved).substring(0, 21).equals(AppUtil.encrypt(saved).substring(0, 21)));
    }

    @Test
    public void loginWithRememberedAccountsRefusalsAndLogout() {
        openLogin();
        // Two accounts are made so that the remembered-account list holds two entries.
        String first = register();
        String second = register();
        // The field at 258,273 gets a wrong password and the one at 290,357 an unknown account;
        // each refusal needs its OK before the next step.
        login(258, 273, "wrong1");
        assertTrue(shows("Wrong password."));
        host.press("OK");
        login(290, 357, "ab");
        assertTrue(shows("The account does not exist."));
        host.press("OK");
        host.tap(420, 344); // the saved accounts, newest first
        Spinner list = spinner(host.dialog().getWindow().getDecorView());
        // The list holds both accounts with the newer one at position 0; choosing position 1 puts
        // the first account back into the field.
        assertEquals(2, list.getCount());
        assertEquals(second, list.getItemAtPosition(0));
        list.setSelection(1);
        host.press("OK");
        assertTrue(host.texts().contains(first));
        host.tap(77, 188); // remember password off
        host.tap(475, 270);
        assertTrue(host.waitFor(LoginScreen.class, 10000));
        // After logging in, the first account moves to slot 1 and the second to slot 2, and with
        // remember-password off both password slots are empty: the "x" default means Savepwd_1
        // must exist and hold an empty string for the concatenation to be "".
        assertEquals(first, prefs().getString("Saveacc_1", ""));
        assertEquals(second, prefs().getString("Saveacc_2", ""));
        assertEquals("", prefs().getString("Savepwd_1", "x") + prefs().getString("Savepwd_2", ""));
        host.tap(251, 196); // the day's bonus panel claimed, then back: logged out
        host.back();
        assertTrue(host.waitFor(WelcomeScene.class, 5000));
        // The logout finishes later, so userId is polled for up to 60 rounds of 50 frames before
        // the check that it is back to 0.
        for (int i = 0; i < 60 && AppHelper.userId != 0; i++) host.frames(50);
        assertEquals(0, AppHelper.userId);
        assertEquals("", AppHelper.setMusicEnabled);
    }

    @Test
    public void forgotPasswordSendsTheServiceFormOnceInTwoMinutes() {
        openLogin();
        // The tap at 435,192 opens the problem-report form; the two typed texts fill its contact
        // and message fields in turn.
        host.tap(435, 192);
        assertTrue(host.screen().contains("text[Problem report]"));
        host.type("chen.wei@mail.example.net");
        host.type("I forgot my password");
        host.press("positive");
        assertTrue(shows("Your message was sent."));
        host.press("OK");
        host.tap(435, 192);
        // A second try within two minutes is refused by a toast counting down the wait, and no
        // dialog opens.
        assertTrue(host.toast().startsWith("Please wait 1"));
        assertEquals(null, host.dialog());
        AppHelper.lastServiceRequest = 0; // two minutes later the form shows the remembered contact
        host.tap(435, 192);
        assertTrue(host.screen().contains("field[chen.wei@mail.example.net]"));
        ((TextView) host.dialog().findViewById(R.id.contact)).setText("chen.wei@mail");
        host.type("Again");
        host.press("positive");
        assertEquals("The contact is not a phone number or email address.", host.toast());
        assertEquals("", prefs().getString("ServiceContact", ""));
    }

    @Test
    public void hubCountsLoginsAndClaimsTheBonus() {
        openLogin();
        register();
        host.tap(475, 270);
        assertTrue(host.waitFor(LoginScreen.class, 10000));
        // A new account opens the hub with 10000 points and the claim button for the 1000-point
        // bonus.
        assertTrue(shows("Points: 10000"));
        assertTrue(host.buttons().contains("fill_claim0") && host.texts().contains("1000"));
        // SingleRecord_Login holds the login count in AppUtil's encoding, 1 after this first
        // login.
        assertEquals(1, AppUtil.decodeLong(prefs().getString("SingleRecord_Login", "")));
        host.tap(251, 196);
        if (host.dialog() != null) host.press("OK"); // the video bonus not ready yet
        // Claiming adds 1000, taking 10000 to 11000, and removes the claim button.
        assertTrue(shows("Points: 11000"));
        assertTrue(!host.buttons().contains("fill_claim0"));
    }

    @Test
    public void memberCentreChangesAccountPasswordAndRoleShownInTheInfoBar() {
        openLogin();
        register();
        host.tap(475, 270);
        assertTrue(host.waitFor(LoginScreen.class, 10000));
        host.tap(251, 196); // the day's bonus claimed
        if (host.dialog() != null) host.press("OK");
        // The member centre opens through MainMenuScene2, and 240,245 opens its account form.
        open(200, 181, MainMenuScene2.class);
        open(240, 245, AccountScreen.class);
        // The new account name is built from the user id the server gave.
        String account = "mei" + AppHelper.userId;
        fill(435, 399, account); // the account alone, then the password alone
        // The button at 480,142 submits the form.
        host.tap(480, 142);
        assertTrue(shows("text[Updated.]"));
        host.press("OK");
        // The menu shows the new name once the update has come back.
        assertTrue(host.waitFor(MainMenuScene2.class, 5000) && shows(account));
        open(240, 245, AccountScreen.class);
        // The fields at 281 and 211 take the password and its repeat.
        fill(435, 281, "pw22");
        fill(435, 211, "PW22"); // a repeat that differs in case does not match
        host.tap(480, 142);
        // The comparison is case-sensitive, so pw22 against PW22 is refused and nothing is
        // updated.
        assertTrue(shows("text[The passwords do not match.]"));
        host.press("OK");
        fill(435, 281, "pw22");
        fill(435, 211, "pw22");
        host.tap(480, 142);
        assertTrue(shows("text[Updated.]"));
        host.press("OK");
        assertTrue(host.waitFor(MainMenuScene2.class, 5000));
        // The remembered account slot and the decrypted stored password follow both changes, as
        // does AppHelper.password.
        assertEquals(account, prefs().getString("Saveacc_1", ""));
        assertEquals("pw22", AppHelper.password);
        assertEquals("pw22", AppUtil.decrypt(prefs().getString("Savepwd_1", "")));
        // In role select, 912,290 steps to the next role and 480,320 picks its avatar; the info
        // bar then shows the sprite named r2icons.png.
        open(480, 245, RoleSelectScene.class);
        host.tap(912, 290); // the next role, then its avatar
        host.frames(1000);
        host.tap(480, 320);
        assertTrue(shows("text[Updated.]"));
        host.press("OK");
        assertTrue(host.waitFor(MainMenuScene2.class, 5000) && shows("sprite r2icons.png"));
    }

    @Test
    public void singleRecordSyncsBacksUpToAKeyMailsItAndRestores() {
        // No login here: the test stays in single play, whose record syncs with the server on its
        // own.
        host = new Host().start();
        assertTrue(host.waitFor(WelcomeScene.class, 10000));
        open(716, 260, SinglePlayScene.class);
        assertTrue(shows("Choose a nickname.")); // after the first sync
        host.type("Mei");
        host.press("positive");
        prefs().edit().putString("SingleRecord_Point", AppUtil.encryptLong(23456)).putString("SingleRecord_Round", AppUtil.encryptLong(7)).commit(); // as a played game leaves them
        open(380, 280, RecordScreen.class);
        // The save link stores the record on the server and its key in RecordKey; the mail then
        // carries that key.
        host.link("itwjs:save");
        host.press("positive");
        assertTrue(shows("button[Send the record by email]"));
        String key = prefs().getString("RecordKey", "");
        host.press("Send the record by email");
        // The started activity wraps the mail intent in EXTRA_INTENT, so the text is read from the
        // inner intent.
        Intent mail = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Mahjong 16 record key: " + key, mail.getStringExtra(Intent.EXTRA_TEXT));
        // A confirmed reset brings the points to 10000; restoring with the saved key brings 23456
        // back.
        host.link("itwjs:reset");
        host.press("positive");
        assertTrue(host.waitFor(SinglePlayScene.class, 5000) && shows("\"10000\""));
        open(380, 280, RecordScreen.class);
        host.link("itwjs:restore");
        host.type(key);
        host.press("positive");
        assertTrue(host.waitFor(SinglePlayScene.class, 5000) && shows("\"23456\""));
        for (int i = 0; i < 100 && prefs().getBoolean("SingleRecord_Update", true); i++) host.frames(50); // the restored record synced
        // The local record is set below the server's and flagged for sync: 5000 points over 1
        // round, against 23456 over 7.
        prefs().edit().putString("SingleRecord_Point", AppUtil.encryptLong(5000)).putString("SingleRecord_Round", AppUtil.encryptLong(1)).putBoolean("SingleRecord_Update", true).commit();
        open(380, 280, RecordScreen.class);
        host.back(); // the sync finds the server's record played more: it may replace the local one
        assertTrue(shows("A saved record was found."));
        // Accepting the found record puts 23456 back, on screen and in SingleRecord_Point.
        host.press("positive");
        assertTrue(shows("\"23456\""));
        assertEquals(23456, AppUtil.decodeLong(prefs().getString("SingleRecord_Point", "")));
    }
}
