/*
 * Runs a whole hand of offline mahjong. receive accepts only the answer to the latest prompt: its
 * serial and the player's id must match. The game then moves deal → turn after a draw → discard →
 * claims → resolve (or answer, when the player has a claim), with later posting each next step
 * after a delay. The shared state is the wall between head and tail, the four HandSolvers (also
 * published as GameState.players) and GameState's discard pool and counters. Each prompt to the
 * player bumps serial and sets waiting; the matching reply clears waiting.
 */
package app.message;

import android.os.Handler;
import android.os.Looper;

import com.ralvenex.itw.itwmj16.Mj16App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.ads.AdSizeHolder;

/**
 * The table of a single-player game: it deals, plays the three computer players and answers the
 * screen's packets as the game server would, through the same message path (event 8011).
 * Players are kept by the wind of their seat (0 east .. 3 north), which is also the turn order.
 * The player is always asked; under auto-play the screen answers 3034 and the player's move is
 * then made as a bot's.
 */
public class OfflineServer {
    // tai of each pattern id (names in R.array.styler); 74 and 75 grow with the dealer's repeats
    static final int[] TAI = {
            0, 3, 1, 1, 1, 1, 3, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 2, 2, 1,
            1, 2, 1, 1, 2, 1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 2, 4, 8, 2, 4,
            3, 2, 3, 2, 2, 5, 8, 2, 4, 4, 2, 4, 1, 1, 1, 4, 8, 8, 16, 8,
            16, 16, 16, 8, 16, 1, 1, 1, 1, 8, 1, 8, 8, 0, 1, 1};
    // points of a hand: the base plus this much per tai, paid by each payer
    static final long BASE_STAKE = 300L, TAI_STAKE = 100L;
    // the tail tiles that are never drawn; a draw that would reach them ends the hand
    static final int RESERVE = 16;
    static final byte DISCARD_SECONDS = 20, CLAIM_SECONDS = 10;

    public boolean singlePlayer = false;
    public boolean networked = false;
    /**
     * Delays in milliseconds: thinkDelay comes before a bot's choice, actionDelay between steps of
     * the game.
     */
    public long thinkDelay = 100L;
    public long actionDelay = 50L;

    /**
     * Every delayed step runs on the main thread through this handler.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    Random random = new Random();
    final TileSolver tiles = new TileSolver();
    /**
     * Indexed by seat wind. The constructor publishes the array as GameState.players, so the rule
     * code reads these same hands.
     */
    final HandSolver[] s = {new HandSolver(), new HandSolver(), new HandSolver(), new HandSolver()};
    /**
     * joinId and joinPoints are indexed by join slot; id and points by seat. drawn holds each
     * seat's last drawn tile, and buf is scratch space for findCompletingTiles.
     */
    final int[] joinId = new int[4], id = new int[4], drawn = new int[4], buf = new int[24];
    final long[] joinPoints = new long[4], points = new long[4];
    /**
     * Up to three chow runs of three tiles per seat, ended by 0; the run that was chosen is moved
     * to the front.
     */
    final int[][] runs = new int[4][24];
    final int[] wall = new int[144];
    /**
     * head is the next front draw and tail is one past the last tile left at the back, so tail -
     * head tiles remain. pool counts the discards in GameState.discards, me is the player's seat,
     * and serial numbers the prompts.
     */
    int head, tail, pool, me, dealer, dealerCount = 1, round, serial;
    // what the player's answer is awaited for: 3014 discard, 3026 claim, 3018 ready, 3038 next hand
    int waiting;
    /**
     * offered makes the ready offer happen once; it resets when a discard of the player leaves no
     * waits.
     */
    boolean started, selfClaim, offered;
    // the discard on the table, its discarder, the player's options on it and the bots' best claim
    int lastTile, from, mine, pendSeat, pendType;
    // bots' play: chance to claim, to feed the player's waits, to hold them back
    float claimRate = 0.7F, feedRate, guardRate;
    boolean keepHandicap;
    /**
     * The result of the most recent shanten search.
     */
    int best;

    public OfflineServer() {
        // All 76 rule entries are reset from TAI, so every new server starts with the default tai
        // values.
        for (int i = 0; i < 76; i++) {
            GameState.yakuRules[i] = new Flagged(true, TAI[i], 1.0F, "");
        }
        GameState.players = s;
    }

    /** tier 0 helps the player by strength 0..4; tiers 1..3 make the bots stronger by 1..3 */
    public void setHandicap(int tier, int strength, boolean keep) {
        // For example, tier 0 with strength 2 gives claimRate 0.4, feedRate 0.2 and guardRate 0.
        // Tier 2 with strength 3 gives claimRate 1.0 (capped) and guardRate 0.72.
        claimRate = tier == 0 ? 0.7F - 0.15F * strength : Math.min(1F, 0.7F + 0.05F * tier * strength);
        feedRate = tier == 0 ? 0.1F * strength : 0F;
        guardRate = tier == 0 ? 0F : Math.min(1F, 0.12F * tier * strength);
        keepHandicap = keep;
    }

    public void receive(String packet) {
        Header h = new Header();
        if (!h.parseHeader(packet)) {
            return;
        }
        // A reply counts only if it answers the latest prompt and carries the player's id; stale
        // replies are dropped.
        boolean due = h.minor == serial && h.patch == id[me];
        switch (h.major) {
            case 3002: {
                TextMessage join = new TextMessage();
                // The join's kind is its slot 0..3. Joins outside that range are ignored.
                if (join.decode(packet) && join.kind >= 0 && join.kind < 4) {
                    joinId[join.kind] = join.patch;
                    joinPoints[join.kind] = join.end;
                }
                break;
            }
            case 3003:
                // start runs once per server, however many 3003 packets arrive.
                if (!started) {
                    started = true;
                    start();
                }
                break;
            case 3015:
                if (waiting == 3014 && due) {
                    IntOnlyMessage tile = new IntOnlyMessage();
                    tile.decode(packet);
                    waiting = 0;
                    discard(me, tile.count);
                }
                break;
            case 3019:
                if (waiting == 3018 && due) {
                    ByteRecord reply = new ByteRecord();
                    reply.parseByte(packet);
                    waiting = 0;
                    // The discard path returned before claims while it waited for this reply, so
                    // claims on that discard run whatever the answer is.
                    if (reply.flag == 8) {
                        declare(me);
                    }
                    later(actionDelay, this::claims);
                }
                break;
            case 3027:
                if (waiting == 3026 && due) {
                    IntTripleMessage reply = new IntTripleMessage();
                    reply.decode(packet);
                    waiting = 0;
                    answer(reply.claimType, reply.tiles);
                }
                break;
            case 3034:
                // act for the player as a bot would
                if (waiting == 3014 && due) {
                    waiting = 0;
                    discard(me, chooseDiscard(me));
                } else if (waiting == 3018 && due) {
                    waiting = 0;
                    // On auto-play the player declares ready only with no melds, as bots do.
                    if (s[me].meldTypes[0] == 0) {
                        declare(me);
                    }
                    later(actionDelay, this::claims);
                } else if (waiting == 3026 && due) {
                    waiting = 0;
                    if (selfClaim) {
                        act(me, mine);
                    } else {
                        int type = decide(me, mine, lastTile);
                        // The bot choice also picks which chow run to use, so the first three
                        // entries of runs[me] go out as the answer.
                        answer(type, Arrays.copyOf(runs[me], 3));
                    }
                }
                break;
            case 3038:
                if (waiting == 3038 && due) {
                    waiting = 0;
                    deal();
                }
                break;
            default:
                break;
        }
    }

    void later(long delay, Runnable step) {
        handler.postDelayed(step, delay);
    }

    protected void send(String packet) {
        Mj16App.sendObjectMessage(8011, packet);
    }

    <T extends Header> T fill(T m, int code, int seat) {
        // Every outgoing packet carries the current serial; prompts to the player then bump it
        // themselves.
        m.major = code;
        m.minor = serial;
        m.patch = seat;
        return m;
    }

    /** after the four joins and the start: seat winds by the dice, then the first hand */
    void start() {
        // Join slot i sits at wind (i + east) % 4; with east = 2, slot 0 sits at wind 2 and slot 3
        // at wind 1.
        int east = random.nextInt(4);
        ProfileMessage seats = fill(new ProfileMessage(), 3006, 0);
        for (int i = 0; i < 4; i++) {
            int w = (i + east) % 4;
            id[w] = joinId[i];
            points[w] = joinPoints[i];
            // A joiner whose id is below 65280 becomes the player's seat; if several qualify, the
            // last one does.
            if (joinId[i] < 65280) {
                me = w;
            }
            seats.offsets[i] = joinId[i];
            seats.levels[i] = (byte) w;
            seats.counts[i] = 41 + w;
        }
        for (int i = 0; i < 3; i++) {
            // Three dice, each 1..6.
            seats.codes[i] = (byte) (random.nextInt(6) + 1);
        }
        send(seats.encode());
        deal();
    }

    /** a new hand: 144 tiles shuffled, the dealer 17 and the others 16, flowers replaced */
    void deal() {
        // Four copies each of 11-19, 21-29, 31-39, 41-44 and 51-53 make 136 tiles. The 8 tiles
        // 61-68 below bring the total to 144, the size of the wall.
        int n = 0;
        for (int t = 11; t <= 53; t++) {
            for (int k = 0; k < 4 && t % 10 != 0 && (t < 45 || t > 50); k++) {
                wall[n++] = t;
            }
        }
        for (int t = 61; t <= 68; t++) {
            wall[n++] = t;
        }
        // A Fisher–Yates shuffle: each position from the end swaps with a random position at or
        // before it.
        for (int i = 143; i > 0; i--) {
            int j = random.nextInt(i + 1), t = wall[i];
            wall[i] = wall[j];
            wall[j] = t;
        }
        // A new hand resets the wall, the discard pool and the ready offer.
        head = 0;
        tail = 144;
        pool = 0;
        offered = false;
        Arrays.fill(GameState.discards, 0);
        // For example, round 0 with dealer 2 gives 13; the tens digit is round + 1.
        GameState.prevailingWind = (byte) ((round + 1) * 10 + dealer + 1);
        GameState.turnNumber = 0;
        // Set at the start of each hand; resolve clears it on the first claimed discard.
        GameState.specialWinFlag = true;
        PairRecord roundStart = fill(new PairRecord(), 3050, 0);
        roundStart.requested = GameState.prevailingWind;
        roundStart.actual = (byte) dealerCount;
        send(roundStart.formatPair());
        for (int w = 0; w < 4; w++) {
            HandSolver p = s[w];
            p.reset();
            p.scoreEnabled = 1;
            p.playerIndex = w;
            // The dealer's seat wind is 0 and the seats after it count up in turn.
            p.seatWind = (byte) ((w - dealer + 4) % 4);
            p.flowerCount = (byte) (w == dealer ? dealerCount : 0);
            // The dealer takes 17 tiles and each other seat 16, all from the front.
            for (int k = w == dealer ? 17 : 16; k > 0; k--) {
                p.addTile(wall[head++]);
            }
            // Each seat's drawn tile is the last one dealt to it.
            drawn[w] = p.hand[p.endIndex];
        }
        TableMessage go = fill(new TableMessage(), 3011, id[me]);
        for (int i = 0; i < 3; i++) {
            go.codes[i] = (byte) (random.nextInt(6) + 1);
        }
        for (int i = 0; i < 17; i++) {
            go.counts[i] = s[me].hand[i + 1];
        }
        send(go.encode());
        // the dealer's entry first, then each flower with the tile that replaced it from the tail
        LongArrayMessage flowers = fill(new LongArrayMessage(), 3012, id[dealer]);
        // values[0] is the entry count. Pre-incrementing it writes each entry at the next slot, so
        // the first entry goes to index 1.
        flowers.values[(int) ++flowers.values[0]] = (long) id[dealer] << 16;
        for (int k = 0; k < 4; k++) {
            int w = (dealer + k) % 4;
            HandSolver p = s[w];
            // Replacing a flower can bring another flower into the same slot, so the search runs
            // again until findBonusIndex returns 0.
            for (int i = p.findBonusIndex(); i > 0; i = p.findBonusIndex()) {
                int flower = p.hand[i];
                p.hand[i] = wall[--tail];
                p.addBonusTile(flower);
                flowers.values[(int) ++flowers.values[0]] = (long) id[w] << 16 | flower << 8 | p.hand[i];
            }
            p.sortHand(-1);
        }
        send(flowers.encode());
        count();
        // A flower win ends the hand at once. Otherwise the dealer, who already holds 17 tiles,
        // acts without drawing.
        if (!flowerWin()) {
            later(actionDelay, () -> turn(dealer));
        }
    }

    // the client's wall counters: wallCount - drawnCount is the tiles left less one
    void count() {
        // For example, after a deal with no flowers, head = 17 + 3·16 = 65 and tail = 144. That
        // gives wallCount 143, and 143 − 65 = 78, one less than the 79 tiles left.
        GameState.wallCount = tail - 1;
        GameState.drawnCount = head;
    }

    /** draws from the front, or from the tail after a kong; flowers drawn are replaced from the tail */
    void draw(int w, boolean fromTail) {
        // When no more than RESERVE tiles are left, the hand ends drawn: result codes are 0 and no
        // points change.
        if (tail - head <= RESERVE) {
            ByteOnlyMessage over = fill(new ByteOnlyMessage(), 3035, 0);
            over.value = 6;
            send(over.encode());
            endHand(-1, new int[4], new long[4], new ArrayList());
            return;
        }
        HandSolver p = s[w];
        waits(p);
        // Only a draw from the front sends 3020 to the player; a draw after a kong does not.
        if (w == me && !fromTail) {
            send(fill(new Header(), 3020, id[w]).formatHeader());
        }
        int t = fromTail ? wall[--tail] : wall[head++];
        LongArrayMessage flowers = fill(new LongArrayMessage(), 3013, id[w]);
        // Each flower drawn is set aside and replaced from the tail, packed as flower << 8.
        while (p.isBonusTile(t)) {
            p.addBonusTile(t);
            flowers.values[(int) ++flowers.values[0]] = t << 8;
            t = wall[--tail];
        }
        if (flowers.values[0] > 0) {
            send(flowers.encode());
        }
        CodeMessage draw = fill(new CodeMessage(), 3023, id[w]);
        // Other seats' tiles go out as 0, so the screen learns only the player's own draws.
        draw.count = w == me ? t : 0;
        draw.level = (byte) (fromTail ? 0 : 1);
        send(draw.encode());
        p.addTile(t);
        p.sortHand(-1);
        p.winningTile = drawn[w] = t;
        count();
        // Flower wins are checked only when this draw brought in a flower.
        if (flowers.values[0] == 0 || !flowerWin()) {
            turn(w);
        }
    }

    /** the player holds a drawn tile: a self-drawn win, a kong or a discard */
    void turn(int w) {
        HandSolver p = s[w];
        // A non-dealer's hand is scored with the dealer's repeat count; the dealer's own hand is
        // not.
        p.bonusCount = w == dealer ? 0 : dealerCount;
        int opts = p.evaluateHand(true, -1) >= 0 ? 32 : 0;
        Segment kongs = new Segment();
        kongs.type = 4;
        // Kongs are offered only above the reserve, because each kong takes a supplement from the
        // tail.
        if (tail - head > RESERVE) {
            // The step of 56 makes exactly two passes, with call 8 and then call 64.
            for (int call = 8; call <= 64; call += 56) {
                for (int i = 0, n = p.findCompletingTiles(call, 0, buf, false); i < n && kongs.count < 9; i++) {
                    kongs.tiles[kongs.count++] = buf[i];
                }
            }
        }
        opts |= kongs.count > 0 ? 4 : 0;
        // Bots act after thinkDelay. The player is prompted with the options only when there are
        // any; otherwise the player is asked straight for a discard.
        if (w != me) {
            final int options = opts;
            later(thinkDelay, () -> act(w, options));
        } else if (opts != 0) {
            SlotMessage ask = fill(new SlotMessage(), 3026, id[w]);
            ask.minor = ++serial;
            ask.kind = CLAIM_SECONDS;
            ask.size = opts;
            ask.segments[0] = kongs;
            ask.count = kongs.count > 0 ? 1 : 0;
            waiting = 3026;
            selfClaim = true;
            mine = opts;
            send(ask.encode());
        } else {
            askDiscard(w);
        }
    }

    /** a bot's choice after its draw: win when it can, kong when it can, else discard */
    void act(int w, int opts) {
        // A bot always takes a self-drawn win. It discards when it has no kong or the kong fails.
        if ((opts & 32) != 0) {
            win(w, -1);
        } else if ((opts & 4) == 0 || !kong(w, 0)) {
            askDiscard(w);
        }
    }

    /** a concealed kong or a triplet made a kong (any one when tile is 0), then the supplement */
    boolean kong(int w, int tile) {
        HandSolver p = s[w];
        IntTripleMessage made = fill(new IntTripleMessage(), 3028, id[w]);
        made.claimType = 4;
        made.targetSeat = id[w];
        // With tile 0, the first tile from call 8 is used, or from call 64 if call 8 finds none;
        // the loop stops as soon as a tile is found.
        for (int call = 8; call <= 64 && tile == 0; call += 56) {
            tile = p.findCompletingTiles(call, 0, buf, false) > 0 ? buf[0] % 100 : 0;
        }
        // A concealed kong is sent as tile + 100. A pong made into a kong is sent as the tile,
        // with 1 in the second slot.
        if (p.tryFormMeld(3, true, tile) > 0) {
            made.tiles[0] = tile + 100;
        } else if (p.tryFormMeld(1, false, tile) > 0) {
            made.tiles[0] = tile;
            made.tiles[1] = 1;
        } else {
            return false;
        }
        send(made.encode());
        // After a kong the same seat draws a supplement from the tail.
        later(actionDelay, () -> draw(w, true));
        return true;
    }

    void askDiscard(int w) {
        SingleByteMessage ask = fill(new SingleByteMessage(), 3014, id[w]);
        ask.value = DISCARD_SECONDS;
        if (w == me) {
            // Only prompts to the player bump serial and set waiting. A bot's prompt is sent for
            // display, and the bot discards itself after thinkDelay.
            ask.minor = ++serial;
            waiting = 3014;
            send(ask.encode());
            return;
        }
        send(ask.encode());
        later(thinkDelay, () -> discard(w, chooseDiscard(w)));
    }

    void discard(int w, int tile) {
        HandSolver p = s[w];
        // A tile that is not in the hand is replaced by the bot choice, so the game goes on.
        int i = find(p, tile);
        if (i < 0) {
            i = find(p, tile = chooseDiscard(w));
        }
        p.removeTile(i);
        p.sortHand(-1);
        // The discard joins GameState.discards; resolve takes it back if it is claimed.
        GameState.discards[pool++] = tile;
        GameState.turnNumber++;
        IntOnlyMessage out = fill(new IntOnlyMessage(), 3016, id[w]);
        out.count = tile;
        send(out.encode());
        lastTile = tile;
        from = w;
        // A discard that leaves a hand ready, and not frozen, leads to a ready declaration: the
        // player is asked, a bot with no melds declares.
        if (p.frozen == 0 && waits(p) > 0) {
            if (w == me) {
                if (!offered) {
                    offered = true;
                    SingleByteReportMessage ask = fill(new SingleByteReportMessage(), 3018, id[w]);
                    ask.minor = ++serial;
                    ask.value = CLAIM_SECONDS;
                    waiting = 3018;
                    send(ask.encode());
                    // Claims wait for the player's 3019 reply, or for a 3034 auto-play.
                    return;
                }
            } else if (p.meldTypes[0] == 0) {
                declare(w);
            }
        } else if (w == me) {
            offered = false;
        }
        later(actionDelay, this::claims);
    }

    void declare(int w) {
        s[w].updateLastHand(true);
        IntTripleMessage ready = fill(new IntTripleMessage(), 3028, id[w]);
        ready.claimType = 8;
        send(ready.encode());
    }

    static int rank(int type) {
        // A win ranks 3, a pong or kong 2, a chow 1 and no claim 0.
        return (type & 16) != 0 ? 3 : (type & 6) != 0 ? 2 : type & 1;
    }

    /** who takes the discard: a win first (the nearest in turn), then a pong or kong, then a chow by the next seat */
    void claims() {
        // Above the reserve, pongs, kongs and chows are possible; at the reserve only a win can be
        // claimed.
        boolean last = tail - head <= RESERVE;
        pendType = 0;
        pendSeat = -1;
        mine = 0;
        // Seats are visited in turn order after the discarder.
        for (int k = 1; k < 4; k++) {
            int o = (from + k) % 4;
            HandSolver p = s[o];
            waits(p);
            p.winningTile = lastTile;
            p.bonusCount = o != dealer && from == dealer ? dealerCount : 0;
            int op = p.evaluateHand(false, lastTile) >= 0 ? 16 : 0;
            if (!last) {
                op |= p.findCompletingTiles(4, lastTile, buf, false) > 0 ? 2 : 0;
                op |= p.findCompletingTiles(8, lastTile, buf, false) > 0 ? 4 : 0;
                // Only the next seat may chow. The possible runs go to runs[o] for decide or for
                // the player's offer.
                op |= k == 1 && p.findCompletingTiles(2, lastTile, runs[o], false) > 0 ? 1 : 0;
            }
            // The player's options are kept in mine and offered below, not decided here.
            if (o == me) {
                mine = op;
                continue;
            }
            int type = decide(o, op, lastTile);
            // Only a strictly higher rank replaces the current claim, so on a tie the seat nearer
            // in turn keeps it.
            if (rank(type) > rank(pendType)) {
                pendType = type;
                pendSeat = o;
            }
        }
        int pendRank = rank(pendType), myRank = rank(mine);
        // The player is offered the claim when it outranks the bots' best claim, or when both are
        // wins and the player sits nearer in turn. For example, with from 0, me 2 and pendSeat 3,
        // the distances are 2 < 3, so the player is asked.
        if (myRank > pendRank || myRank == 3 && pendRank == 3 && (me - from + 4) % 4 < (pendSeat - from + 4) % 4) {
            SlotMessage ask = fill(new SlotMessage(), 3026, id[me]);
            ask.minor = ++serial;
            ask.kind = CLAIM_SECONDS;
            ask.size = mine;
            if ((mine & 1) != 0) {
                // The chow segment's count is the number of runs of three, at most 3.
                Segment chow = ask.segments[ask.count++];
                chow.type = 1;
                for (int i = 0; i < 9 && runs[me][i] != 0; i++) {
                    chow.tiles[i] = runs[me][i];
                    chow.count = i / 3 + 1;
                }
            }
            if ((mine & 4) != 0) {
                Segment kong = ask.segments[ask.count++];
                kong.type = 4;
                kong.count = 1;
                kong.tiles[0] = lastTile;
            }
            waiting = 3026;
            selfClaim = false;
            send(ask.encode());
            return;
        }
        // With no player offer, the bots' best claim (or none) is carried out after thinkDelay.
        later(thinkDelay, () -> resolve(pendSeat, pendType));
    }

    /** the player's answer to a claim offer (tiles: the chosen run for a chow) */
    void answer(int type, int[] run) {
        if (selfClaim) {
            // On the player's own turn, a win or kong is honoured only if it was offered in mine;
            // anything else means a discard.
            if ((type & mine) == 32) {
                win(me, -1);
            } else if ((type & mine) != 4 || !kong(me, run[0] % 100)) {
                askDiscard(me);
            }
            return;
        }
        // Masking drops any claim the player was not offered.
        type &= mine;
        if (type == 1) {
            int i = 0;
            // This finds the offered run whose first two tiles match the answer and moves it to
            // the front. If none matches, the last run is used.
            while (i < 6 && runs[me][i + 3] != 0 && (runs[me][i] != run[0] || runs[me][i + 1] != run[1])) {
                i += 3;
            }
            System.arraycopy(runs[me], i, runs[me], 0, 3);
        }
        int myRank = rank(type), pendRank = rank(pendType);
        // The player's claim beats the bots' only with a higher rank, or a win nearer in turn;
        // otherwise the bots' claim stands.
        if (myRank > pendRank || myRank == 3 && (me - from + 4) % 4 < (pendSeat - from + 4) % 4) {
            resolve(me, type);
        } else {
            resolve(pendSeat, pendType);
        }
    }

    /** a bot's claim: a win always; a kong, pong or chow when it brings the hand nearer, at claimRate */
    int decide(int o, int op, int tile) {
        // A bot always takes a win. Other claims happen only with probability claimRate, and a
        // kong is taken whenever it is offered.
        if ((op & 16) != 0) {
            return 16;
        }
        if (op == 0 || random.nextFloat() >= claimRate) {
            return 0;
        }
        if ((op & 4) != 0) {
            return 4;
        }
        HandSolver p = s[o];
        // The hand's tile counts and meld count give its current distance to ready.
        int[] c = counts(p);
        int melds = melds(p), now = shanten(c, melds);
        if ((op & 2) != 0) {
            // A pong is tried by taking two of the tile out of the hand and counting one more set.
            c[tile] -= 2;
            boolean nearer = shanten(c, melds + 1) < now;
            c[tile] += 2;
            if (nearer) {
                return 2;
            }
        }
        // Each run already contains the discard, so removing all three and adding the discard back
        // takes out only the two hand tiles. The first run that brings the hand nearer to ready is
        // moved to the front.
        for (int i = 0; (op & 1) != 0 && i < 9 && runs[o][i] != 0; i += 3) {
            for (int j = 0; j < 3; j++) {
                c[runs[o][i + j]]--;
            }
            c[tile]++;
            boolean nearer = shanten(c, melds + 1) < now;
            for (int j = 0; j < 3; j++) {
                c[runs[o][i + j]]++;
            }
            c[tile]--;
            if (nearer) {
                System.arraycopy(runs[o], i, runs[o], 0, 3);
                return 1;
            }
        }
        return 0;
    }

    void resolve(int o, int type) {
        if (type == 0) {
            later(actionDelay, () -> draw((from + 1) % 4, false));
            return;
        }
        // A claimed discard leaves the discard pool.
        GameState.discards[--pool] = 0;
        GameState.specialWinFlag = false;
        if (type == 16) {
            win(o, from);
            return;
        }
        HandSolver p = s[o];
        IntTripleMessage claim = fill(new IntTripleMessage(), 3028, id[o]);
        claim.claimType = type;
        claim.targetSeat = id[from];
        // A chow forms the chosen run, a pong pairs the discard, and a kong adds the discard and
        // forms a meld from it.
        if (type == 1) {
            int[] run = Arrays.copyOf(runs[o], 3);
            p.tryFormSequence(lastTile, run);
            claim.tiles = run;
        } else if (type == 2) {
            p.tryPair(lastTile);
            Arrays.fill(claim.tiles, lastTile);
        } else {
            p.addTile(lastTile);
            p.sortHand(-1);
            p.tryFormMeld(2, false, lastTile);
            claim.tiles[0] = lastTile;
            claim.tiles[2] = 2;
        }
        send(claim.encode());
        // A kong is followed by a supplement draw from the tail; a chow or pong by the claimer's
        // discard.
        if (type == 4) {
            later(actionDelay, () -> draw(o, true));
        } else {
            askDiscard(o);
        }
    }

    /** a win on a discard of loser, or self-drawn (loser -1) */
    void win(int w, int loser) {
        HandSolver p = s[w];
        // The dealer's repeat count is scored unless the winner is the dealer, or the winner took
        // the discard of a non-dealer.
        p.bonusCount = w == dealer || loser >= 0 && loser != dealer ? 0 : dealerCount;
        int tai;
        if (loser < 0) {
            p.winningTile = drawn[w];
            tai = p.evaluateHand(true, -1);
        } else {
            waits(p);
            p.winningTile = lastTile;
            tai = p.evaluateHand(false, lastTile);
            // The winning discard is added after scoring, so the hand shown at the end is
            // complete.
            p.addTile(lastTile);
            p.sortHand(-1);
        }
        IntTripleMessage won = fill(new IntTripleMessage(), 3028, id[w]);
        won.claimType = loser < 0 ? 32 : 16;
        // A self-drawn win names the winner itself as the target.
        won.targetSeat = id[loser < 0 ? w : loser];
        won.tiles[0] = p.winningTile;
        send(won.encode());
        pay(w, loser, tai);
    }

    /** eight flowers (71), or seven and the one another player holds (72) */
    boolean flowerWin() {
        for (int w = 0; w < 4; w++) {
            AdSizeHolder robbed = new AdSizeHolder(), flower = new AdSizeHolder();
            // checkCallOption fills in the robbed seat and the flower. On a 72 win, that seat pays
            // alone; otherwise every other seat pays.
            int type = s[w].checkCallOption(robbed, flower);
            if (type != 0) {
                IntTripleMessage won = fill(new IntTripleMessage(), 3028, id[w]);
                won.claimType = type;
                won.targetSeat = id[type == 72 ? robbed.value : w];
                won.tiles[0] = flower.value;
                send(won.encode());
                pay(w, type == 72 ? robbed.value : -1, TAI[type]);
                return true;
            }
        }
        return false;
    }

    /** the discarder pays, or everyone on a self-draw; the dealer also pays the against-dealer tai */
    void pay(int w, int loser, int tai) {
        int[] result = new int[4];
        long[] change = new long[4];
        int extra = 0;
        // extra adds the low byte of each best item whose high part is 66 or 75; only the dealer
        // pays it.
        for (Object item : s[w].bestItems) {
            int v = ((AdSizeHolder) item).value;
            extra += v >> 8 == 66 || v >> 8 == 75 ? v & 0xff : 0;
        }
        for (int k = 0; k < 4; k++) {
            if (k != w && (loser < 0 || k == loser)) {
                // For example, with 5 tai on a self-draw, each non-dealer pays 300 + 100·5 = 800.
                // With extra 2, the dealer pays 300 + 100·7 = 1000.
                long amount = BASE_STAKE + TAI_STAKE * (tai + (k == dealer ? extra : 0));
                change[k] -= amount;
                change[w] += amount;
                result[k] = loser < 0 ? 3 : 4;
            }
        }
        // Result codes: 1 self-drawn winner, 2 winner on a discard, 3 payer of a self-draw, 4
        // discarder. Seats outside the hand stay 0.
        result[w] = loser < 0 ? 1 : 2;
        endHand(w, result, change, s[w].bestItems);
    }

    /** the hands and the rest of the wall shown, the result, then the next dealer */
    void endHand(int w, int[] result, long[] change, ArrayList items) {
        RevealMessage reveal = fill(new RevealMessage(), 3036, 0);
        // The tiles left between head and tail are shown with every hand.
        reveal.tileCount = tail - head;
        System.arraycopy(wall, head, reveal.tiles, 0, tail - head);
        for (int k = 0; k < 4; k++) {
            ArrayRecord hand = reveal.hands[k];
            hand.chunkLong = id[k];
            hand.chunkValues = (byte) s[k].endIndex;
            System.arraycopy(s[k].meldTypes, 0, hand.chunkSeries, 0, 5);
            System.arraycopy(s[k].hand, 1, hand.chunks, 0, s[k].endIndex);
        }
        send(reveal.encode());
        ChunkRecord end = fill(new ChunkRecord(), 3037, 0);
        // The next-hand prompt bumps serial, so only a 3038 sent after this packet starts the next
        // deal.
        end.minor = ++serial;
        end.flag = 15;
        end.winner = w < 0 ? 0 : id[w];
        // At most 24 items are sent.
        end.count = Math.min(items.size(), 24);
        for (int i = 0; i < end.count; i++) {
            end.extras[i] = ((AdSizeHolder) items.get(i)).value;
        }
        // in the screen's order: the player first, then the next seats in turn
        for (int k = 0; k < 4; k++) {
            // Seats are listed from the player's seat onward, wrapping.
            int x = (me + k) % 4;
            LongRecord seat = end.segments[k];
            seat.code = id[x];
            seat.revision = result[x];
            seat.startTime = Math.abs(change[x]);
            // Points never go below 0.
            seat.endTime = points[x] = Math.max(0L, points[x] + change[x]);
            if (points[x] < 1000L && result[x] >= 3) {
                points[x] = 5000L;  // as the result screen tops a loser up
            }
        }
        waiting = 3038;
        send(end.formatChunk());
        // A non-dealer win passes the deal on and resets the repeat count; the round advances when
        // the deal comes back to seat 0. A dealer win or a drawn hand adds one repeat.
        if (w >= 0 && w != dealer) {
            dealer = (dealer + 1) % 4;
            dealerCount = 1;
            round = dealer == 0 ? (round + 1) % 4 : round;
        } else {
            dealerCount++;
        }
        // Unless keepHandicap was set, the handicap lasts one hand.
        if (!keepHandicap) {
            setHandicap(0, 0, false);
        }
    }

    int waits(HandSolver p) {
        // Sets sequenceCount to the wait count of a ready hand, or to 0, and returns it.
        return p.sequenceCount = p.findWaits(new int[24], true) > 0 ? p.waitCount : 0;
    }

    static int find(HandSolver p, int tile) {
        // Searches the hand slots from startIndex to endIndex; returns -1 when the tile is absent.
        for (int i = p.startIndex; i <= p.endIndex; i++) {
            if (p.hand[i] == tile) {
                return i;
            }
        }
        return -1;
    }

    static int melds(HandSolver p) {
        int n = 0;
        // Melds fill meldTypes from the front, so the first 0 ends the count.
        while (n < 5 && p.meldTypes[n] != 0) {
            n++;
        }
        return n;
    }

    static int[] counts(HandSolver p) {
        // Counts each hand tile by its value.
        int[] c = new int[60];
        for (int i = p.startIndex; i <= p.endIndex; i++) {
            c[p.hand[i]]++;
        }
        return c;
    }

    /** the discard of a bot (or of the player on auto-play); a ready hand gives up what it drew */
    int chooseDiscard(int w) {
        HandSolver p = s[w];
        // A frozen (ready) hand throws away the tile it just drew, as long as that tile is still
        // in hand.
        if (p.frozen > 0 && find(p, drawn[w]) > 0) {
            return drawn[w];
        }
        int tile = p.hand[tiles.locate(p, 41 + round, 41 + p.seatWind)];
        p.hand[0] = 0;
        int[] waits = new int[24];
        // With probability feedRate, a bot discards the first tile in its hand that the player
        // waits for.
        if (w != me && feedRate + guardRate > 0 && s[me].findWaits(waits, true) > 0 && random.nextFloat() < feedRate) {
            for (int i = p.startIndex; i <= p.endIndex; i++) {
                if (has(waits, p.hand[i])) {
                    return p.hand[i];
                }
            }
        }
        // TileSolver's tile stands unless another leaves the hand nearer to ready, or, guarding, is
        // not one the player waits for
        boolean guard = w != me && has(waits, tile) && random.nextFloat() < guardRate;
        int[] c = counts(p);
        c[tile]--;
        // When guarding, TileSolver's tile starts at 99, so any tile the player does not wait for
        // replaces it.
        int least = guard ? 99 : shanten(c, melds(p));
        c[tile]++;
        for (int i = p.startIndex; i <= p.endIndex; i++) {
            int t = p.hand[i];
            c[t]--;
            int n = guard && has(waits, t) ? 99 : shanten(c, melds(p));
            c[t]++;
            // Only a strictly smaller distance replaces the choice, so on ties the earlier choice
            // stays.
            if (n < least) {
                least = n;
                tile = t;
            }
        }
        return tile;
    }

    static boolean has(int[] list, int tile) {
        for (int t : list) {
            if (t == tile) {
                return true;
            }
        }
        return false;
    }

    /** tiles still to change before the hand is ready (-1 complete, 0 ready): 5 sets and a pair */
    int shanten(int[] c, int sets) {
        // For example, 5 sets and a pair give 10 − 10 − 0 − 1 = −1. Four sets, a pair and one
        // partial run give 10 − 8 − 1 − 1 = 0.
        best = 99;
        search(c, 11, sets, 0, 0);
        return best;
    }

    void search(int[] c, int t, int sets, int parts, int pair) {
        // Tiles with no count are skipped; the search ends past 53.
        while (t < 54 && c[t] == 0) {
            t++;
        }
        if (t >= 54) {
            // Each set saves 2, each partial run or spare pair saves 1 (counting only as many as
            // free set slots), and the pair saves 1.
            best = Math.min(best, 10 - 2 * sets - Math.min(parts, 5 - sets) - pair);
            return;
        }
        // Each branch removes a group, searches the rest and restores the counts, so c is
        // unchanged when search returns.
        if (c[t] >= 3) {
            c[t] -= 3;
            search(c, t, sets + 1, parts, pair);
            c[t] += 3;
        }
        // Runs, and the partial runs below, are tried only for tiles below 40, within one group of
        // ten.
        if (t < 40 && c[t + 1] > 0 && c[t + 2] > 0) {
            c[t]--;
            c[t + 1]--;
            c[t + 2]--;
            search(c, t, sets + 1, parts, pair);
            c[t]++;
            c[t + 1]++;
            c[t + 2]++;
        }
        if (c[t] >= 2) {
            c[t] -= 2;
            // The first pair becomes the pair. Any later pair adds 1 to parts, since pair is
            // already 1.
            search(c, t, sets, parts + pair, 1);
            c[t] += 2;
        }
        for (int d = 1; d <= 2 && t < 40 && t % 10 + d <= 9; d++) {
            if (c[t + d] > 0) {
                c[t]--;
                c[t + d]--;
                search(c, t, sets, parts + 1, pair);
                c[t]++;
                c[t + d]++;
            }
        }
        // Finally the tile is left out of every group, and the search goes on with the rest.
        c[t]--;
        search(c, t, sets, parts, pair);
        c[t]++;
    }
}
