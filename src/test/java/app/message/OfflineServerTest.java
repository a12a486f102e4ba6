package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ralvenex.itw.itwmj16.Mj16App;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules OfflineServer enforces, read from the packets it hands to Mj16App.sendObjectMessage
 * (event 8011), the path the screen reads. Seats are the server's wind indexes, 0 east (dealer).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineServerTest {
    final List<String> out = new ArrayList<>();
    OfflineServer server;

    @Before
    public void start() {
        Mj16App.messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                out.add((String) m.obj);
            }
        });
        server = new OfflineServer();
        server.random = new Random(7);
        server.thinkDelay = 1000L;
        server.actionDelay = 1000L;
        for (int i = 0; i < 4; i++) {
            TextMessage join = new TextMessage();
            join.major = 3002;
            join.patch = i == 0 ? 1 : 65280 + i;
            join.kind = (byte) i;
            join.end = i == 0 ? 10000L : 100000L;
            server.receive(join.encode());
        }
        Header go = new Header();
        go.major = 3003;
        server.receive(go.formatHeader());
        server.handler.removeCallbacksAndMessages(null);
        idle(0);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** runs the table for ms, answering the player's requests with 3034 as the screen's auto-play does */
    void play(long ms) {
        for (int seen = 0, t = 0; t < ms; t += 100) {
            idle(100);
            for (; seen < out.size(); seen++) {
                Header h = new Header();
                h.parseHeader(out.get(seen));
                if (h.patch == 1 && (h.major == 3014 || h.major == 3018 || h.major == 3026)) {
                    h.major = 3034;
                    server.receive(h.formatHeader());
                }
            }
        }
    }

    /** the first packet with this code sent since the last clear */
    String first(int code) {
        for (String p : out) {
            if (Integer.parseInt(p.split("\u0001")[0], 16) == code) {
                return p;
            }
        }
        return null;
    }

    void hand(int w, int... tiles) {
        HandSolver p = server.s[w];
        p.reset();
        p.scoreEnabled = 1;
        for (int t : tiles) {
            p.addTile(t);
        }
        p.sortHand(-1);
    }

    static final int[] WINS_ON_15 = {11, 12, 13, 21, 22, 23, 31, 32, 33, 44, 44, 44, 52, 52, 52, 15};

    /** east discards 15; the seats after it are given the hands to claim it */
    IntTripleMessage claimOn15() {
        server.setHandicap(3, 3, true);
        server.from = 0;
        server.lastTile = 15;
        GameState.discards[server.pool++] = 15;
        out.clear();
        server.claims();
        play(2500);
        IntTripleMessage claim = new IntTripleMessage();
        String p = first(3028);
        if (p == null) {
            return null;
        }
        claim.decode(p);
        return claim;
    }

    @Test
    public void huBeforePongBeforeChow() {
        hand(1, 13, 14, 17, 19, 26, 28, 35, 37, 39, 41, 42, 43, 51, 53, 27, 34);
        hand(2, 15, 15, 24, 24, 11, 19, 29, 31, 39, 41, 42, 43, 44, 51, 52, 53);
        hand(3, WINS_ON_15);
        IntTripleMessage claim = claimOn15();
        assertEquals(16, claim.claimType);
        assertEquals(server.id[3], claim.patch);
        assertEquals(server.id[0], claim.targetSeat);

        start();
        hand(1, 13, 14, 17, 19, 26, 28, 35, 37, 39, 41, 42, 43, 51, 53, 27, 34);
        hand(2, 15, 15, 24, 24, 11, 19, 29, 31, 39, 41, 42, 43, 44, 51, 52, 53);
        claim = claimOn15();
        assertEquals(2, claim.claimType);
        assertEquals(server.id[2], claim.patch);

        start();
        hand(1, 13, 14, 17, 19, 26, 28, 35, 37, 39, 41, 42, 43, 51, 53, 27, 34);
        claim = claimOn15();
        assertEquals(1, claim.claimType);
        assertEquals(server.id[1], claim.patch);
        assertEquals(15, claim.tiles[1]);
    }

    @Test
    public void thirteenOrphansWinsWithASetBesideThePair() {
        hand(1, 11, 19, 21, 29, 31, 39, 41, 42, 43, 44, 51, 52, 53, 11, 15, 16);
        assertTrue(server.s[1].evaluateHand(false, 17) >= 0);
        hand(1, 11, 19, 21, 29, 31, 39, 41, 42, 43, 44, 51, 52, 53, 11, 15, 27);
        assertEquals(-1, server.s[1].evaluateHand(false, 36));
    }

    @Test
    public void chowOnlyByTheNextSeat() {
        hand(1, 17, 19, 26, 28, 35, 37, 39, 41, 42, 43, 51, 53, 27, 34, 36, 38);
        hand(2, 13, 14, 17, 19, 26, 28, 35, 37, 39, 41, 42, 43, 51, 53, 27, 34);
        hand(3, 13, 14, 17, 19, 26, 28, 35, 37, 39, 41, 42, 43, 51, 53, 27, 34);
        assertEquals(null, claimOn15());
        CodeMessage draw = new CodeMessage();
        draw.decode(first(3023));
        assertEquals(server.id[1], draw.patch);
    }

    @Test
    public void flowersAreReplacedFromTheTail() {
        LongArrayMessage flowers = new LongArrayMessage();
        flowers.decode(first(3012));
        assertEquals(server.id[server.dealer], (int) (flowers.values[1] >> 16));
        int n = (int) flowers.values[0];
        assertTrue("this seed deals flowers", n > 2);
        for (int i = 2; i <= n; i++) {
            int flower = (int) (flowers.values[i] >> 8 & 0xff);
            assertTrue(flower >= 61 && flower <= 68);
            assertEquals(server.wall[144 - (i - 1)], (int) (flowers.values[i] & 0xff));
        }
        assertEquals(144 - (n - 1), server.tail);
        assertEquals(65, server.head);
        for (HandSolver p : server.s) {
            assertEquals(0, p.findBonusIndex());
        }
    }

    @Test
    public void theReservedTailEndsTheHandInADraw() {
        server.tail = server.head + OfflineServer.RESERVE + 1;
        out.clear();
        server.draw(1, false);
        idle(0);
        assertNotNull(first(3023));
        assertEquals(null, first(3035));
        out.clear();
        server.draw(2, false);
        idle(0);
        ByteOnlyMessage over = new ByteOnlyMessage();
        over.decode(first(3035));
        assertEquals(6, over.value);
        RevealMessage reveal = new RevealMessage();
        reveal.decode(first(3036));
        assertEquals(server.tail - server.head, reveal.tileCount);
        assertEquals(server.wall[server.head], reveal.tiles[0]);
        ChunkRecord end = new ChunkRecord();
        end.parseChunk(first(3037));
        for (LongRecord seat : end.segments) {
            assertEquals(0, seat.revision);
            assertEquals(seat.code == 1 ? 10000L : 100000L, seat.endTime);
        }
        assertEquals(2, server.dealerCount);
    }

    @Test
    public void aSelfDrawnWinIsPaidByAllAndHandedToTheResult() {
        hand(3, WINS_ON_15);
        server.wall[server.head] = 15;
        out.clear();
        server.draw(3, false);
        play(1500);
        IntTripleMessage won = new IntTripleMessage();
        won.decode(first(3028));
        assertEquals(32, won.claimType);
        ChunkRecord end = new ChunkRecord();
        end.parseChunk(first(3037));
        int tai = 0, againstDealer = 0;
        for (int i = 0; i < end.count; i++) {
            int id = end.extras[i] >> 8, points = end.extras[i] & 0xff;
            tai += id == 66 || id == 75 ? 0 : points;
            againstDealer += id == 66 || id == 75 ? points : 0;
        }
        assertTrue(tai > 0 && againstDealer > 0);
        long won3 = 0;
        for (LongRecord seat : end.segments) {
            long start = seat.code == 1 ? 10000L : 100000L;
            if (seat.code == server.id[3]) {
                assertEquals(1, seat.revision);
                assertEquals(start + seat.startTime, seat.endTime);
                won3 += seat.startTime;
            } else {
                long pays = 300L + 100L * (tai + (seat.code == server.id[0] ? againstDealer : 0));
                assertEquals(3, seat.revision);
                assertEquals(pays, seat.startTime);
                assertEquals(start - pays, seat.endTime);
                won3 -= pays;
            }
        }
        assertEquals(0L, won3);
    }
}
