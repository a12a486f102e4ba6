/*
 * Plays single-player hands by screen taps alone. The test reaches single play, names the player,
 * and opens a table at half speed. It then plays up to six hands until the stored points change,
 * and checks that those points show on the result screen and again after a new start. The two
 * patterns read positions out of Host.screen text. playHand chooses between a claim and a discard
 * by the table's gameState, and tintedTail reads the wall's arrays once, on the first discard
 * turn.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.AppUtil;
import app.lobby.SinglePlayScene;
import app.lobby.WelcomeScene;
import game.BoardController;
import game.MahjongGameScreen;
import host.Host;
import host.ShadowGl2ActivityManager;
import host.ShadowXml;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h640dp-land-mdpi", shadows = {ShadowXml.class, ShadowGl2ActivityManager.class})
public class HandPlayTest {
    // Buttons whose image holds action_ (but not action_cancel), or select_…button; groups 2 and 3
    // are the x and y to tap.
    static final Pattern ACTION = Pattern.compile("button \\S*(action_(?!cancel)\\w+|select_\\w+button)\\.png \\((\\d+),(\\d+)\\)");
    // Hand tiles drawn from cards.pkg as hcsN.png; groups 1 and 2 are x and y.
    static final Pattern TILE = Pattern.compile("sprite cards\\.pkg:hcs\\d+\\.png \\((\\d+),(\\d+)\\)");

    Host host;
    boolean tintChecked;

    SharedPreferences prefs() {
        return host.activity.getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
    }

    Host singlePlay() {
        host = new Host().start();
        assertTrue(host.waitFor(WelcomeScene.class, 10000));
        host.tap(716, 260);
        assertTrue(host.waitFor(SinglePlayScene.class, 5000));
        host.frames(1500);
        return host;
    }

    /** Plays as the player by taps: the offered claim or win, else a discard of the rightmost hand tile; returns the taps that discarded. */
    int playHand(MahjongGameScreen table) {
        int tapped = 0;
        // Stops on gameState 109, the result, or after five minutes of wall time, giving the app
        // 200 ms of frames between looks.
        for (long end = System.currentTimeMillis() + 300000; table.gameState != 109 && System.currentTimeMillis() < end; host.frames(200)) {
            // In state 100 the screen is not read; the empty string makes both matchers find
            // nothing.
            String screen = table.gameState == 100 ? "" : host.screen();
            Matcher action = ACTION.matcher(screen), tile = TILE.matcher(screen);
            // From state 107 up, an offered action wins over a discard.
            if (table.gameState >= 107 && action.find()) {
                host.tap(Integer.parseInt(action.group(2)), Integer.parseInt(action.group(3)));
            } else if (table.gameState == 103) {
                if (!tintChecked) assertEquals("the wall's tinted tail", 17, tintedTail(table.tileWall));
                tintChecked = true;
                // If no tile is found, x stays 0 and the taps land at the left edge.
                int x = 0;
                while (tile.find()) if (Integer.parseInt(tile.group(2)) < 110) x = Math.max(x, Integer.parseInt(tile.group(1)));
                host.tap(x, 70);
                host.tap(x, 70);
                // Counts as a discard only if the two taps moved the state off 103.
                tapped += table.gameState == 103 ? 0 : 1;
            }
        }
        return tapped;
    }

    /** The tail tiles tinted as the last 17, each one still standing. */
    static int tintedTail(BoardController wall) {
        // Walks 4 sides × 2 layers × 18 stacks = 144 positions, counting those with highlight 2
        // and a nonzero tile state.
        int tinted = 0;
        for (int side = 0; side < 4; side++)
            for (int layer = 0; layer < 2; layer++)
                for (int stack = 0; stack < 18; stack++)
                    if (wall.highlightState[side][layer][stack] == 2 && wall.tileState[side][layer][stack] != 0) tinted++;
        return tinted;
    }

    @Test
    public void handPlayedByTapsEndsOnTheResultScreenAndItsPointsStayAfterARestart() {
        singlePlay().type("Mei");
        host.press("positive");
        // commit writes synchronously, so the speed is stored before the next tap opens the table.
        prefs().edit().putFloat("SingleGameSpeed", 0.5F).commit();
        host.tap(180, 280);
        assertTrue(host.waitFor(MahjongGameScreen.class, 10000));
        MahjongGameScreen table = (MahjongGameScreen) host.scene();
        int tapped = 0;
        long points = 10000;
        // At most six hands; the loop ends as soon as the stored record differs from the starting
        // 10000.
        for (int hand = 0; hand < 6 && points == 10000; hand++) {
            // (715, 120) is the result screen's ready button.
            if (hand > 0) host.tap(715, 120); // ready: the next hand
            tapped += playHand(table);
            assertEquals(109, table.gameState);
            host.frames(1000);
            // The record is kept encoded as a string; the default encodes 10000, so a missing key
            // decodes to the starting points.
            points = AppUtil.decodeLong(prefs().getString("SingleRecord_Point", AppUtil.encryptLong(10000)));
        }
        assertTrue(tapped > 0);
        assertNotEquals(10000, points);
        assertTrue(host.texts().contains(String.valueOf(points)));
        // (565, 120) is the result screen's exit button.
        host.tap(565, 120); // exit
        assertTrue(host.waitFor(WelcomeScene.class, 10000));
        // A fresh Host start must show the same points again.
        singlePlay();
        assertTrue(host.texts().contains(String.valueOf(points)));
    }
}
