/*
 * Drives the offline lobby and single-play flows end to end under Robolectric, through a Host that
 * starts the activity, taps screen points, types into and answers dialogs, advances frames and
 * reads the rendered screen back as text. Every test begins with welcome(), which makes a new Host
 * and stores it in the shared field that the other helpers use, so it must run first. Results are
 * checked on screen and in the app's private preferences read by prefs(). Step order matters: a
 * tap only lands on the intended item once waitFor or enough frames have brought up the expected
 * scene or dialog.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.lobby.OptionsScreen;
import app.lobby.RecordScreen;
import app.lobby.SinglePlayScene;
import app.lobby.WelcomeScene;
import host.Host;
import host.ShadowGl2ActivityManager;
import host.ShadowXml;

/**
 * The qualifiers fix a 960 by 640 landscape mdpi screen, which every tap coordinate in these tests
 * relies on; native graphics mode lets the host render real frames for screen() to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h640dp-land-mdpi", shadows = {ShadowXml.class, ShadowGl2ActivityManager.class})
public class OfflineJobsTest {
    // Set by welcome() and read by every helper below, so it is null until a test has called
    // welcome().
    Host host;

    // Waits up to 10000 ms for the welcome scene and returns the host so a caller can chain a tap,
    // as the music and exit tests do.
    Host welcome() {
        host = new Host().start();
        assertTrue(host.waitFor(WelcomeScene.class, 10000));
        return host;
    }

    /** From the welcome screen to single play, whose first visit asks for a nickname. */
    void singlePlay() {
        // The 1500 frames give a first visit's nickname dialog time to open before a test types
        // into it.
        host.tap(716, 260);
        assertTrue(host.waitFor(SinglePlayScene.class, 5000));
        host.frames(1500);
    }

    /** The game's menu button, then the item at x (the items slide in, and act through the message queue). */
    void gameMenu(int x) {
        // A zero x only opens the menu, so a test can read the buttons it offers; otherwise the
        // row item at y 76 is tapped after 300 frames of slide-in, and the last 300 frames let its
        // queued action run.
        host.tap(915, 310);
        host.frames(300);
        if (x > 0) host.tap(x, 76);
        host.frames(300);
    }

    SharedPreferences prefs() {
        // The private preferences file where the assertions expect the app's settings and
        // single-play record.
        return host.activity.getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
    }

    // A substring match on the host's screen dump, whose entries look like text[...], slider[...],
    // menu "..." or sprite names, as the strings in these tests show.
    boolean shows(String s) {
        return host.screen().contains(s);
    }

    @Test
    public void singleGameMenuSetsPaceSoundMusicAutoPlayAndLeavesAfterConfirmation() {
        welcome();
        singlePlay();
        host.type("Mei");
        host.press("positive");
        // With a nickname entered the dialog closes; the tap at 180,280 then starts a game, which
        // runs in OptionsScreen.
        host.tap(180, 280);
        assertTrue(host.waitFor(OptionsScreen.class, 5000));
        host.frames(5000); // dealt: the menu offers auto-play while a hand runs
        gameMenu(0);
        // gameMenu(0) only opens the menu, so the images of all five items can be checked before
        // any is tapped.
        assertTrue(host.buttons().containsAll(List.of("menu_musicon.png", "menu_soundoff.png", "menu_option.png", "menu_autoon.png", "menu_exit.png")));
        // The item at 480 opens the pace slider, which starts at 50.
        host.tap(480, 76);
        host.frames(300);
        assertTrue(shows("slider[50]"));
        host.choose("100");
        host.press("positive");
        // Picking 100 on the slider gives a speed of 0.5 in the scene and in SingleGameSpeed; the
        // preference default of 1 would fail the check if nothing had been written.
        assertEquals(0.5f, ((OptionsScreen) host.scene()).gameSpeed, 0);
        assertEquals(0.5f, prefs().getFloat("SingleGameSpeed", 1), 0);
        // After tapping the items at 96 and 288, the reopened menu shows the music and sound
        // images flipped, and Sound reads false even against a default of true, so it was stored.
        gameMenu(96);
        gameMenu(288);
        gameMenu(0);
        assertTrue(host.buttons().containsAll(List.of("menu_musicoff.png", "menu_soundon.png")));
        assertFalse(prefs().getBoolean("Sound", true));
        // The item at 672 turns auto-play on, which shows its cancel button; tapping that button
        // at 725,180 removes it.
        host.tap(672, 76);
        host.frames(300);
        assertTrue(host.buttons().contains("misc0.pkg:cancelauto.png"));
        host.tap(725, 180);
        host.frames(300);
        assertFalse(host.buttons().contains("misc0.pkg:cancelauto.png"));
        // The exit item asks for confirmation: the negative answer keeps the game scene, the
        // positive one returns to the welcome scene.
        gameMenu(864);
        host.press("negative");
        host.frames(500);
        assertTrue(host.scene() instanceof OptionsScreen);
        gameMenu(864);
        host.press("positive");
        assertTrue(host.waitFor(WelcomeScene.class, 5000));
        host.tap(716, 260); // the game played shows on the record page
        assertTrue(host.waitFor(SinglePlayScene.class, 5000));
        host.tap(380, 280);
        assertTrue(host.waitFor(RecordScreen.class, 5000));
        host.frames(500);
        // The spaces around the count keep the match exact: " Games 1 " cannot be found inside "
        // Games 10 ".
        assertTrue(shows(" Games 1 "));
    }

    @Test
    public void recordPageShowsSavedFiguresAndResetsAfterConfirmation() {
        welcome();
        singlePlay();
        host.type("Mei");
        host.press("positive");
        host.tap(380, 280);
        assertTrue(host.waitFor(RecordScreen.class, 5000));
        host.frames(500);
        // A new nickname starts the record at 0 points; the first reset is declined and leaves the
        // record page open, the second is confirmed and returns to single play.
        assertTrue(shows("Account Mei Points 0 "));
        host.link("itwjs:reset");
        host.press("negative");
        assertTrue(host.scene() instanceof RecordScreen);
        host.link("itwjs:reset");
        host.press("positive");
        assertTrue(host.waitFor(SinglePlayScene.class, 5000));
        host.tap(380, 280);
        assertTrue(host.waitFor(RecordScreen.class, 5000));
        host.frames(500);
        // The page is opened again after the reset, and now reads 10000 points.
        assertTrue(shows("Account Mei Points 10000 "));
    }

    @Test
    public void nicknameDialogRefusesEmptyAndLongNamesAndShowsTheNewOne() {
        welcome();
        singlePlay();
        // Both an empty name and a 13-character name bring the error dialog, whose OK the
        // following positive press answers; 12 characters is the longest name accepted, and it is
        // shown and stored under SingleRecord_Nickname.
        host.type("");
        host.press("positive");
        assertTrue(shows("text[Enter a nickname of 1 to 12 characters.]"));
        host.press("positive");
        host.type("ThirteenChars");
        host.press("positive");
        assertTrue(shows("text[Enter a nickname of 1 to 12 characters.]"));
        host.press("positive");
        host.type("TwelveChars!");
        host.press("positive");
        assertTrue(host.texts().contains("TwelveChars!"));
        assertEquals("TwelveChars!", prefs().getString("SingleRecord_Nickname", ""));
    }

    @Test
    public void musicTogglesAndLanguageIsKeptForTheNextStart() {
        // The tap at 36,28 opens the welcome menu and 120,173 toggles music; each label names the
        // action the next tap takes, so "Music off" is shown while Music is stored as true.
        welcome().tap(36, 28);
        host.tap(120, 173);
        host.tap(36, 28);
        assertTrue(shows("menu \"Music off\""));
        assertTrue(prefs().getBoolean("Music", false));
        host.tap(120, 173);
        host.tap(36, 28);
        assertTrue(shows("menu \"Music on\""));
        assertFalse(prefs().getBoolean("Music", true));
        // The item at 120,58 opens the language list; the choice is stored as 2 under Language,
        // and after the restart notice is closed a second welcome() starts a new host in which the
        // list still shows English.
        host.tap(120, 58);
        host.choose("English");
        host.press("positive");
        assertTrue(shows("text[The new language applies after a restart.]"));
        host.press("neutral");
        welcome().tap(36, 28);
        host.tap(120, 58);
        assertTrue(shows("dialog: text[English]"));
        assertEquals(2, prefs().getInt("Language", -1));
    }

    @Test
    public void exitAfterConfirmationSchedulesTheReminderThatTheAlarmShows() {
        welcome().tap(36, 28);
        // The item at 840,58 asks whether to quit; declined, the welcome scene remains after 1000
        // frames.
        host.tap(840, 58);
        host.press("negative");
        host.frames(1000);
        assertTrue(host.scene() instanceof WelcomeScene);
        host.tap(36, 28);
        host.tap(840, 58);
        assertTrue(shows("text[Quit the game?]"));
        // Installed only around the confirmed exit: a System.exit reached there throws a
        // SecurityException that the try below catches, instead of ending the test JVM, while the
        // empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.press("positive");
            host.frames(1500);
        } catch (SecurityException exited) {
        } finally {
            // Removed in finally, so the tests after this one run without the manager whether or
            // not the exit was reached.
            System.setSecurityManager(null);
        }
        assertTrue(host.activity.isFinishing());
        AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
        // The activity must be finishing, and the reminder's pending intent is taken from the next
        // scheduled alarm and broadcast by hand to run it at once.
        PendingIntent reminder = shadowOf(alarms).getNextScheduledAlarm().operation;
        host.activity.sendBroadcast(shadowOf(reminder).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle(); // no more frames: the exit's action would run again
        NotificationManager notes = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the reminder, checked by its text.
        Notification shown = shadowOf(notes).getAllNotifications().get(0);
        assertEquals("Your free points are ready: come back for a game!", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void thirtyTwoLogoTapsShowTheSmileAndHiddenNicknameCommandsStayUnmatched() {
        welcome();
        // Thirty-one taps at the logo leave the smile hidden, and the thirty-second shows it.
        for (int i = 0; i < 31; i++) host.tap(450, 420);
        assertFalse(shows("sprite happy"));
        host.tap(450, 420);
        assertTrue(shows("sprite happy"));
        singlePlay();
        // A nickname starting with %% is accepted as typed and shown as the nickname itself.
        host.type("%%abc");
        host.press("positive");
        assertTrue(host.texts().contains("%%abc"));
    }
}
