/*
 * Plays online against GameServer through the app's own screens. serverList creates and logs in an
 * account and opens the server list; lobby enters the listed server; table taps a table and waits
 * through seated; menu opens the table's menu and picks one item. Each test starts a new Host and
 * ends in closeServer. shows polls the screen text for a phrase. The tests cover login, a full
 * server, passwords and auto-join, table settings, chat, auto-play to the result, and a lost
 * connection.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.lobby.AppHelper;
import app.lobby.LobbyScene;
import app.lobby.LoginScene;
import app.lobby.LoginScreen;
import app.lobby.NetworkScreen;
import app.lobby.ServerSelectScene;
import app.lobby.SessionLobby;
import app.lobby.WelcomeScene;
import gameserver.GameServer;
import host.Host;
import host.ShadowGl2ActivityManager;
import host.ShadowXml;

/** The online play against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h640dp-land-mdpi", shadows = {ShadowXml.class, ShadowGl2ActivityManager.class})
public class NetworkPlayTest {
    Host host;

    boolean shows(String text) {
        // Up to 200 polls of 50 ms of frames each, about ten seconds of app time, then one last
        // check.
        for (int i = 0; i < 200 && !host.screen().contains(text); i++) host.frames(50);
        return host.screen().contains(text);
    }

    /** The server closed at the end, so that this test's app takes its lost connection itself and its reading stops;
     *  the tables it joined are forgotten, as by a new start of the app (this JVM keeps the app's static state). */
    @After
    public void closeServer() {
        GameServer.running.close();
        host.frames(1000);
        AppHelper.sessions.clear();
    }

    /** A new account logged in, the bonus panel claimed, the server list opened. */
    void serverList() {
        host = new Host().start();
        assertTrue(host.waitFor(WelcomeScene.class, 10000));
        host.tap(244, 260);
        assertTrue(host.waitFor(LoginScene.class, 5000));
        host.tap(305, 192);
        host.press("OK");
        assertTrue(shows("Account created."));
        host.press("OK");
        host.tap(475, 270);
        assertTrue(host.waitFor(LoginScreen.class, 10000));
        host.tap(251, 196);
        host.tap(200, 345);
        // The list must show the server named Local before the test taps it.
        assertTrue(host.waitFor(ServerSelectScene.class, 5000) && shows("text \"Local\""));
    }

    void lobby() {
        serverList();
        // (480, 320) picks the listed server; the full-server test taps the same spot.
        host.tap(480, 320);
        assertTrue(host.waitFor(LobbyScene.class, 10000) && shows("list button \"Join\""));
    }

    void table(float x, float y) {
        host.tap(x, y);
        seated();
    }

    /** The table's menu item at x (options 480, auto-play 672, leave 864). */
    void menu(float x) {
        host.tap(915, 310);
        host.frames(500);
        host.tap(x, 76);
    }

    void seated() {
        assertTrue(host.waitFor(NetworkScreen.class, 10000));
        host.frames(2000);
    }

    @Test
    public void theListedServerLogsInAndShowsTheLobbysTables() {
        lobby();
        assertEquals("Welcome " + AppHelper.account + " to Local. Points: 10000", host.toast());
        String screen = host.screen();
        // Each row must appear as list text or a list button, some with their positions: table 1
        // at y 475, table 2 at y 325.
        for (String row : List.of("\"1\" (75,475)", "\"Host: Plum\"", "\"Bamboo\" (809,435)", "\"Sit\" (906,475)", "\"2\" (75,325)",
                "\"Host: Chrysanthemum (password)\"", "\"Summer\" (809,285)"))
            assertTrue(row, screen.contains("list text " + row) || screen.contains("list button " + row));
        // The menu key opens the activity's options menu; clickLabel clicks the view labelled Exit
        // in the window.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        host.frames(300);
        assertTrue(ServiceJobsTest.clickLabel(host.activity.getWindow().getDecorView(), "Exit"));
        assertTrue(shows("text[Leave the lobby?]"));
        host.press("negative"); // the exit cancelled stays in the lobby
        host.frames(2000);
        assertTrue(host.scene() instanceof LobbyScene);
    }

    @Test
    public void aFullServerRefusesTheLoginWithTheAppsMessage() {
        serverList();
        // A capacity of 0, set before the login tap, makes the server refuse it.
        GameServer.running.capacity = 0;
        host.tap(480, 320);
        assertTrue(shows("text[The server is full.]"));
        assertTrue(host.scene() instanceof ServerSelectScene);
        host.press("OK");
        GameServer.running.close(); // a later error shows its own message
        host.tap(480, 320);
        assertTrue(shows("text[Cannot connect to the server.]"));
    }

    @Test
    public void lobbyJoinsWithThePasswordAutoJoinsAndBlocksRejoining() {
        lobby();
        host.tap(510, 325); // table 2, password 8888
        host.type("1111");
        host.press("OK");
        // The wrong password leaves the dialog in place for a second try.
        assertEquals("Wrong password.", host.toast());
        host.type("8888");
        host.press("OK");
        seated();
        // After one wrong and one right password, retryCounter is expected to be 2; after the
        // auto-join below it is expected to be 1.
        assertEquals(2, AppHelper.retryCounter);
        menu(864); // leave, confirm
        host.press("OK");
        assertTrue(host.waitFor(LobbyScene.class, 10000) && shows("list button \"Join\""));
        host.tap(510, 325);
        // Tapping the table just left brings up a wait message instead of a seat.
        assertTrue(shows("Please wait "));
        host.press("OK");
        table(745, 33); // auto: table 1, the only open one not left just now
        assertEquals(1, AppHelper.retryCounter);
    }

    @Test
    public void openingATableWithItsSettingsSeatsTheMaster() {
        lobby();
        // (615, 33) opens SessionLobby, where the new table's note, password and speed are set.
        host.tap(615, 33);
        assertTrue(host.waitFor(SessionLobby.class, 5000));
        host.tap(485, 245);
        host.type("Friday game");
        host.press("OK");
        host.tap(380, 165);
        host.type("77");
        host.press("OK");
        host.tap(287, 330);
        host.choose("Fast");
        host.press("OK");
        table(740, 162);
        assertTrue(AppHelper.isMaster);
        menu(480); // the table's options
        // The options dialog must show back the note, the password and the chosen speed.
        assertTrue(shows("field[Friday game] field[77] text[Base: 300 Tai: 100 Rounds: 0 Speed: Fast]"));
    }

    @Test
    public void playingOnlineReachesTheResultAndLeavesToTheLobby() {
        lobby();
        table(510, 475);
        menu(480); // the table's note and password, not the master's to change
        assertTrue(shows("text[Base: 300 Tai: 100 Rounds: 0 Speed: Slow]"));
        // sessionnote is disabled, since this player is not the master.
        assertFalse(host.dialog().findViewById(com.ralvenex.itw.itwmj16.R.id.sessionnote).isEnabled());
        host.press("negative");
        host.tap(45, 310); // chat typed, then a preset line
        host.type("Hello there");
        host.press("positive");
        assertTrue(host.texts().contains("Hello there"));
        host.tap(45, 310);
        host.choose("Nice hand!");
        host.press("positive");
        assertTrue(host.texts().contains("Nice hand!"));
        menu(672); // auto-play to the result
        // Up to 4800 × 50 ms, four minutes of app time, for the result screen's exit button.
        for (int i = 0; i < 4800 && !host.buttons().toString().contains("winner_buttonexit"); i++) host.frames(50);
        assertTrue(host.buttons().toString().contains("winner_buttonexit"));
        List<String> texts = host.texts();
        // The player's points are the text right after the last occurrence of the account name.
        String points = texts.get(texts.lastIndexOf(AppHelper.account) + 1);
        host.tap(565, 120); // leave from the result
        assertTrue(host.waitFor(LobbyScene.class, 10000));
        // The lobby must show the same points after leaving.
        assertTrue(shows("text \"" + points + "\""));
    }

    @Test
    public void aLostConnectionAtTheTableIsShownAndLeavesToTheHub() {
        lobby();
        table(510, 475);
        // The server is closed while the player is seated.
        GameServer.running.close();
        assertTrue(shows("text[The connection to the server was lost.]"));
        assertTrue(host.waitFor(LoginScreen.class, 5000));
    }
}
