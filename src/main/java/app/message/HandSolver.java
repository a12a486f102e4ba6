/*
 * Finds the waits and the best-scoring arrangement of one player's mahjong hand, held as two-digit
 * tile codes in 24-slot arrays where 0 is an empty slot. Slots from 1 hold the exposed melds
 * listed in meldTypes, then the concealed tiles from startIndex to endIndex; tryPair,
 * tryFormSequence and tryFormMeld move claimed tiles into the exposed part and advance startIndex.
 * findWaits runs searchMelds once per searchMask value to fill waitTiles. evaluateHand runs
 * searchMeldsPair and the two special-hand checks, which feed addCandidate, which scores each new
 * layout with calculateScore and the GameState yaku table. searchMask and candidates are shared
 * state, set or cleared by the caller before each search.
 */
package app.message;

import java.util.ArrayList;

import app.ads.AdSizeHolder;

public class HandSolver {
    // passed as points to use the value from the yaku table
    static final int FINAL_SCORE_SENTINEL = 65535;
    /**
     * Tile codes: tens digit 1 to 3 for the numbered suits, 4 for winds, 5 for dragons and 6 for
     * bonus tiles 61 to 68, units digit the rank; exposed concealed-kan tiles carry 100 extra.
     * Slot 0 is not a hand slot. The slot just after endIndex can hold one extra tile, which
     * sortHand, removeTile and findBonusIndex include whenever isValidTile accepts it.
     */
    public int[] hand = new int[24];
    /**
     * Bonus tiles in the order addBonusTile stored them; checkCallOption counts them only up to
     * the first value outside 61 to 68.
     */
    public int[] bonusTiles = new int[8];
    /**
     * One entry per exposed meld in call order, ended by the first 0: 1 is a run and 2 a triplet,
     * each taking three hand slots, 3 an exposed kan and 4 a concealed kan, each taking four.
     * Every walk over the exposed part of hand steps from slot 1 by these widths, so an entry that
     * disagrees with the tiles misaligns all later melds.
     */
    public byte[] meldTypes = new byte[5];
    /**
     * Distinct wait tiles packed from index 0 and ended by a 0; waitCount holds how many, and
     * addWaitTile keeps the entries unique.
     */
    public int[] waitTiles = new int[24];
    /**
     * Tile layout of the top-scoring candidate from the last evaluateHand, cleared at the start of
     * each evaluation.
     */
    public int[] bestHand = new int[24];
    /**
     * Yaku items of that same candidate, or the single award written by checkCallOption.
     */
    public ArrayList bestItems = new ArrayList<>();
    /**
     * Candidate layouts gathered by addCandidate; a layout equal to a stored one in all 24 slots
     * is not added again.
     */
    public ArrayList candidates = new ArrayList<>();
    /**
     * Snapshot of hand made by updateLastHand(false); while slot 1 of it is nonzero, findWaits
     * without force returns 0 for an unchanged hand instead of searching again.
     */
    public int[] lastHand = new int[24];
    /**
     * Copy of the concealed slots refreshed by findCompletingTiles when it lists added kans, so
     * the next such call can tell whether hand changed in between.
     */
    public int[] savedHand = new int[24];
    public int wallRemaining = 0;
    public int drawCount = 0;
    public int roundWind = 0;
    public int handFlags = 0;
    /**
     * Set by findWaits and evaluateHand to every value below 1 << (6 - exposed meld count) before
     * each search call, so every mix of triplet and run choices at the free depths is tried.
     */
    public int searchMask = 0;
    public long totalScore = 0L;
    /**
     * Compared with the other players' indexes in checkCallOption and reported when this player
     * wins there.
     */
    public int playerIndex = 0;
    public String name = "";
    public byte kanCount = 0;
    public byte riichiFlag = 0;
    public byte furitenFlag = 0;
    public long seed = 0L;
    public byte phase = 1;
    public int turnCount = 0;
    public int drawTurn = 0;
    /**
     * Compared with the concealed runs, triplets and pair in calculateScore to judge the wait
     * shape and whether a concealed triplet was completed by a discard.
     */
    public int winningTile = 0;
    public String keyTag = "";
    public String label = "";
    public int tileLimit = 0;
    public long sequenceId = 0L;
    public byte flagMask = 0;
    /**
     * calculateScore credits edge and middle waits only while this is 1, and a pair wait only
     * while it is at most 1.
     */
    public int sequenceCount;
    public byte minWait;
    public byte scanDone;
    /**
     * First concealed slot; every slot from 1 below it belongs to an exposed meld.
     */
    public int startIndex;
    /**
     * Last concealed slot; endIndex below startIndex means the concealed part is empty, as after
     * reset().
     */
    public int endIndex;
    /**
     * Set to 1 by updateLastHand(true); while above 0 findCompletingTiles offers nothing,
     * findWaits skips a non-forced repeat search, and calculateScore adds yaku 4.
     */
    public byte frozen;
    /**
     * Set to 1 only when searchMelds finds a two-sided run wait; calculateScore needs it above 0
     * for yaku 35.
     */
    public byte chiiFlag;
    public int winCount;
    /**
     * A triplet claim of this tile is refused by findCompletingTiles.
     */
    public int lastTile;
    /**
     * When above 0, addCandidate scores each new candidate with calculateScore; otherwise every
     * candidate scores 0.
     */
    public byte scoreEnabled;
    public int matchMode;
    public int dealerSeat;
    public int ruleVariant;
    /**
     * 1 after an exposed triplet is promoted to a kan, 2 after a kan built from concealed tiles;
     * removeTile resets it, and 1 or 2 earns yaku 30.
     */
    public int kanType;
    /**
     * While this holds a valid tile, run and triplet claims are refused and a changed hand makes
     * findWaits return 0; removeTile clears it.
     */
    public int calledTile;
    /**
     * Read by calculateScore for yaku 66 or 75 only when flowerCount is 0.
     */
    public int bonusCount;
    public int extraFlag;
    /**
     * Compared with 0 to 3 against the winds 41 to 44 and the flower pairs 61/65 to 64/68 in
     * calculateScore.
     */
    public byte seatWind;
    public byte ruleFlag;
    /**
     * Used by calculateScore as a count for yaku 65 and 74 and as a gate for yaku 61 to 63; it is
     * not derived from bonusTiles.
     */
    public byte flowerCount;
    public int selectedPlayer;
    public byte wildMode;
    public byte turnPhase;
    /**
     * Cleared by every claim, kan and removeTile; above 0 it earns yaku 31.
     */
    public byte kanMode;
    /**
     * Number of entries in waitTiles, kept in step by addWaitTile and by the places that clear the
     * list.
     */
    public int waitCount;
    /**
     * Set to 1 by checkThirteenOrphans; calculateScore then skips the five-group requirement and
     * adds yaku 64.
     */
    public byte thirteenOrphans;
    /**
     * Set to 1 by checkSpecialHand; calculateScore then skips the five-group requirement and adds
     * yaku 69.
     */
    public byte specialHand;
    /**
     * Set by evaluateHand; picks self-draw or discard yaku and decides whether a concealed triplet
     * holding winningTile is tallied as exposed.
     */
    public boolean selfDraw;
    /**
     * Starts true and is cleared by every claim, kan and removeTile; together with an empty
     * meldTypes it gates yaku 61 to 63.
     */
    public boolean concealed;

    /**
     * Leaves startIndex at 0 and turnPhase at 1, while reset() sets startIndex to 1, the first
     * hand slot, and turnPhase to 0.
     */
    public HandSolver() {
        for (int i = 0; i < 24; i++) {
            this.hand[i] = 0;
            this.waitTiles[i] = 0;
            this.bestHand[i] = 0;
            this.lastHand[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            this.bonusTiles[i] = 0;
        }
        for (int i = 0; i < 5; i++) {
            this.meldTypes[i] = 0;
        }
        this.sequenceCount = 0;
        this.minWait = Byte.MAX_VALUE;
        this.scanDone = 0;
        this.startIndex = 0;
        this.endIndex = 0;
        this.frozen = 0;
        this.chiiFlag = 0;
        this.winCount = 0;
        this.lastTile = 0;
        this.scoreEnabled = 0;
        this.matchMode = 0;
        this.dealerSeat = 0;
        this.ruleVariant = 0;
        this.kanType = 0;
        this.calledTile = 0;
        this.bonusCount = 0;
        this.extraFlag = 0;
        this.seatWind = 0;
        this.ruleFlag = 0;
        this.flowerCount = 0;
        this.selectedPlayer = 0;
        this.wildMode = 0;
        this.turnPhase = 1;
        this.kanMode = 0;
        this.searchMask = 0;
        this.waitCount = 0;
        this.thirteenOrphans = 0;
        this.specialHand = 0;
        this.selfDraw = false;
        this.concealed = true;
    }

    /**
     * One layout found by a search: its tiles in grouped order, its score and its yaku items. The
     * static accessors take the candidate as an argument instead of acting on this.
     */
    public static class Candidate {
        public int score;
        /**
         * Only the first 24 slots are written and compared by addCandidate.
         */
        public int[] tiles = new int[25];
        /**
         * AdSizeHolder items filled by calculateScore when this candidate is scored.
         */
        public ArrayList items = new ArrayList<>();

        public Candidate() {
        }

        public static int[] getTiles(Candidate candidate) {
            return candidate.tiles;
        }

        public static int getScore(Candidate candidate) {
            return candidate.score;
        }

        /**
         * Returns the score just stored so the call can be used as a value.
         */
        public static int setScore(Candidate candidate, int score) {
            candidate.score = score;
            return score;
        }

        public static ArrayList getItems(Candidate candidate) {
            return candidate.items;
        }
    }

    /**
     * Recursively lays melds at the front of tiles[start..end] for findWaits and records what the
     * leftover tiles wait for. depth counts melds already formed, exposed ones included; each try
     * copies tiles into work first, so a failed try leaves the caller's array alone, then the rest
     * is re-sorted and the search recurses three slots on. At depth 4 the four leftover tiles are
     * read as a meld plus a single, or as a pair plus a two-tile partial group.
     */
    public void searchMelds(int start, int end, int depth, int[] tiles) {
        // An index past 23 would run off the 24-slot arrays, so such a call does nothing.
        if (start <= 23 && end <= 23) {
            int[] work = new int[24];
            // Below depth 4 at least two melds are still missing, so one is placed and the search
            // goes deeper.
            if (depth < 4) {
                // each bit of searchMask picks triplets instead of runs at one depth
                if (((1 << (5 - depth)) & this.searchMask) > 0) {
                    // pos stops at end - 2 because a meld needs three tiles starting at pos.
                    for (int pos = start; pos <= end - 2; pos++) {
                        // work is refilled before every try because tryTriplet and
                        // tryConsecutiveMeld swap tiles in place.
                        for (int k = 0; k < 24; k++) {
                            work[k] = tiles[k];
                        }
                        if (tryTriplet(start, pos, work)) {
                            int next = start + 3;
                            // Re-sorting the tail keeps equal and consecutive tiles next to each
                            // other, which the next level's meld tests need.
                            sortRange(work, next, end);
                            searchMelds(next, end, depth + 1, work);
                        }
                    }
                } else {
                    for (int pos = start; pos <= end - 2; pos++) {
                        for (int k = 0; k < 24; k++) {
                            work[k] = tiles[k];
                        }
                        // tryConsecutiveMeld searches forward from pos for the next two ranks, so
                        // the run's tiles need not be in adjacent slots.
                        if (tryConsecutiveMeld(start, pos, end, work)) {
                            int next = start + 3;
                            sortRange(work, next, end);
                            searchMelds(next, end, depth + 1, work);
                        }
                    }
                }
            } else {
                // At depth 4 or more no further recursion happens; the remaining tiles are read
                // directly.
                for (int k = 0; k < 24; k++) {
                    work[k] = tiles[k];
                }
                // Four identical leftovers return with no wait, since all four copies of that tile
                // are already in hand.
                if (depth == 4) {
                    int first = work[start];
                    int k;
                    for (k = start + 1; k <= end && work[k] == first; k++) {
                    }
                    if (k > end) {
                        return;
                    }
                }
                // If a meld forms from the leftovers, the remaining single is the wait and depth
                // is set to 5 to skip the pair reading below; if none forms, break meldFound
                // leaves depth unchanged so the pair reading runs.
                meldFound:
                {
                    // Bit value 2 is the depth-4 bit, 1 << (5 - 4), choosing a triplet over a run
                    // for this last meld.
                    if ((this.searchMask & 2) > 0) {
                        int pos = start;
                        while (true) {
                            if (pos > end - 2) {
                                break meldFound;
                            }
                            for (int k = 0; k < 24; k++) {
                                work[k] = tiles[k];
                            }
                            if (tryTriplet(start, pos, work)) {
                                // The meld now fills the first three slots, so the leftover single
                                // sits at the advanced start; e.g., leftovers 22,22,22,35 give
                                // wait 35.
                                start += 3;
                                addWaitTile(work[start]);
                                int[] candidate = new int[24];
                                for (int k = 0; k < 24; k++) {
                                    candidate[k] = work[k];
                                }
                                // Slot 0 stays 0, so addCandidate finds no pair tile in this
                                // layout.
                                candidate[0] = 0;
                                addCandidate(candidate, false);
                                this.chiiFlag = 0;
                                break;
                            }
                            pos++;
                        }
                    } else {
                        int pos = start;
                        while (true) {
                            if (pos > end - 2) {
                                break meldFound;
                            }
                            for (int k = 0; k < 24; k++) {
                                work[k] = tiles[k];
                            }
                            if (tryConsecutiveMeld(start, pos, end, work)) {
                                start += 3;
                                addWaitTile(work[start]);
                                int[] candidate = new int[24];
                                for (int k = 0; k < 24; k++) {
                                    candidate[k] = work[k];
                                }
                                candidate[0] = 0;
                                addCandidate(candidate, false);
                                this.chiiFlag = 0;
                                break;
                            }
                            pos++;
                        }
                    }
                    depth = 5;
                }
                if (depth != 5) {
                    // take a pair and look at what the two remaining tiles wait for
                    for (int pos = start; pos <= end - 1; pos++) {
                        for (int k = 0; k < 24; k++) {
                            work[k] = tiles[k];
                        }
                        int tile = work[pos];
                        int next = pos + 1;
                        if (tile == work[next]) {
                            // Swap the pair found at pos and pos + 1 into start and start + 1.
                            int swapped = work[start];
                            work[start] = tile;
                            work[pos] = swapped;
                            int second = start + 1;
                            swapped = work[second];
                            work[second] = work[next];
                            work[next] = swapped;
                            int restStart = start + 2;
                            // The other two tiles go to start + 2 and start + 3, smaller first, as
                            // low and high.
                            sortRange(work, restStart, end);
                            int low = work[restStart];
                            int highIndex = start + 3;
                            int high = work[highIndex];
                            // Two pairs: either can become the triplet, so both tiles are waits;
                            // e.g., 15,15,27,27 waits on 15 and 27.
                            if (low == high) {
                                addWaitTile(tile);
                                addWaitTile(work[restStart]);
                                int[] candidate = new int[24];
                                for (int k = 0; k < 24; k++) {
                                    candidate[k] = work[k];
                                }
                                candidate[0] = 0;
                                addCandidate(candidate, false);
                                this.chiiFlag = 0;
                            } else if (high - low == 1 && low < 40 && high / 10 == low / 10) {
                                if (low % 10 == 1) {
                                    addWaitTile(high + 1);
                                } else if (low % 10 == 8) {
                                    addWaitTile(low - 1);
                                } else {
                                    addWaitTile(low - 1);
                                    addWaitTile(work[highIndex] + 1);
                                    this.chiiFlag = 1;
                                }
                                int[] candidate = new int[24];
                                for (int k = 0; k < 24; k++) {
                                    candidate[k] = work[k];
                                }
                                candidate[0] = 0;
                                addCandidate(candidate, false);
                            } else if (high - low == 2 && low < 40 && high / 10 == low / 10) {
                                addWaitTile(high - 1);
                                int[] candidate = new int[24];
                                for (int k = 0; k < 24; k++) {
                                    candidate[k] = work[k];
                                }
                                candidate[0] = 0;
                                addCandidate(candidate, false);
                                this.chiiFlag = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    public void clearCandidates() {
        this.candidates.clear();
    }

    /**
     * Sorts hand ascending from 'from', or from startIndex when -1 is passed, through endIndex
     * plus the extra slot when it holds a valid tile. Each slot is compared with every slot and
     * swapped when smaller, which leaves the range ascending after the double pass. Zero slots are
     * never moved, because the swap is skipped when the first value is 0 and no tile is below 0.
     */
    public void sortHand(int from) {
        int last;
        if (isValidTile(this.hand[this.endIndex + 1])) {
            last = this.endIndex + 1;
        } else {
            last = this.endIndex;
        }
        if (from == -1) {
            from = this.startIndex;
        }
        for (int a = from; a <= last; a++) {
            for (int b = from; b <= last; b++) {
                int first = this.hand[a];
                int second = this.hand[b];
                if (first < second && first != 0) {
                    this.hand[a] = second;
                    this.hand[b] = first;
                }
            }
        }
    }

    /**
     * Sorts tiles[from..to] ascending in place with the same all-pairs swap as sortHand, so empty
     * slots end up at the tail; e.g., 0,13,11 becomes 11,13,0.
     */
    public void sortRange(int[] tiles, int from, int to) {
        // empty slots are sorted as 100 so they end up behind the tiles
        for (int i = from; i <= to; i++) {
            if (tiles[i] == 0) {
                tiles[i] = 100;
            }
        }
        for (int a = from; a <= to; a++) {
            for (int b = from; b <= to; b++) {
                int first = tiles[a];
                int second = tiles[b];
                if (first < second) {
                    tiles[a] = second;
                    tiles[b] = first;
                }
            }
        }
        // The loop reuses from as its index; the 100 marks become 0 again, while concealed-kan
        // codes above 100 are left as they are.
        for (; from <= to; from++) {
            if (tiles[from] == 100) {
                tiles[from] = 0;
            }
        }
    }

    /**
     * Regroups a finished layout and stores it as a new Candidate unless an identical layout is
     * already stored. With asIs false, tiles[0] must hold the pair tile; declared kans, then
     * triplets, then runs are peeled off, and the groups are written from slot 1 as kans,
     * triplets, runs, pair, each kind by descending first tile, followed by leftovers. Layouts
     * that do not yield exactly six groups are dropped. tiles is changed in place; the untouched
     * copy in original is what calculateScore scores.
     */
    public void addCandidate(int[] tiles, boolean asIs) {
        int[] arranged = new int[24];
        int[] original = new int[24];
        for (int i = 0; i < 24; i++) {
            arranged[i] = 0;
            original[i] = tiles[i];
        }
        if (!asIs) {
            // each group: kind (1 kan, 2 triplet, 3 run, 4 pair) followed by its tiles
            int[][] groups = new int[6][5];
            for (int i = 0; i < 6; i++) {
                for (int k = 0; k < 5; k++) {
                    groups[i][k] = 0;
                }
            }
            int index = 1;
            int groupCount;
            // The pair is searched from slot 23 downwards, so the highest two adjacent copies of
            // the pair tile are taken as the pair group.
            if (tiles[0] != 0) {
                int pos = 23;
                while (true) {
                    if (pos <= 0) {
                        groupCount = 0;
                        break;
                    }
                    int tile = tiles[pos];
                    int pairTile = tiles[0];
                    if (tile == pairTile) {
                        int prev = pos - 1;
                        if (tiles[prev] == pairTile) {
                            int[] group = groups[0];
                            group[0] = 4;
                            group[2] = group[1] = tiles[0];
                            tiles[pos] = 0;
                            tiles[prev] = 0;
                            groupCount = 1;
                            break;
                        }
                    }
                    pos--;
                }
                // Slot 0 is cleared whether or not the pair was found, so the later passes only
                // see slots 1 to 23.
                tiles[0] = 0;
            } else {
                groupCount = 0;
            }
            // kanTiles lists the first tile of each declared kan, read from this.hand at the slot
            // offsets that meldTypes gives.
            int[] kanTiles = {0, 0, 0, 0, 0};
            int kanTotal = 0;
            int meldPos = 1;
            // meldPos walks this.hand from slot 1 by meldTypes widths: three slots for types 1 and
            // 2, four for 3 and 4.
            for (int m = 0; m < 5; m++) {
                byte type = this.meldTypes[m];
                if (type == 0) {
                    break;
                }
                if (type == 1 || type == 2) {
                    meldPos += 3;
                }
                if (type == 3 || type == 4) {
                    kanTiles[kanTotal] = this.hand[meldPos];
                    kanTotal++;
                    meldPos += 4;
                }
            }
            // Only declared kan tiles are grouped in fours, so four equal concealed tiles without
            // a declared kan go to the triplet and run passes instead.
            if (kanTotal > 0) {
                kanSearch:
                while (true) {
                    int pos = 1;
                    // The scan stops at the first empty slot, since grouped tiles are removed by
                    // packing the rest to the front.
                    while (pos < 24 && tiles[pos] != 0) {
                        int k;
                        // Unused kanTiles entries are 0 and never match, because the scan only
                        // visits nonzero tiles.
                        for (k = 0; k < 5 && kanTiles[k] != tiles[pos]; k++) {
                        }
                        if (k < 5) {
                            int tile = tiles[pos];
                            int next = pos + 1;
                            int nextTile = tiles[next];
                            if (tile == nextTile) {
                                int third = tiles[pos + 2];
                                if (nextTile == third && third == tiles[pos + 3]) {
                                    // Six groups fill the table, so a seventh drops the whole
                                    // layout.
                                    if (groupCount >= 6) {
                                        return;
                                    }
                                    int[] group = groups[groupCount];
                                    group[0] = 1;
                                    group[1] = tiles[pos];
                                    group[2] = tiles[pos];
                                    group[3] = tiles[pos];
                                    group[4] = tiles[pos];
                                    // Everything after the kan moves four slots left, the vacated
                                    // tail is zeroed, and the scan restarts at slot 1.
                                    for (; pos < 20; pos++) {
                                        int from = pos + 4;
                                        tiles[pos] = tiles[from];
                                        tiles[from] = 0;
                                    }
                                    groupCount++;
                                    continue kanSearch;
                                }
                            }
                            // A kan tile without four copies in a row just moves the scan on one
                            // slot.
                            pos = next;
                            continue;
                        }
                        pos++;
                    }
                    break;
                }
            }
            tripletSearch:
            while (true) {
                int pos = 1;
                while (true) {
                    if (pos < 24) {
                        int tile = tiles[pos];
                        if (tile != 0) {
                            int next = pos + 1;
                            int nextTile = tiles[next];
                            // Triplets are seen only as three adjacent equal tiles, which relies
                            // on the search having sorted the layout.
                            if (tile == nextTile && nextTile == tiles[pos + 2]) {
                                if (groupCount >= 6) {
                                    return;
                                }
                                int[] group = groups[groupCount];
                                group[0] = 2;
                                group[1] = tiles[pos];
                                group[2] = tiles[pos];
                                group[3] = tiles[pos];
                                // Same left shift by three; the break restarts tripletSearch from
                                // slot 1 until no triplet is left.
                                for (; pos < 21; pos++) {
                                    int from = pos + 3;
                                    tiles[pos] = tiles[from];
                                    tiles[from] = 0;
                                }
                                groupCount++;
                                break;
                            }
                            pos = next;
                            continue;
                        }
                    }
                    // The run pass starts only once no triplets remain, and reads three adjacent
                    // numbered tiles of one suit in any of three orders.
                    int seqPos = 1;
                    while (seqPos < 24) {
                        int first = tiles[seqPos];
                        if (first == 0) {
                            break;
                        }
                        int secondIndex = seqPos + 1;
                        int second = tiles[secondIndex];
                        boolean matched = false;
                        // The all-equal test keeps a triplet from being read as a run; codes of 40
                        // and above are honours or bonus tiles and cannot join runs.
                        if ((first != second || first != tiles[seqPos + 2]) && first < 40 && second < 40) {
                            int thirdIndex = seqPos + 2;
                            int third = tiles[thirdIndex];
                            if (third < 40 && second / 10 == first / 10 && third / 10 == first / 10) {
                                int order;
                                // Order 1 is low, middle, high; order 2 is middle, low, high,
                                // e.g., 13,12,14; order 3 is low, high, middle, e.g., 12,14,13.
                                // Each is stored ascending in the group.
                                if (second - first == 1 && third - second == 1) {
                                    order = 1;
                                } else if (second - first == -1 && third - second == 2) {
                                    order = 2;
                                } else if (second - first == 2 && third - second == -1) {
                                    order = 3;
                                } else {
                                    order = 0;
                                }
                                if (order > 0) {
                                    if (groupCount >= 6) {
                                        return;
                                    }
                                    int[] group = groups[groupCount];
                                    group[0] = 3;
                                    if (order == 1) {
                                        group[1] = tiles[seqPos];
                                        group[2] = tiles[secondIndex];
                                        group[3] = tiles[thirdIndex];
                                    } else if (order == 2) {
                                        group[1] = tiles[secondIndex];
                                        group[2] = tiles[seqPos];
                                        group[3] = tiles[thirdIndex];
                                    } else {
                                        group[1] = tiles[seqPos];
                                        group[2] = tiles[thirdIndex];
                                        group[3] = tiles[secondIndex];
                                    }
                                    for (; seqPos < 21; seqPos++) {
                                        int from = seqPos + 3;
                                        tiles[seqPos] = tiles[from];
                                        tiles[from] = 0;
                                    }
                                    groupCount++;
                                    matched = true;
                                    // After a run is removed the scan restarts at slot 1, since
                                    // the shift can bring new neighbours together.
                                    seqPos = 1;
                                }
                            }
                        }
                        if (!matched) {
                            seqPos++;
                        }
                    }
                    // Each row holds a group's first tile and its index in groups, rebuilt for
                    // each kind.
                    int[][] order = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
                    int outPos = 1;
                    int placed = 0;
                    // Kinds are written in the order kans, triplets, runs, pair, which gives every
                    // equal set of groups the same layout.
                    for (int kind = 1; kind <= 4; kind++) {
                        for (int a = 0; a < 6; a++) {
                            for (int b = 0; b < 2; b++) {
                                order[a][b] = 0;
                            }
                        }
                        int count = 0;
                        for (int g = 0; g < 6; g++) {
                            int[] group = groups[g];
                            if (group[0] == kind) {
                                int[] entry = order[count];
                                entry[0] = group[1];
                                entry[1] = g;
                                count++;
                            }
                        }
                        // The all-pairs swap on valueA > valueB sorts descending, so the zero rows
                        // sink below the real groups; e.g., runs starting 12, 31, 25 are written
                        // 31, 25, 12.
                        if (count > 1) {
                            for (int a = 0; a < 6; a++) {
                                for (int b = 0; b < 6; b++) {
                                    int[] entryA = order[a];
                                    int valueA = entryA[0];
                                    int[] entryB = order[b];
                                    int valueB = entryB[0];
                                    if (valueA > valueB) {
                                        entryA[0] = valueB;
                                        entryB[0] = valueA;
                                        int swapped = entryA[1];
                                        entryA[1] = entryB[1];
                                        entryB[1] = swapped;
                                    }
                                }
                            }
                        }
                        for (int k = 0; k < count; k++) {
                            int[] group = groups[order[k][1]];
                            arranged[outPos] = group[1];
                            arranged[outPos + 1] = group[2];
                            // A kan takes four slots, a triplet or run three, the pair two; the
                            // pair needs only the two tiles copied above.
                            if (kind == 1) {
                                arranged[outPos + 2] = group[3];
                                arranged[outPos + 3] = group[4];
                                outPos += 4;
                                placed++;
                            } else if (kind == 2 || kind == 3) {
                                arranged[outPos + 2] = group[3];
                                outPos += 3;
                                placed++;
                            } else if (kind == 4) {
                                outPos += 2;
                                placed++;
                            }
                            group[1] = 0;
                            group[2] = 0;
                            group[3] = 0;
                            group[4] = 0;
                        }
                        index = 1;
                    }
                    // Leftover tiles outside any group are appended in ascending order; running
                    // past slot 23 drops the layout.
                    sortRange(tiles, 1, 23);
                    while (index < 24) {
                        int tile = tiles[index];
                        if (tile == 0) {
                            break;
                        }
                        if (outPos >= 24) {
                            return;
                        }
                        arranged[outPos] = tile;
                        index++;
                        outPos++;
                    }
                    // Five melds plus the pair make six groups; any other count drops the layout.
                    if (placed != 6) {
                        return;
                    }
                    break tripletSearch;
                }
            }
        } else {
            // asIs keeps the layout exactly as given, as used by the special-hand checks that
            // arrange tiles themselves.
            for (int i = 0; i < 24; i++) {
                arranged[i] = original[i];
            }
        }
        // The same layout can come from several searchMask values, so a layout equal to a stored
        // one in all 24 slots is not added again.
        int size = this.candidates.size();
        for (int i = 0; i < size; i++) {
            Candidate existing = (Candidate) this.candidates.get(i);
            int k;
            for (k = 0; k < 24 && Candidate.getTiles(existing)[k] == arranged[k]; k++) {
            }
            if (k >= 24) {
                return;
            }
        }
        Candidate candidate = new Candidate();
        for (int i = 0; i < 24; i++) {
            Candidate.getTiles(candidate)[i] = arranged[i];
        }
        // calculateScore receives original, the layout before regrouping, with exposed melds
        // first, concealed melds next and the pair in the last two slots, and fills this
        // candidate's items.
        if (this.scoreEnabled > 0) {
            Candidate.setScore(candidate, calculateScore(original, Candidate.getItems(candidate)));
        } else {
            Candidate.setScore(candidate, 0);
        }
        this.candidates.add(candidate);
    }

    /**
     * Stores the tile in the first empty of the eight bonus slots; with all eight full the tile is
     * not stored.
     */
    public void addBonusTile(int tile) {
        for (int i = 0; i < 8; i++) {
            if (this.bonusTiles[i] == 0) {
                this.bonusTiles[i] = tile;
                break;
            }
        }
    }

    /**
     * Scans waitTiles from index 0 and stops at the tile or at the first 0. A tile already present
     * is not added again, and adding 0 stops at the first empty slot without change. waitCount
     * becomes the new slot's index plus one, which equals the entry count because the list has no
     * gaps.
     */
    public void addWaitTile(int tile) {
        int index = 0;
        while (true) {
            int current = this.waitTiles[index];
            if (current == tile) {
                return;
            }
            if (current == 0) {
                this.waitTiles[index] = tile;
                index++;
                this.waitCount = index;
                return;
            }
            index++;
        }
    }

    /**
     * Records yaku index yaku in items and returns the points to add. With FINAL_SCORE_SENTINEL
     * the points come from GameState.yakuRules, and a disabled rule records nothing and returns 0;
     * any other points value is recorded as given even for a disabled rule. Indexes of 76 and
     * above record nothing and return 0.
     */
    public long addYakuScore(int yaku, ArrayList items, int points) {
        if (yaku >= 76) {
            return 0L;
        }
        if (points == FINAL_SCORE_SENTINEL) {
            if (!GameState.yakuRules[yaku].enabled) {
                return 0L;
            }
            AdSizeHolder item = new AdSizeHolder();
            // The item packs the index above the low 8 bits and the points in them: yaku 5 with 2
            // table points gives 5 << 8 | 2 = 1282.
            item.value = yaku << 8 | GameState.yakuRules[yaku].points;
            items.add(item);
            return GameState.yakuRules[yaku].points;
        }
        AdSizeHolder item = new AdSizeHolder();
        item.value = yaku << 8 | points;
        items.add(item);
        return points;
    }

    /**
     * Scores one layout: exposed melds from slot 1 as meldTypes describes, then concealed melds in
     * threes from startIndex, then the pair in the last two slots up to endIndex. Each group is
     * tallied in a per-suit array indexed by kind, and the yaku checks below read those tallies
     * and the sorted pung and chow lists, adding each award through addYakuScore. Returns 0 with
     * no items when an exposed meld is malformed or five groups are not found, unless a
     * special-hand flag is set.
     */
    public int calculateScore(int[] tiles, ArrayList items) {
        // start and end are the live startIndex and endIndex, so the layout must match the current
        // split of hand.
        int start = this.startIndex;
        int end = this.endIndex;
        int[][] pungs = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
        int[][] chows = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
        int[] pair = {0, 0};
        // counts per suit, indexed by the kind of group the tiles form
        int[] suit1Counts = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] suit2Counts = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] suit3Counts = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] windCounts = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] dragonCounts = {0, 0, 0, 0, 0, 0, 0, 0};
        // Kind indexes used in the tallies: 1 exposed kan, 2 concealed kan, 3 exposed triplet or a
        // concealed one completed by a discard, 4 concealed triplet, 5 exposed run, 6 concealed
        // run, 7 pair, 0 unrecognised.
        items.clear();
        int chowCount = 0;
        int pungCount = 0;
        int pos = 1;
        // Walk the exposed melds; pos advances four slots for kans and three for runs and
        // triplets.
        for (int m = 0; m < 5; m++) {
            byte type = this.meldTypes[m];
            if (type == 0) {
                break;
            }
            int kind;
            if (type == 1) {
                int[] chow = chows[chowCount];
                chow[0] = tiles[pos];
                chow[1] = tiles[pos + 1];
                chow[2] = tiles[pos + 2];
                // The exposed run is sorted ascending and must be three consecutive codes, or the
                // whole layout scores 0.
                for (int a = 0; a < 3; a++) {
                    for (int b = 0; b < 3; b++) {
                        int valueA = chow[a];
                        int valueB = chow[b];
                        if (valueA < valueB) {
                            chow[a] = valueB;
                            chow[b] = valueA;
                        }
                    }
                }
                if (chow[0] + 1 != chow[1]) {
                    return 0;
                }
                if (chow[1] + 1 != chow[2]) {
                    return 0;
                }
                chowCount++;
                kind = 5;
            } else if (type == 2) {
                // Triplets and kans share the pungs rows, so later triplet checks also see kans.
                int[] pung = pungs[pungCount];
                pung[0] = tiles[pos];
                pung[1] = tiles[pos + 1];
                pung[2] = tiles[pos + 2];
                if (pung[0] != pung[1] || pung[1] != pung[2]) {
                    return 0;
                }
                pungCount++;
                kind = 3;
            } else if (type == 3 || type == 4) {
                int[] pung = pungs[pungCount];
                int first = tiles[pos];
                // concealed kans are stored with 100 added
                if (first > 100) {
                    pung[0] = first - 100;
                    pung[1] = tiles[pos + 1] - 100;
                    pung[2] = tiles[pos + 2] - 100;
                    // The first code is lowered so the suit ranges below match, and raised again
                    // after the tally, so tiles is unchanged when scoring ends.
                    tiles[pos] -= 100;
                    kind = 2;
                } else {
                    pung[0] = first;
                    pung[1] = tiles[pos + 1];
                    pung[2] = tiles[pos + 2];
                    kind = 1;
                }
                if (pung[0] != pung[1] || pung[1] != pung[2]) {
                    return 0;
                }
                pungCount++;
            } else {
                kind = 0;
            }
            // The group is tallied by the suit range of its first tile; a code outside the listed
            // ranges is not tallied.
            int tile = tiles[pos];
            if (tile >= 11 && tile <= 19) {
                suit1Counts[kind]++;
            } else if (tile >= 21 && tile <= 29) {
                suit2Counts[kind]++;
            } else if (tile >= 31 && tile <= 39) {
                suit3Counts[kind]++;
            } else if (tile >= 41 && tile <= 44) {
                windCounts[kind]++;
            } else if (tile >= 51 && tile <= 53) {
                dragonCounts[kind]++;
            }
            if (kind == 2) {
                tiles[pos] += 100;
            }
            // Kinds 0 to 2 step four slots and the others three, matching the meld widths.
            if (kind < 3) {
                pos += 4;
            } else {
                pos += 3;
            }
        }
        boolean middleWait = false;
        boolean edgeWait = false;
        // Concealed groups are read in threes from startIndex; the first three slots that are
        // neither a triplet nor an ascending run end the scan, which leaves the last two slots for
        // the pair.
        for (int p = start; p <= end - 2; p += 3) {
            int first = tiles[p];
            int second = tiles[p + 1];
            int kind;
            if (first == second && first == tiles[p + 2]) {
                int[] pung = pungs[pungCount];
                pung[0] = first;
                pung[1] = tiles[p + 1];
                pung[2] = tiles[p + 2];
                pungCount++;
                kind = 4;
            } else if (first <= 39 && second - first == 1 && tiles[p + 2] - second == 1) {
                int[] chow = chows[chowCount];
                chow[0] = first;
                chow[1] = tiles[p + 1];
                chow[2] = tiles[p + 2];
                chowCount++;
                kind = 6;
            } else {
                kind = 0;
            }
            if (kind == 0) {
                break;
            }
            // A concealed triplet holding the winning tile, won on a discard, is tallied as
            // exposed kind 3.
            if (kind == 4 && tiles[p] == this.winningTile && !this.selfDraw) {
                kind = 3;
            }
            int tile = tiles[p];
            if (tile >= 11 && tile <= 19) {
                suit1Counts[kind]++;
            } else if (tile >= 21 && tile <= 29) {
                suit2Counts[kind]++;
            } else if (tile >= 31 && tile <= 39) {
                suit3Counts[kind]++;
            } else if (tile >= 41 && tile <= 44) {
                windCounts[kind]++;
            } else if (tile >= 51 && tile <= 53) {
                dragonCounts[kind]++;
            }
            // Wait shape is judged only while sequenceCount is 1: winning on the 3 of a 1-2-3 run
            // or the 7 of a 7-8-9 run is an edge wait, on a run's middle tile a middle wait; e.g.,
            // run 13,14,15 won on 14 sets middleWait.
            if (kind == 6 && this.sequenceCount == 1) {
                int[] chow = chows[chowCount - 1];
                int win = this.winningTile;
                if (chow[2] == win && win % 10 == 3 || chow[0] == win && win % 10 == 7) {
                    edgeWait = true;
                } else if (chow[1] == win) {
                    middleWait = true;
                }
            }
        }
        int lastTileInHand = tiles[end];
        int beforeLast = end - 1;
        boolean pairWait;
        // The last two slots form the pair when equal and nonzero; pairWait needs the winning tile
        // to be the pair tile.
        if (lastTileInHand == tiles[beforeLast] && lastTileInHand != 0) {
            pair[0] = lastTileInHand;
            pair[1] = tiles[beforeLast];
            int tile = tiles[end];
            if (tile >= 11 && tile <= 19) {
                suit1Counts[7]++;
            } else if (tile >= 21 && tile <= 29) {
                suit2Counts[7]++;
            } else if (tile >= 31 && tile <= 39) {
                suit3Counts[7]++;
            } else if (tile >= 41 && tile <= 44) {
                windCounts[7]++;
            } else if (tile >= 51 && tile <= 53) {
                dragonCounts[7]++;
            }
            pairWait = this.winningTile == tiles[end] && this.sequenceCount <= 1;
        } else {
            pairWait = false;
        }
        // Five groups, exposed and concealed together, are required unless a special-hand flag is
        // set.
        if (chowCount + pungCount != 5 && this.thirteenOrphans == 0 && this.specialHand == 0) {
            return 0;
        }
        // flowerTotal counts bonusTiles entries from 61 to 68; flowers keeps a copy for the
        // matching below.
        int[] flowers = {0, 0, 0, 0, 0, 0, 0, 0};
        int flowerTotal = 0;
        for (int k = 0; k < 8; k++) {
            int tile = this.bonusTiles[k];
            flowers[k] = tile;
            if (tile > 60 && tile < 69) {
                flowerTotal++;
            }
        }
        for (int a = 0; a < flowerTotal; a++) {
            for (; a < flowerTotal; a++) {
                int value = flowers[a];
                int firstValue = flowers[0];
                if (value < firstValue) {
                    flowers[a] = firstValue;
                    flowers[0] = value;
                }
            }
        }
        // Runs and triplets are each sorted ascending by first tile with the all-pairs swap,
        // moving whole rows; the identical-run count and the 1-4-7 search below rely on this
        // order.
        for (int a = 0; a < chowCount; a++) {
            for (int b = 0; b < chowCount; b++) {
                int[] chowA = chows[a];
                int valueA = chowA[0];
                int[] chowB = chows[b];
                int valueB = chowB[0];
                if (valueA < valueB) {
                    chowA[0] = valueB;
                    chowB[0] = valueA;
                    int swapped = chowA[1];
                    chowA[1] = chowB[1];
                    chowB[1] = swapped;
                    swapped = chowA[2];
                    chowA[2] = chowB[2];
                    chowB[2] = swapped;
                }
            }
        }
        for (int a = 0; a < pungCount; a++) {
            for (int b = 0; b < pungCount; b++) {
                int[] pungA = pungs[a];
                int valueA = pungA[0];
                int[] pungB = pungs[b];
                int valueB = pungB[0];
                if (valueA < valueB) {
                    pungA[0] = valueB;
                    pungB[0] = valueA;
                    int swapped = pungA[1];
                    pungA[1] = pungB[1];
                    pungB[1] = swapped;
                    swapped = pungA[2];
                    pungA[2] = pungB[2];
                    pungB[2] = swapped;
                }
            }
        }
        // Fully concealed means no run, triplet or exposed kan among the melds before the first 0;
        // a concealed kan, type 4, does not break it.
        boolean fullyConcealed;
        int meldIndex = 0;
        while (true) {
            if (meldIndex >= 5 || this.meldTypes[meldIndex] == 0) {
                fullyConcealed = true;
                break;
            }
            byte type = this.meldTypes[meldIndex];
            if (type == 1 || type == 2 || type == 3) {
                fullyConcealed = false;
                break;
            }
            meldIndex++;
        }
        int score;
        // Yaku 64 and 69 come straight from the special-hand flags set by the checks.
        if (this.thirteenOrphans > 0) {
            score = (int) (0 + addYakuScore(64, items, FINAL_SCORE_SENTINEL));
        } else {
            score = 0;
        }
        if (this.specialHand > 0) {
            score = (int) (score + addYakuScore(69, items, FINAL_SCORE_SENTINEL));
        }
        // With no exposed meld and concealed still true: yaku 61 on GameState.turnNumber 0 with
        // flowerCount above 0; with flowerCount 0, yaku 62 on a self-draw, else yaku 63 when
        // GameState.specialWinFlag is set.
        if (this.concealed && this.meldTypes[0] == 0) {
            if (GameState.turnNumber == 0 && this.flowerCount > 0) {
                score = (int) (score + addYakuScore(61, items, FINAL_SCORE_SENTINEL));
            }
            if (this.flowerCount == 0) {
                boolean drawn = this.selfDraw;
                if (drawn) {
                    score = (int) (score + addYakuScore(62, items, FINAL_SCORE_SENTINEL));
                } else if (GameState.specialWinFlag && !drawn) {
                    score = (int) (score + addYakuScore(63, items, FINAL_SCORE_SENTINEL));
                }
            }
        }
        // For normal hands a self-draw that is fully concealed gives yaku 1 alone; otherwise fully
        // concealed gives yaku 2 and a self-draw yaku 3. Special hands only get yaku 3, on a
        // self-draw.
        if (this.thirteenOrphans <= 0 && this.specialHand <= 0) {
            if (this.selfDraw && fullyConcealed) {
                score = (int) (score + addYakuScore(1, items, FINAL_SCORE_SENTINEL));
            } else {
                if (fullyConcealed) {
                    score = (int) (score + addYakuScore(2, items, FINAL_SCORE_SENTINEL));
                }
                if (this.selfDraw) {
                    score = (int) (score + addYakuScore(3, items, FINAL_SCORE_SENTINEL));
                }
            }
        } else if (this.selfDraw) {
            score = (int) (score + addYakuScore(3, items, FINAL_SCORE_SENTINEL));
        }
        if (this.frozen > 0) {
            score = (int) (score + addYakuScore(4, items, FINAL_SCORE_SENTINEL));
        }
        if (this.kanMode > 0) {
            score = (int) (score + addYakuScore(31, items, FINAL_SCORE_SENTINEL));
        }
        // Only one wait yaku is given, preferring middle (67), then edge (68), then pair (70).
        if (middleWait) {
            score = (int) (score + addYakuScore(67, items, FINAL_SCORE_SENTINEL));
        } else if (edgeWait) {
            score = (int) (score + addYakuScore(68, items, FINAL_SCORE_SENTINEL));
        } else if (pairWait) {
            score = (int) (score + addYakuScore(70, items, FINAL_SCORE_SENTINEL));
        }
        // Counts adjacent runs with equal first tiles, skipping past each matched pair:
        // 12,12,25,25 gives 2 and yaku 6, while 12,12,12 gives 1 and yaku 5.
        if (fullyConcealed) {
            int sameChows = 0;
            for (int a = 0; a < chowCount - 1; a++) {
                int value = chows[a][0];
                int next = a + 1;
                if (value == chows[next][0]) {
                    sameChows++;
                    a = next;
                }
            }
            if (sameChows == 1) {
                score = (int) (score + addYakuScore(5, items, FINAL_SCORE_SENTINEL));
            } else if (sameChows == 2) {
                score = (int) (score + addYakuScore(6, items, FINAL_SCORE_SENTINEL));
            }
        }
        // Yaku 7 when no tile from slot 1 through endIndex is an honour or a rank 1 or 9; tile %
        // 100 strips the 100 added to concealed kan codes, so 141 reads as 41 and 111 as 11.
        int scan = 1;
        while (true) {
            if (scan > end) {
                score = (int) (score + addYakuScore(7, items, FINAL_SCORE_SENTINEL));
                break;
            }
            int tile = tiles[scan];
            if (tile % 100 > 40 || tile % 10 == 1 || tile % 10 == 9) {
                break;
            }
            scan++;
        }
        // Each wind triplet or kan is judged once: yaku 8, 10, 12 or 14 when both the tens digit
        // of GameState.prevailingWind and seatWind match it, the next number up when exactly one
        // matches, and nothing when neither does; e.g., a 41 triplet with seatWind 0 and
        // prevailing tens digit 1 gives yaku 8.
        boolean[] windCounted = {false, false, false, false};
        for (int k = 0; k < pungCount; k++) {
            switch (pungs[k][0]) {
                case 41:
                    if (!windCounted[0]) {
                        byte wind = GameState.prevailingWind;
                        if (wind / 10 == 1 && this.seatWind == 0) {
                            score = (int) (score + addYakuScore(8, items, FINAL_SCORE_SENTINEL));
                            windCounted[0] = true;
                            break;
                        }
                        if (wind / 10 != 1 && this.seatWind != 0) {
                            break;
                        }
                        score = (int) (score + addYakuScore(9, items, FINAL_SCORE_SENTINEL));
                        windCounted[0] = true;
                    }
                    break;
                case 42:
                    if (!windCounted[1]) {
                        byte wind = GameState.prevailingWind;
                        if (wind / 10 == 2 && this.seatWind == 1) {
                            score = (int) (score + addYakuScore(10, items, FINAL_SCORE_SENTINEL));
                            windCounted[1] = true;
                            break;
                        }
                        if (wind / 10 != 2 && this.seatWind != 1) {
                            break;
                        }
                        score = (int) (score + addYakuScore(11, items, FINAL_SCORE_SENTINEL));
                        windCounted[1] = true;
                    }
                    break;
                case 43:
                    if (!windCounted[2]) {
                        byte wind = GameState.prevailingWind;
                        if (wind / 10 == 3 && this.seatWind == 2) {
                            score = (int) (score + addYakuScore(12, items, FINAL_SCORE_SENTINEL));
                            windCounted[2] = true;
                            break;
                        }
                        if (wind / 10 != 3 && this.seatWind != 2) {
                            break;
                        }
                        score = (int) (score + addYakuScore(13, items, FINAL_SCORE_SENTINEL));
                        windCounted[2] = true;
                    }
                    break;
                case 44:
                    if (!windCounted[3]) {
                        byte wind = GameState.prevailingWind;
                        if (wind / 10 == 4 && this.seatWind == 3) {
                            score = (int) (score + addYakuScore(14, items, FINAL_SCORE_SENTINEL));
                            windCounted[3] = true;
                            break;
                        }
                        if (wind / 10 != 4 && this.seatWind != 3) {
                            break;
                        }
                        score = (int) (score + addYakuScore(15, items, FINAL_SCORE_SENTINEL));
                        windCounted[3] = true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Yaku 16 when the four codes 61 to 64 are all among the flowers, yaku 17 for 65 to 68.
        if (flowerTotal > 0) {
            int firstSet = 0;
            for (int a = 0; a < 4; a++) {
                for (int b = 0; b < flowerTotal; b++) {
                    if (flowers[b] == a + 61) {
                        firstSet++;
                    }
                }
            }
            if (firstSet == 4) {
                score = (int) (score + addYakuScore(16, items, FINAL_SCORE_SENTINEL));
            }
            int secondSet = 0;
            for (int a = 0; a < 4; a++) {
                for (int b = 0; b < flowerTotal; b++) {
                    if (flowers[b] == a + 65) {
                        secondSet++;
                    }
                }
            }
            if (secondSet == 4) {
                score = (int) (score + addYakuScore(17, items, FINAL_SCORE_SENTINEL));
            }
            // ownFlowers marks by units digit the flowers that match seatWind: 61 and 65 for seat
            // 0 up to 64 and 68 for seat 3. Each slot pair 1 and 5, 2 and 6, 3 and 7, 4 and 8
            // gives one yaku: the first of its three numbers for both, the second for only the
            // lower, the third for only the higher; e.g., seat 0 holding 61 alone gives yaku 19.
            int[] ownFlowers = {0, 0, 0, 0, 0, 0, 0, 0, 0};
            for (int k = 0; k < flowerTotal; k++) {
                int flower = flowers[k];
                if ((flower == 61 || flower == 65) && this.seatWind == 0) {
                    ownFlowers[flower % 10] = 1;
                }
                if ((flower == 62 || flower == 66) && this.seatWind == 1) {
                    ownFlowers[flower % 10] = 1;
                }
                if ((flower == 63 || flower == 67) && this.seatWind == 2) {
                    ownFlowers[flower % 10] = 1;
                }
                if ((flower == 64 || flower == 68) && this.seatWind == 3) {
                    ownFlowers[flower % 10] = 1;
                }
            }
            if (ownFlowers[1] == 1 && ownFlowers[5] == 1) {
                score = (int) (score + addYakuScore(18, items, FINAL_SCORE_SENTINEL));
            } else if (ownFlowers[1] == 1) {
                score = (int) (score + addYakuScore(19, items, FINAL_SCORE_SENTINEL));
            } else if (ownFlowers[5] == 1) {
                score = (int) (score + addYakuScore(20, items, FINAL_SCORE_SENTINEL));
            }
            if (ownFlowers[2] == 1 && ownFlowers[6] == 1) {
                score = (int) (score + addYakuScore(21, items, FINAL_SCORE_SENTINEL));
            } else if (ownFlowers[2] == 1) {
                score = (int) (score + addYakuScore(22, items, FINAL_SCORE_SENTINEL));
            } else if (ownFlowers[6] == 1) {
                score = (int) (score + addYakuScore(23, items, FINAL_SCORE_SENTINEL));
            }
            if (ownFlowers[3] == 1 && ownFlowers[7] == 1) {
                score = (int) (score + addYakuScore(24, items, FINAL_SCORE_SENTINEL));
            } else if (ownFlowers[3] == 1) {
                score = (int) (score + addYakuScore(25, items, FINAL_SCORE_SENTINEL));
            } else if (ownFlowers[7] == 1) {
                score = (int) (score + addYakuScore(26, items, FINAL_SCORE_SENTINEL));
            }
            if (ownFlowers[4] == 1 && ownFlowers[8] == 1) {
                score = (int) (score + addYakuScore(27, items, FINAL_SCORE_SENTINEL));
            } else if (ownFlowers[4] == 1) {
                score = (int) (score + addYakuScore(28, items, FINAL_SCORE_SENTINEL));
            } else if (ownFlowers[8] == 1) {
                score = (int) (score + addYakuScore(29, items, FINAL_SCORE_SENTINEL));
            }
        }
        // Yaku 30 while kanType shows a kan was just made, either kind.
        if (this.kanType == 1 || this.kanType == 2) {
            score = (int) (score + addYakuScore(30, items, FINAL_SCORE_SENTINEL));
        }
        // Yaku 32 when all five groups are exposed kans, exposed triplets or exposed runs, the win
        // is not a self-draw, and only the two pair slots remain concealed, startIndex being
        // endIndex - 1.
        if (suit1Counts[1] + suit2Counts[1] + suit3Counts[1] + windCounts[1] + dragonCounts[1]
                + suit1Counts[3] + suit2Counts[3] + suit3Counts[3] + windCounts[3] + dragonCounts[3]
                + suit1Counts[5] + suit2Counts[5] + suit3Counts[5] + windCounts[5] + dragonCounts[5] == 5
                && !this.selfDraw && start == beforeLast) {
            score = (int) (score + addYakuScore(32, items, FINAL_SCORE_SENTINEL));
        }
        // Yaku 33 on a self-draw or 34 on a discard once GameState.wallCount minus drawnCount is
        // at most 15.
        if (GameState.wallCount - GameState.drawnCount <= 15) {
            if (this.selfDraw) {
                score = (int) (score + addYakuScore(33, items, FINAL_SCORE_SENTINEL));
            } else {
                score = (int) (score + addYakuScore(34, items, FINAL_SCORE_SENTINEL));
            }
        }
        // Yaku 35 needs five numbered-suit runs, no flowers and chiiFlag set, with a numbered
        // pair, or a wind pair that passes the comparison of GameState.prevailingWind % 10 with
        // seatWind - 1.
        if (suit1Counts[5] + suit2Counts[5] + suit3Counts[5] + suit1Counts[6] + suit2Counts[6] + suit3Counts[6] == 5
                && flowerTotal == 0 && this.chiiFlag > 0) {
            int pairTile = pair[1];
            if (pairTile <= 39) {
                score = (int) (score + addYakuScore(35, items, FINAL_SCORE_SENTINEL));
            } else if (pairTile >= 41 && pairTile <= 44 && GameState.prevailingWind % 10 != this.seatWind - 1) {
                score = (int) (score + addYakuScore(35, items, FINAL_SCORE_SENTINEL));
            }
        }
        // terminalGroups counts triplets and kans of a rank 1 or 9 plus such a pair; honorGroups
        // counts wind and dragon triplets, kans and pairs.
        int terminalGroups = 0;
        for (int k = 0; k < pungCount; k++) {
            int value = pungs[k][0];
            if (value <= 39 && (value % 10 == 1 || value % 10 == 9)) {
                terminalGroups++;
            }
        }
        int pairValue = pair[0];
        if (pairValue <= 39 && (pairValue % 10 == 1 || pairValue % 10 == 9)) {
            terminalGroups++;
        }
        int honorGroups = windCounts[1] + windCounts[2] + windCounts[3] + windCounts[4] + windCounts[7]
                + dragonCounts[1] + dragonCounts[2] + dragonCounts[3] + dragonCounts[4] + dragonCounts[7];
        // Six qualifying groups with both kinds present give yaku 36, six terminal groups give 37;
        // terminalGroups is then pushed to 20 so the run-inclusive test below cannot match as
        // well.
        if (honorGroups > 0 && terminalGroups > 0 && honorGroups + terminalGroups == 6) {
            score = (int) (score + addYakuScore(36, items, FINAL_SCORE_SENTINEL));
            terminalGroups = 20;
        } else if (honorGroups == 0 && terminalGroups == 6) {
            score = (int) (score + addYakuScore(37, items, FINAL_SCORE_SENTINEL));
            terminalGroups = 20;
        }
        // Runs starting at rank 1 or ending at rank 9 are added and the same test gives yaku 38 or
        // 39; e.g., a 41 triplet, 19 pair and runs 11-13, 27-29, 31-33, 37-39 make 1 honour plus 5
        // terminal groups and give yaku 38.
        for (int k = 0; k <= chowCount - 1; k++) {
            int[] chow = chows[k];
            if (chow[0] % 10 == 1 || chow[2] % 10 == 9) {
                terminalGroups++;
            }
        }
        if (honorGroups > 0 && terminalGroups > 0 && honorGroups + terminalGroups == 6) {
            score = (int) (score + addYakuScore(38, items, FINAL_SCORE_SENTINEL));
        } else if (honorGroups == 0 && terminalGroups == 6) {
            score = (int) (score + addYakuScore(39, items, FINAL_SCORE_SENTINEL));
        }
        // runs starting at 1, 4 and 7 of the same suit
        boolean straight = false;
        if (chowCount >= 3) {
            for (int a = 0; a < chowCount; a++) {
                if (chows[a][0] % 10 == 1) {
                    for (int b = a + 1; b < chowCount; b++) {
                        int valueB = chows[b][0];
                        if (valueB % 10 == 4 && chows[a][0] / 10 == valueB / 10) {
                            for (int c = b + 1; c < chowCount; c++) {
                                int valueC = chows[c][0];
                                if (valueC % 10 == 7 && chows[b][0] / 10 == valueC / 10) {
                                    straight = true;
                                    break;
                                }
                            }
                            if (straight) {
                                break;
                            }
                        }
                    }
                    if (straight) {
                        break;
                    }
                }
            }
        }
        // Yaku 40 when fully concealed, otherwise yaku 41 when startIndex is past slot 1, meaning
        // some meld is exposed.
        if (fullyConcealed && straight) {
            score = (int) (score + addYakuScore(40, items, FINAL_SCORE_SENTINEL));
        } else if (this.startIndex > 1 && straight) {
            score = (int) (score + addYakuScore(41, items, FINAL_SCORE_SENTINEL));
        }
        // Looks for three runs of the same starting rank where the second differs in suit from the
        // first and the third from the second, e.g., 13, 23, 33; yaku 42 when fully concealed,
        // else 43 with an exposed meld.
        if (chowCount >= 3) {
            boolean mixedChows = false;
            for (int a = 0; a < chowCount && !mixedChows; a++) {
                for (int b = a + 1; b < chowCount && !mixedChows; b++) {
                    int valueA = chows[a][0];
                    int valueB = chows[b][0];
                    if (valueA % 10 != valueB % 10 || valueA / 10 == valueB / 10) {
                        continue;
                    }
                    for (int c = b + 1; c < chowCount; c++) {
                        int valueC = chows[c][0];
                        if (valueB % 10 == valueC % 10 && valueB / 10 != valueC / 10) {
                            mixedChows = true;
                            break;
                        }
                    }
                }
            }
            if (mixedChows) {
                if (fullyConcealed) {
                    score = (int) (score + addYakuScore(42, items, FINAL_SCORE_SENTINEL));
                } else if (start > 1) {
                    score = (int) (score + addYakuScore(43, items, FINAL_SCORE_SENTINEL));
                }
            }
        }
        // Concealed kans plus concealed triplets: 3 give yaku 44, 4 yaku 45, 5 yaku 46.
        int concealedPungs = suit1Counts[2] + suit2Counts[2] + suit3Counts[2] + windCounts[2] + dragonCounts[2]
                + suit1Counts[4] + suit2Counts[4] + suit3Counts[4] + windCounts[4] + dragonCounts[4];
        if (concealedPungs == 3) {
            score = (int) (score + addYakuScore(44, items, FINAL_SCORE_SENTINEL));
        } else if (concealedPungs == 4) {
            score = (int) (score + addYakuScore(45, items, FINAL_SCORE_SENTINEL));
        } else if (concealedPungs == 5) {
            score = (int) (score + addYakuScore(46, items, FINAL_SCORE_SENTINEL));
        }
        // kanGroups counts exposed and concealed kans: 3 give yaku 47, 4 or more yaku 48.
        int kanGroups = suit1Counts[1] + suit2Counts[1] + suit3Counts[1] + windCounts[1] + dragonCounts[1]
                + suit1Counts[2] + suit2Counts[2] + suit3Counts[2] + windCounts[2] + dragonCounts[2];
        if (kanGroups == 3) {
            score = (int) (score + addYakuScore(47, items, FINAL_SCORE_SENTINEL));
        } else if (kanGroups >= 4) {
            score = (int) (score + addYakuScore(48, items, FINAL_SCORE_SENTINEL));
        }
        // Yaku 49 when all five groups are triplets or kans of any kind.
        if (suit1Counts[3] + suit2Counts[3] + suit3Counts[3] + windCounts[3] + dragonCounts[3]
                + suit1Counts[4] + suit2Counts[4] + suit3Counts[4] + windCounts[4] + dragonCounts[4] + kanGroups == 5) {
            score = (int) (score + addYakuScore(49, items, FINAL_SCORE_SENTINEL));
        }
        // Yaku 50 for triplets of one rank across numbered suits, found as in the run check above
        // but skipping codes of 40 and above.
        if (pungCount >= 3) {
            boolean mixedPungs = false;
            for (int a = 0; a < pungCount && !mixedPungs; a++) {
                for (int b = a + 1; b < pungCount && !mixedPungs; b++) {
                    int valueA = pungs[a][0];
                    int valueB = pungs[b][0];
                    if (valueA % 10 != valueB % 10 || valueA / 10 == valueB / 10 || valueA >= 40 || valueB >= 40) {
                        continue;
                    }
                    for (int c = b + 1; c < pungCount; c++) {
                        int valueC = pungs[c][0];
                        if (valueB % 10 == valueC % 10 && valueB / 10 != valueC / 10 && valueB < 40 && valueC < 40) {
                            mixedPungs = true;
                            break;
                        }
                    }
                }
            }
            if (mixedPungs) {
                score = (int) (score + addYakuScore(50, items, FINAL_SCORE_SENTINEL));
            }
        }
        // Yaku 51 when one numbered suit plus at least one honour group fill all six groups; each
        // suit is tested on its own.
        int honors = windCounts[1] + windCounts[2] + windCounts[3] + windCounts[4] + windCounts[7]
                + dragonCounts[1] + dragonCounts[2] + dragonCounts[3] + dragonCounts[4] + dragonCounts[7];
        int suit1Total = suit1Counts[1] + suit1Counts[2] + suit1Counts[3] + suit1Counts[4] + suit1Counts[5]
                + suit1Counts[6] + suit1Counts[7];
        if (honors > 0 && suit1Total > 0 && suit1Total + honors == 6) {
            score = (int) (score + addYakuScore(51, items, FINAL_SCORE_SENTINEL));
        }
        int suit2Total = suit2Counts[1] + suit2Counts[2] + suit2Counts[3] + suit2Counts[4] + suit2Counts[5]
                + suit2Counts[6] + suit2Counts[7];
        if (honors > 0 && suit2Total > 0 && suit2Total + honors == 6) {
            score = (int) (score + addYakuScore(51, items, FINAL_SCORE_SENTINEL));
        }
        int suit3Total = suit3Counts[1] + suit3Counts[2] + suit3Counts[3] + suit3Counts[4] + suit3Counts[5]
                + suit3Counts[6] + suit3Counts[7];
        if (honors > 0 && suit3Total > 0 && honors + suit3Total == 6) {
            score = (int) (score + addYakuScore(51, items, FINAL_SCORE_SENTINEL));
        }
        // dragonSets counts dragon triplets and kans. With one, or two without a dragon pair, each
        // dragon set earns its own yaku 52, 53 or 54; two with a dragon pair give yaku 55 and
        // three give yaku 56.
        int dragonSets = dragonCounts[1] + dragonCounts[2] + dragonCounts[3] + dragonCounts[4];
        if (dragonSets == 1 || dragonSets == 2 && dragonCounts[7] != 1) {
            boolean firstDragon = false;
            boolean secondDragon = false;
            boolean thirdDragon = false;
            for (int k = 0; k < pungCount; k++) {
                switch (pungs[k][0]) {
                    case 51:
                        if (!firstDragon) {
                            score = (int) (score + addYakuScore(52, items, FINAL_SCORE_SENTINEL));
                            firstDragon = true;
                        }
                        break;
                    case 52:
                        if (!secondDragon) {
                            score = (int) (score + addYakuScore(53, items, FINAL_SCORE_SENTINEL));
                            secondDragon = true;
                        }
                        break;
                    case 53:
                        if (!thirdDragon) {
                            score = (int) (score + addYakuScore(54, items, FINAL_SCORE_SENTINEL));
                            thirdDragon = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (dragonSets == 2 && dragonCounts[7] == 1) {
            score = (int) (score + addYakuScore(55, items, FINAL_SCORE_SENTINEL));
        }
        if (dragonSets == 3) {
            score = (int) (score + addYakuScore(56, items, FINAL_SCORE_SENTINEL));
        }
        // Yaku 57 for three wind sets plus a wind pair, yaku 58 for four wind sets.
        if (windCounts[1] + windCounts[2] + windCounts[3] + windCounts[4] == 3 && windCounts[7] == 1) {
            score = (int) (score + addYakuScore(57, items, FINAL_SCORE_SENTINEL));
        }
        if (windCounts[1] + windCounts[2] + windCounts[3] + windCounts[4] == 4) {
            score = (int) (score + addYakuScore(58, items, FINAL_SCORE_SENTINEL));
        }
        // Yaku 59 when all six groups, pair included, lie in one numbered suit; the honour test
        // after the three suits gives yaku 60.
        if (suit1Counts[1] + suit1Counts[2] + suit1Counts[3] + suit1Counts[4] + suit1Counts[5] + suit1Counts[6]
                + suit1Counts[7] == 6) {
            score = (int) (score + addYakuScore(59, items, FINAL_SCORE_SENTINEL));
        }
        if (suit2Counts[1] + suit2Counts[2] + suit2Counts[3] + suit2Counts[4] + suit2Counts[5] + suit2Counts[6]
                + suit2Counts[7] == 6) {
            score = (int) (score + addYakuScore(59, items, FINAL_SCORE_SENTINEL));
        }
        if (suit3Counts[1] + suit3Counts[2] + suit3Counts[3] + suit3Counts[4] + suit3Counts[5] + suit3Counts[6]
                + suit3Counts[7] == 6) {
            score = (int) (score + addYakuScore(59, items, FINAL_SCORE_SENTINEL));
        }
        if (windCounts[1] + windCounts[2] + windCounts[3] + windCounts[4] + windCounts[7] + dragonCounts[1]
                + dragonCounts[2] + dragonCounts[3] + dragonCounts[4] + dragonCounts[7] == 6) {
            score = (int) (score + addYakuScore(60, items, FINAL_SCORE_SENTINEL));
        }
        // flowerCount above 1 records yaku 74 with table points times 2 × (count − 1), plus 1: 1
        // point with a count of 3 gives 1 × 4 + 1 = 5; a count of 1 gives yaku 65. With
        // flowerCount 0, bonusCount picks yaku 75 or 66 the same way, but their returned points
        // are not added to score.
        byte streak = this.flowerCount;
        if (streak > 0) {
            if (streak > 1) {
                score = (int) (score + addYakuScore(74, items, GameState.yakuRules[74].points * ((streak - 1) * 2) + 1));
            } else {
                score = (int) (score + addYakuScore(65, items, FINAL_SCORE_SENTINEL));
            }
        } else {
            int otherStreak = this.bonusCount;
            if (otherStreak > 0) {
                if (otherStreak > 1) {
                    addYakuScore(75, items, GameState.yakuRules[75].points * ((otherStreak - 1) * 2) + 1);
                } else {
                    addYakuScore(66, items, FINAL_SCORE_SENTINEL);
                }
            }
        }
        this.flowerCount = streak;
        // A layout with no points records yaku 73 when it is enabled, and still returns 0.
        if (score == 0) {
            addYakuScore(73, items, FINAL_SCORE_SENTINEL);
        }
        return score;
    }

    /**
     * Returns the tile in slots 1 to 23, and 0 for slot 0 or any index outside the array.
     */
    public int getTile(int index) {
        if (index > 0 && index < 24) {
            return this.hand[index];
        }
        return 0;
    }

    /**
     * Tests the one-of-each terminal and honour hand on a copy of hand. It needs yaku 64 enabled
     * and at most one meld, and thirteenOrphans is cleared first. With forWaits false it needs all
     * thirteen codes plus a duplicate, and with no meld a set among the other three, and stores a
     * candidate. With forWaits true it also accepts twelve codes and fills waitTiles.
     */
    public boolean checkThirteenOrphans(boolean forWaits) {
        this.thirteenOrphans = 0;
        if (!GameState.yakuRules[64].enabled) {
            return false;
        }
        // More than one exposed meld rules this hand out.
        int meldCount = 0;
        for (int m = 0; m < 5; m++) {
            if (this.meldTypes[m] != 0) {
                meldCount++;
            }
        }
        if (meldCount > 1) {
            return false;
        }
        int pos = this.startIndex;
        int end = this.endIndex;
        int[] work = new int[24];
        for (int k = 0; k < 24; k++) {
            work[k] = this.hand[k];
            this.waitTiles[k] = 0;
        }
        // Only an evaluation starts the candidate list afresh; a wait search leaves it as it is.
        if (!forWaits) {
            clearCandidates();
        }
        this.waitCount = 0;
        // Each entry is zeroed once found, so every code is moved to the front only once and extra
        // copies stay behind for the duplicate search.
        int[] orphans = {11, 19, 21, 29, 31, 39, 41, 42, 43, 44, 51, 52, 53};
        int placeAt = pos;
        int found = 0;
        // move one of each terminal and honor tile to the front
        for (; pos <= end; pos++) {
            for (int k = 0; k < 13; k++) {
                int tile = work[pos];
                if (orphans[k] == tile) {
                    int swapped = work[placeAt];
                    work[placeAt] = tile;
                    work[pos] = swapped;
                    orphans[k] = 0;
                    placeAt++;
                    found++;
                    break;
                }
            }
        }
        // Twelve found codes are enough only when searching for waits.
        if (found >= 12 && (forWaits || found == 13)) {
            int[] allOrphans = {11, 19, 21, 29, 31, 39, 41, 42, 43, 44, 51, 52, 53};
            // One meld and twelve codes: an orphan duplicate must exist, and the single missing
            // code is the wait.
            if (found == 12 && meldCount == 1) {
                int target = placeAt;
                boolean extra = false;
                for (; placeAt <= end; placeAt++) {
                    for (int k = 0; k < 13; k++) {
                        int tile = work[placeAt];
                        if (allOrphans[k] == tile) {
                            int swapped = work[target];
                            work[target] = tile;
                            work[placeAt] = swapped;
                            target++;
                            placeAt = end + 1;
                            extra = true;
                            break;
                        }
                    }
                }
                if (!extra) {
                    return false;
                }
                for (int k = 0; k < 13; k++) {
                    int missing = orphans[k];
                    if (missing != 0) {
                        addWaitTile(missing);
                        break;
                    }
                }
            } else {
                // Otherwise look for an orphan duplicate after the distinct codes and move it next
                // to them at target.
                int target = placeAt;
                boolean extra = false;
                for (; placeAt <= end; placeAt++) {
                    for (int k = 0; k < 13; k++) {
                        int tile = work[placeAt];
                        if (allOrphans[k] == tile) {
                            int swapped = work[target];
                            work[target] = tile;
                            work[placeAt] = swapped;
                            target++;
                            placeAt = end + 1;
                            extra = true;
                            break;
                        }
                    }
                }
                if (!forWaits) {
                    if (!extra) {
                        return false;
                    }
                    // With no meld the three tiles after the pair must be a triplet or a run.
                    if (meldCount == 0) {
                        sortRange(work, target, end);
                        int first = work[target], second = work[target + 1], third = work[target + 2];
                        if ((first != second || second != third) && (third > 39 || second != first + 1 || third != second + 1)) {
                            return false;
                        }
                    }
                    this.thirteenOrphans = 1;
                    if (!forWaits) {
                        addCandidate(work, true);
                    }
                    return true;
                }
                // With no duplicate every one of the thirteen codes is a wait; the three tiles
                // after them also store a candidate when they form a run.
                if (!extra) {
                    for (int k = 0; k < 13; k++) {
                        addWaitTile(allOrphans[k]);
                    }
                    int first = work[target];
                    int second = work[target + 1];
                    if ((first != second || first != work[target + 2]) && first < 40 && second < 40) {
                        int third = work[target + 2];
                        if (third < 40 && second / 10 == first / 10 && third / 10 == first / 10
                                && second - first == 1 && third - second == 1) {
                            addCandidate(work, false);
                            return true;
                        }
                    }
                } else {
                    // With the duplicate placed, the two remaining tiles are read as a partial
                    // group: equal, adjacent or one apart; e.g., 26,27 waits on 25 and 28, 11,12
                    // only on 13.
                    int first = work[target];
                    int nextIndex = target + 1;
                    int second = work[nextIndex];
                    if (first == second) {
                        addWaitTile(first);
                    } else if (second - first == 1 && first < 40 && second / 10 == first / 10) {
                        if (first % 10 == 1) {
                            addWaitTile(second + 1);
                        } else if (second % 10 == 9) {
                            addWaitTile(first - 1);
                        } else {
                            addWaitTile(first - 1);
                            addWaitTile(work[nextIndex] + 1);
                        }
                    } else {
                        if (second - first != 2 || first >= 40 || second / 10 != first / 10) {
                            return false;
                        }
                        addWaitTile(second - 1);
                    }
                }
            }
            // Reached by every successful path not returned above; the flag lets calculateScore
            // accept the layout.
            this.thirteenOrphans = 1;
            if (!forWaits) {
                addCandidate(work, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Tests the hand of one triplet plus pairs that yaku 69 covers, on a sorted copy of hand. It
     * needs no exposed meld, or startIndex 4 with a first meld that is a triplet, which then
     * stands in for the concealed one. With forWaits true it fills waitTiles; with false it stores
     * the layout as a candidate. specialHand is set to 1 on success.
     */
    public boolean checkSpecialHand(boolean forWaits) {
        this.specialHand = 0;
        if (!GameState.yakuRules[69].enabled) {
            return false;
        }
        int start = this.startIndex;
        if (start != 1 && start != 4) {
            return false;
        }
        if (start == 4 && this.meldTypes[0] != 2) {
            return false;
        }
        // An evaluation starts the candidate list afresh, while a wait search starts waitTiles
        // afresh.
        if (!forWaits) {
            clearCandidates();
        }
        if (forWaits) {
            this.waitCount = 0;
            for (int k = 0; k < 24; k++) {
                this.waitTiles[k] = 0;
            }
        }
        int[] work = new int[24];
        int[] arranged = new int[24];
        for (int k = 0; k < 24; k++) {
            arranged[k] = 0;
            work[k] = this.hand[k];
        }
        // Sorting makes equal tiles adjacent for the triplet and pair scans.
        sortRange(work, 1, this.endIndex);
        int pos = this.startIndex;
        boolean hasTriplet;
        int outPos;
        while (true) {
            if (pos <= this.endIndex - 2) {
                int tile = work[pos];
                if (tile != 0) {
                    int next = pos + 1;
                    if (tile == work[next]) {
                        int third = pos + 2;
                        // Exactly three copies: a fourth equal tile at pos + 3 skips this group.
                        // The triplet goes to arranged slots 1 to 3 and is zeroed in work.
                        if (tile == work[third] && tile != work[pos + 3]) {
                            arranged[1] = tile;
                            arranged[2] = work[pos];
                            arranged[3] = work[pos];
                            work[pos] = 0;
                            work[next] = 0;
                            work[third] = 0;
                            hasTriplet = true;
                            outPos = 4;
                            break;
                        }
                    }
                    pos = next;
                    continue;
                }
            }
            hasTriplet = false;
            outPos = 1;
            break;
        }
        // With a triplet already exposed, a concealed triplet as well fails the hand.
        if (hasTriplet && this.startIndex == 4) {
            return false;
        }
        if (this.startIndex == 4) {
            hasTriplet = true;
        }
        // The remaining tiles are packed to the front, and each adjacent equal pair is copied out
        // and zeroed.
        sortRange(work, 1, 23);
        for (int p = 1; p <= this.endIndex - 1; p++) {
            int tile = work[p];
            if (tile == 0) {
                break;
            }
            int next = p + 1;
            if (tile == work[next]) {
                arranged[outPos] = tile;
                arranged[outPos + 1] = work[p];
                // Without a triplet any pair may still become it, so each pair tile is a wait.
                if (!hasTriplet && forWaits) {
                    addWaitTile(work[p]);
                }
                work[p] = 0;
                work[next] = 0;
                outPos += 2;
                p = next;
            }
        }
        sortRange(work, 1, 23);
        // With the triplet in place, the single leftover, packed into work[1], is the wait.
        if (hasTriplet && forWaits) {
            addWaitTile(work[1]);
            arranged[outPos] = work[1];
        }
        // For waits the layout must reach outPos 17, as eight pairs from slot 1 do; for an
        // evaluation every concealed tile must have been used, leaving work[1] empty.
        if (forWaits) {
            if (outPos - 1 != 16) {
                this.waitCount = 0;
                for (int k = 0; k < 24; k++) {
                    this.waitTiles[k] = 0;
                }
                return false;
            }
        } else if (work[1] != 0) {
            this.waitCount = 0;
            for (int k = 0; k < 24; k++) {
                this.waitTiles[k] = 0;
            }
            return false;
        }
        this.specialHand = 1;
        for (int k = 0; k < 24; k++) {
            work[k] = arranged[k];
        }
        // Slot 0 is cleared so the stored layout matches the form addCandidate uses elsewhere.
        work[0] = 0;
        if (!forWaits) {
            addCandidate(work, true);
        }
        return true;
    }

    /**
     * Counts isolated terminals and honours in hand slots 1 to 17, only with no exposed meld and
     * only until reset() clears scanDone. A rank 1 counts when its suit has no 2 in those slots, a
     * rank 9 when it has no 8, and any honour counts. singles toggles membership, so a second copy
     * removes the first and a third adds it back; e.g., 41,41,42 leaves only 42. Returns true when
     * at least nine remain.
     */
    public boolean checkTerminalCount() {
        byte scanned = this.scanDone;
        boolean result = false;
        if (scanned <= 0 && this.startIndex <= 1) {
            this.scanDone = 1;
            int[] singles = new int[17];
            for (int k = 0; k < 17; k++) {
                singles[k] = 0;
            }
            int count = 0;
            for (int p = 1; p <= 17; p++) {
                int tile = this.hand[p];
                int rank = tile % 10;
                if (tile < 40 && (rank == 1 || rank == 9) || tile >= 41 && tile <= 53) {
                    int k = 0;
                    while (true) {
                        if (k >= count) {
                            int current = this.hand[p];
                            if (current < 40) {
                                if (rank == 1) {
                                    int q;
                                    for (q = 1; q <= 17; q++) {
                                        int other = this.hand[q];
                                        if (other / 10 == this.hand[p] / 10 && other % 10 == 2) {
                                            break;
                                        }
                                    }
                                    if (q <= 17) {
                                        break;
                                    }
                                    singles[count] = this.hand[p];
                                    count++;
                                } else {
                                    if (rank != 9) {
                                        break;
                                    }
                                    int q;
                                    for (q = 1; q <= 17; q++) {
                                        int other = this.hand[q];
                                        if (other / 10 == this.hand[p] / 10 && other % 10 == 8) {
                                            break;
                                        }
                                    }
                                    if (q <= 17) {
                                        break;
                                    }
                                    singles[count] = this.hand[p];
                                    count++;
                                }
                            } else {
                                singles[count] = current;
                                count++;
                            }
                            break;
                        }
                        // A repeated tile is dropped from singles by shifting the later entries
                        // down.
                        if (singles[k] == this.hand[p]) {
                            for (; k < count; k++) {
                                singles[k] = singles[k + 1];
                            }
                            count--;
                            singles[count] = 0;
                            break;
                        }
                        k++;
                    }
                }
            }
            if (count >= 9) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Lists the ways a tile can be claimed or a kan declared, writing them into result and
     * returning how many. callType 2 gives runs with the tile, 4 a triplet claim, 8 kans and 64
     * triplets that can take a fourth tile; any other value returns 0, as does a frozen hand.
     * Copies are matched as adjacent slots, so the concealed part is expected sorted.
     */
    public int findCompletingTiles(int callType, int tile, int[] result, boolean includeAdded) {
        byte frozenState = this.frozen;
        if (frozenState > 0) {
            return 0;
        }
        for (int k = 0; k < 24; k++) {
            result[k] = 0;
        }
        if (callType != 2) {
            if (callType != 4) {
                if (callType != 8) {
                    // For each exposed triplet whose tile is also concealed, the code goes at the
                    // next index and 1 just after it; the next hit overwrites that 1, so result
                    // holds the codes followed by one 1.
                    if (callType == 64) {
                        int found = 0;
                        int pos = 1;
                        for (int m = 0; m < 5; m++) {
                            byte type = this.meldTypes[m];
                            if (type != 0) {
                                if (type != 1) {
                                    if (type != 2) {
                                        if (type != 3 && type != 4) {
                                            continue;
                                        }
                                        pos += 4;
                                        continue;
                                    }
                                    for (int p = this.startIndex; p <= this.endIndex; p++) {
                                        int current = this.hand[p];
                                        if (current == this.hand[pos]) {
                                            result[found] = current;
                                            found++;
                                            result[found] = 1;
                                            break;
                                        }
                                    }
                                }
                                pos += 3;
                            } else {
                                m = 5;
                            }
                        }
                        return found;
                    }
                } else {
                    // With no valid tile, every concealed four of a kind is listed as its code
                    // plus 100, with a single 3 after the last one.
                    if (!isValidTile(tile)) {
                        int found = 0;
                        for (int p = this.startIndex; p <= this.endIndex - 3; p++) {
                            int current = this.hand[p];
                            if (current == this.hand[p + 1] && current == this.hand[p + 2] && current == this.hand[p + 3]) {
                                result[found] = current + 100;
                                found++;
                                result[found] = 3;
                            }
                        }
                        return found;
                    }
                    // Three concealed copies of the offered tile give result tile, 2.
                    for (int p = this.startIndex; p <= this.endIndex - 2; p++) {
                        int current = this.hand[p];
                        if (tile == current && tile == this.hand[p + 1] && tile == this.hand[p + 2]) {
                            result[0] = current;
                            result[1] = 2;
                            return 1;
                        }
                    }
                    // includeAdded also accepts a tile matching an exposed triplet, giving tile,
                    // 1.
                    if (includeAdded) {
                        int[] pungTiles = {0, 0, 0, 0, 0};
                        int pos = 1;
                        int pungTotal = 0;
                        for (int m = 0; m < 5; m++) {
                            byte type = this.meldTypes[m];
                            if (type != 0) {
                                if (type != 1) {
                                    if (type != 2) {
                                        if (type == 3 || type == 4) {
                                            pos += 4;
                                        }
                                    } else {
                                        pungTiles[pungTotal] = this.hand[pos];
                                        int current = this.hand[pos];
                                        if (current == tile) {
                                            result[0] = current;
                                            result[1] = 1;
                                            return 1;
                                        }
                                        pos += 3;
                                        pungTotal++;
                                    }
                                } else {
                                    pos += 3;
                                }
                            } else {
                                m = 5;
                            }
                        }
                        // unchanged is true when the concealed slots equal savedHand, which is
                        // refreshed in the loop below; numbered tiles are listed only after hand
                        // has changed, honour tiles always.
                        int p = this.startIndex;
                        boolean unchanged;
                        while (true) {
                            if (p > this.endIndex) {
                                unchanged = true;
                                break;
                            }
                            if (this.savedHand[p] != this.hand[p]) {
                                unchanged = false;
                                break;
                            }
                            p++;
                        }
                        int found = 0;
                        for (int k = 0; k < pungTotal; k++) {
                            for (int q = this.startIndex; q <= this.endIndex; q++) {
                                this.savedHand[q] = this.hand[q];
                                int current = this.hand[q];
                                if (current == pungTiles[k] && (current < 41 && !unchanged || current > 39)) {
                                    result[found] = current;
                                    found++;
                                    result[found] = 1;
                                }
                            }
                        }
                        return found;
                    }
                }
            } else if (isValidTile(tile) && !isValidTile(this.calledTile) && tile != this.lastTile) {
                for (int p = this.startIndex; p <= this.endIndex - 1; p++) {
                    if (tile == this.hand[p] && tile == this.hand[p + 1]) {
                        result[0] = tile;
                        return 1;
                    }
                }
            }
        } else if (isValidTile(tile) && tile <= 40 && !isValidTile(this.calledTile)) {
            // neighbours holds tile-2, tile-1, tile+1 and tile+2 where those stay within ranks 1
            // to 9, else 0; present counts them in the concealed part of the same suit.
            byte[] neighbours = {0, 0, 0, 0};
            byte[] present = {0, 0, 0, 0};
            int rank = tile % 10;
            if (rank >= 3) {
                neighbours[0] = (byte) (tile - 2);
            }
            if (rank >= 2) {
                neighbours[1] = (byte) (tile - 1);
            }
            if (rank <= 8) {
                neighbours[2] = (byte) (tile + 1);
            }
            if (rank <= 7) {
                neighbours[3] = (byte) (tile + 2);
            }
            for (int p = this.startIndex; p <= this.endIndex; p++) {
                int current = this.hand[p];
                if (current / 10 == tile / 10 && current <= 40) {
                    for (int k = 0; k < 4; k++) {
                        if (this.hand[p] == neighbours[k]) {
                            present[k]++;
                        }
                    }
                }
            }
            int options;
            // Each possible run is written as three codes in result, up to three runs; e.g., tile
            // 15 with 13, 14 and 16 in hand gives 13,14,15,14,15,16 and returns 2.
            if (present[0] >= 1 && present[1] >= 1) {
                result[0] = neighbours[0];
                result[1] = neighbours[1];
                result[2] = tile;
                options = 1;
            } else {
                options = 0;
            }
            if (present[1] >= 1 && present[2] >= 1) {
                int base = options * 3;
                result[base] = neighbours[1];
                result[base + 1] = tile;
                result[base + 2] = neighbours[2];
                options++;
            }
            if (present[2] >= 1 && present[3] >= 1) {
                int base = options * 3;
                result[base] = tile;
                result[base + 1] = neighbours[2];
                result[base + 2] = neighbours[3];
                options++;
            }
            // A zero in any written slot cancels all options.
            if (options > 0) {
                for (int k = 0; k < options * 3; k++) {
                    if (result[k] == 0) {
                        options = 0;
                    }
                }
            }
            return options;
        }
        return 0;
    }

    /**
     * Finds the best score for the hand plus winTile, or for the hand as it is when winTile is -1,
     * and puts hand and endIndex back afterwards. Thirteen orphans is tried with at most one meld
     * and the special hand with none or a single triplet; when neither succeeds every searchMask
     * value is passed to searchMeldsPair. Returns the highest candidate score, with its tiles and
     * items copied to bestHand and bestItems, or -1 when no candidate was found.
     */
    public int evaluateHand(boolean selfDraw, int winTile) {
        this.thirteenOrphans = 0;
        this.specialHand = 0;
        this.selfDraw = selfDraw;
        int[] saved = new int[24];
        for (int k = 0; k < 24; k++) {
            saved[k] = this.hand[k];
        }
        int savedEnd = this.endIndex;
        int best = -1;
        if (winTile != -1) {
            // winTile goes into the slot after endIndex, which becomes part of the concealed range
            // for the search.
            this.hand[this.endIndex = savedEnd + 1] = winTile;
        }
        sortRange(this.hand, this.startIndex, this.endIndex);
        for (int k = 0; k < 24; k++) {
            this.bestHand[k] = 0;
        }
        clearCandidates();
        if (this.meldTypes[1] == 0) {
            checkThirteenOrphans(false);
        }
        if (this.thirteenOrphans == 0) {
            byte firstMeld = this.meldTypes[0];
            if (firstMeld == 2 && this.meldTypes[1] == 0 || firstMeld == 0) {
                checkSpecialHand(false);
            }
            if (this.specialHand == 0) {
                int melds;
                for (melds = 0; melds < 5 && this.meldTypes[melds] != 0; melds++) {
                }
                // One bit per free meld level; e.g., one exposed meld gives 1 << 5 = 32 masks.
                int masks = 1 << (6 - melds);
                for (int mask = 0; mask < masks; mask++) {
                    this.searchMask = mask;
                    searchMeldsPair(this.startIndex, this.endIndex, melds, this.hand);
                }
            }
        }
        int size = this.candidates.size();
        for (int c = 0; c < size; c++) {
            Candidate candidate = (Candidate) this.candidates.get(c);
            // Strict comparison keeps the earliest candidate among equal scores.
            if (best < Candidate.getScore(candidate)) {
                best = Candidate.getScore(candidate);
                for (int k = 0; k < 24; k++) {
                    this.bestHand[k] = Candidate.getTiles(candidate)[k];
                }
                this.bestItems.clear();
                int itemCount = Candidate.getItems(candidate).size();
                for (int k = 0; k < itemCount; k++) {
                    this.bestItems.add((AdSizeHolder) Candidate.getItems(candidate).get(k));
                }
            }
        }
        // Restoring hand undoes the added tile and the sorting, so callers see their hand
        // unchanged.
        for (int k = 0; k < 24; k++) {
            this.hand[k] = saved[k];
        }
        this.endIndex = savedEnd;
        return best;
    }

    /**
     * Checks the two bonus-tile wins. Leading bonus codes 61 to 68 in bonusTiles are counted up to
     * the first other value: eight give yaku 71 for this player; seven give yaku 72 naming the
     * first other player in GameState.players whose first bonus slot holds a flower, reported
     * through player and flower. bestItems is replaced by that single award and its yaku number is
     * returned, else 0.
     */
    public int checkCallOption(AdSizeHolder player, AdSizeHolder flower) {
        int flowerTotal = 0;
        for (int k = 0; k < 8; k++) {
            int tile = this.bonusTiles[k];
            if (tile <= 60 || tile >= 69) {
                break;
            }
            flowerTotal++;
        }
        flower.value = 0;
        this.selectedPlayer = 0;
        if (flowerTotal != 7) {
            if (flowerTotal == 8) {
                player.value = this.selectedPlayer = this.playerIndex;
                this.bestItems.clear();
                addYakuScore(71, this.bestItems, FINAL_SCORE_SENTINEL);
                return 71;
            }
        } else {
            for (int k = 0; k < 4; k++) {
                HandSolver other = GameState.players[k];
                int otherIndex = other.playerIndex;
                if (otherIndex != this.playerIndex) {
                    int otherFlower = other.bonusTiles[0];
                    if (otherFlower > 60 && otherFlower < 69) {
                        flower.value = otherFlower;
                        player.value = otherIndex;
                        this.selectedPlayer = otherIndex;
                        this.bestItems.clear();
                        addYakuScore(72, this.bestItems, FINAL_SCORE_SENTINEL);
                        return 72;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Fills result and waitTiles with the tiles that would complete the hand and returns 4 for
     * thirteen orphans, 2 for the special hand, 1 for other waits and 0 for none. Unless force is
     * set, a stored lastHand snapshot makes it return 0 when frozen, when hand matches the
     * snapshot, or when a called tile is pending; a changed hand clears the snapshot.
     */
    public int findWaits(int[] result, boolean force) {
        if (this.lastHand[1] != 0 && !force) {
            if (this.frozen > 0) {
                return 0;
            }
            int p;
            for (p = 1; p < 24 && this.lastHand[p] == this.hand[p]; p++) {
            }
            if (p >= 24) {
                return 0;
            }
            for (int k = 0; k < 24; k++) {
                this.lastHand[k] = 0;
            }
            if (isValidTile(this.calledTile)) {
                return 0;
            }
        }
        this.waitCount = 0;
        for (int k = 0; k < 24; k++) {
            this.waitTiles[k] = 0;
        }
        this.chiiFlag = 0;
        int end = this.endIndex;
        int start = this.startIndex;
        // A single concealed tile waits on its own copy, unless all four copies are already in
        // hand.
        if (end == start) {
            this.waitTiles[0] = result[0] = this.hand[end];
            this.waitCount = 1;
            int same = 0;
            for (int p = 1; p <= this.endIndex; p++) {
                if (this.hand[p] == this.waitTiles[0]) {
                    same++;
                }
            }
            if (same == 4) {
                result[0] = 0;
                this.waitTiles[0] = 0;
                this.waitCount = 0;
                return 0;
            }
            addWaitTile(this.waitTiles[0]);
            result[1] = 0;
            return 1;
        }
        // A waiting concealed part must hold 3n + 1 tiles, e.g., 16 or 13.
        if ((end - start + 1) % 3 != 1) {
            return 0;
        }
        clearCandidates();
        // Thirteen orphans is tried only with at most one exposed meld, and the special hand only
        // with none or a single triplet.
        if (this.meldTypes[1] == 0 && checkThirteenOrphans(true)) {
            for (int k = 0; k < 24; k++) {
                result[k] = this.waitTiles[k];
            }
            return 4;
        }
        byte firstMeld = this.meldTypes[0];
        if ((firstMeld == 2 && this.meldTypes[1] == 0 || firstMeld == 0) && checkSpecialHand(true)) {
            for (int k = 0; k < 24; k++) {
                result[k] = this.waitTiles[k];
            }
            return 2;
        }
        // Cleared again, since a failed special check can leave entries behind.
        this.waitCount = 0;
        for (int k = 0; k < 24; k++) {
            this.waitTiles[k] = 0;
        }
        int melds;
        for (melds = 0; melds < 5 && this.meldTypes[melds] != 0; melds++) {
        }
        // Five exposed melds leave one concealed tile, handled like the single-tile case.
        if (melds == 5) {
            this.waitTiles[0] = result[0] = this.hand[this.endIndex];
            this.waitCount = 1;
            int same = 0;
            for (int p = 1; p <= this.endIndex; p++) {
                if (this.hand[p] == this.waitTiles[0]) {
                    same++;
                }
            }
            if (same == 4) {
                result[0] = 0;
                this.waitTiles[0] = 0;
                this.waitCount = 0;
                return 0;
            }
            addWaitTile(this.waitTiles[0]);
            return 1;
        }
        // Same mask count as in evaluateHand, but searchMelds stops one meld short and reads the
        // leftovers as waits.
        int masks = 1 << (6 - melds);
        for (int mask = 0; mask < masks; mask++) {
            this.searchMask = mask;
            searchMelds(this.startIndex, this.endIndex, melds, this.hand);
        }
        if (this.waitTiles[0] != 0) {
            // drop waits whose four copies are all in the hand
            int[] filtered = new int[24];
            for (int k = 0; k < 24; k++) {
                filtered[k] = 0;
            }
            int kept = 0;
            for (int w = 0; w < this.waitCount; w++) {
                int same = 0;
                for (int p = 1; p <= this.endIndex; p++) {
                    if (this.hand[p] == this.waitTiles[w]) {
                        same++;
                    }
                }
                // A wait is kept while hand holds three or fewer copies of it, counting the
                // exposed melds too.
                if (same < 4) {
                    filtered[kept] = this.waitTiles[w];
                    kept++;
                }
            }
            for (int k = 0; k < 24; k++) {
                this.waitTiles[k] = filtered[k];
            }
            this.waitCount = kept;
            if (this.waitTiles[0] != 0) {
                for (int k = 0; k < 24; k++) {
                    result[k] = this.waitTiles[k];
                }
                return 1;
            }
        }
        return 0;
    }

    /**
     * Makes an exposed run from a claimed tile and two concealed tiles, writes the run into meld
     * and returns true. If tile equals one of meld's codes the other two are the partners;
     * otherwise partners come from hand, preferring tile-1 and tile+1, then the two below, then
     * the two above, with rank 2 going to the two above, rank 8 stopping after the two below, and
     * ranks 1 and 9 using their only side. Returns false when partners are missing or partners[1]
     * is not found after partners[0].
     */
    public boolean tryFormSequence(int tile, int[] meld) {
        int[] partners = new int[2];
        int first = meld[0];
        if (tile == first) {
            partners[0] = meld[1];
            partners[1] = meld[2];
        } else {
            int second = meld[1];
            if (tile == second) {
                partners[0] = first;
                partners[1] = meld[2];
            } else if (tile == meld[2]) {
                partners[0] = first;
                partners[1] = second;
            } else {
                // has[0] and has[1] record whether each candidate partner is anywhere in the
                // concealed part.
                boolean[] has = {false, false};
                int rank = tile % 10;
                if (rank > 1 && rank < 9) {
                    for (int p = this.startIndex; p <= this.endIndex; p++) {
                        int current = this.hand[p];
                        if (current == tile - 1) {
                            has[0] = true;
                        }
                        if (current == tile + 1) {
                            has[1] = true;
                        }
                    }
                    if (has[0] && has[1]) {
                        partners[0] = tile - 1;
                        partners[1] = tile + 1;
                    } else {
                        has[0] = false;
                        has[1] = false;
                        if (rank > 2) {
                            for (int p = this.startIndex; p <= this.endIndex; p++) {
                                int current = this.hand[p];
                                if (current == tile - 1) {
                                    has[0] = true;
                                }
                                if (current == tile - 2) {
                                    has[1] = true;
                                }
                            }
                            if (has[0] && has[1]) {
                                partners[0] = tile - 2;
                                partners[1] = tile - 1;
                            } else {
                                has[0] = false;
                                has[1] = false;
                                if (rank < 8) {
                                    for (int p = this.startIndex; p <= this.endIndex; p++) {
                                        int current = this.hand[p];
                                        if (current == tile + 1) {
                                            has[0] = true;
                                        }
                                        if (current == tile + 2) {
                                            has[1] = true;
                                        }
                                    }
                                    if (has[0] && has[1]) {
                                        partners[0] = tile + 1;
                                        partners[1] = tile + 2;
                                    }
                                }
                            }
                        } else if (rank < 8) {
                            for (int p = this.startIndex; p <= this.endIndex; p++) {
                                int current = this.hand[p];
                                if (current == tile + 1) {
                                    has[0] = true;
                                }
                                if (current == tile + 2) {
                                    has[1] = true;
                                }
                            }
                            if (has[0] && has[1]) {
                                partners[0] = tile + 1;
                                partners[1] = tile + 2;
                            } else {
                                has[0] = false;
                                has[1] = false;
                                if (rank > 2) {
                                    for (int p = this.startIndex; p <= this.endIndex; p++) {
                                        int current = this.hand[p];
                                        if (current == tile - 1) {
                                            has[0] = true;
                                        }
                                        if (current == tile - 2) {
                                            has[1] = true;
                                        }
                                    }
                                    if (has[0] && has[1]) {
                                        partners[0] = tile - 1;
                                        partners[1] = tile - 2;
                                    }
                                }
                            }
                        }
                    }
                } else if (rank == 1) {
                    for (int p = this.startIndex; p <= this.endIndex; p++) {
                        int current = this.hand[p];
                        if (current == tile + 1) {
                            has[0] = true;
                        }
                        if (current == tile + 2) {
                            has[1] = true;
                        }
                    }
                    if (has[0] && has[1]) {
                        partners[0] = tile + 1;
                        partners[1] = tile + 2;
                    }
                } else if (rank == 9) {
                    for (int p = this.startIndex; p <= this.endIndex; p++) {
                        int current = this.hand[p];
                        if (current == tile - 1) {
                            has[0] = true;
                        }
                        if (current == tile - 2) {
                            has[1] = true;
                        }
                    }
                    if (has[0] && has[1]) {
                        partners[0] = tile - 2;
                        partners[1] = tile - 1;
                    }
                }
                if (!has[0] || !has[1]) {
                    return false;
                }
            }
        }
        // The tile is parked in the extra slot after endIndex and swapped into place, so the run
        // fills startIndex to startIndex + 2 as partner, tile, partner.
        for (int p = this.startIndex; p <= this.endIndex; p++) {
            if (this.hand[p] == partners[0]) {
                int q = p + 1;
                while (true) {
                    int end = this.endIndex;
                    if (q > end) {
                        return false;
                    }
                    int[] tiles = this.hand;
                    if (tiles[q] == partners[1]) {
                        tiles[end + 1] = tile;
                        int start = this.startIndex;
                        // When the partners already sit at start and start + 1, swapping the tile
                        // into start + 1 first sends the second partner to the extra slot, so it
                        // is fetched back from there.
                        if (p == start && q == start + 1) {
                            int swapped = tiles[start];
                            tiles[start] = tiles[p];
                            tiles[p] = swapped;
                            swapped = tiles[start + 1];
                            tiles[start + 1] = tiles[end + 1];
                            tiles[end + 1] = swapped;
                            swapped = tiles[start + 2];
                            tiles[start + 2] = tiles[end + 1];
                            tiles[end + 1] = swapped;
                        } else {
                            int swapped = tiles[start];
                            tiles[start] = tiles[p];
                            tiles[p] = swapped;
                            swapped = tiles[start + 1];
                            tiles[start + 1] = tiles[end + 1];
                            tiles[end + 1] = swapped;
                            swapped = tiles[start + 2];
                            tiles[start + 2] = tiles[q];
                            tiles[q] = swapped;
                        }
                        // startIndex moves past the run and endIndex grows by one to keep the
                        // displaced tile, so the concealed part shrinks by two tiles.
                        start += 3;
                        this.startIndex = start;
                        for (int m = 0; m < 5; m++) {
                            if (this.meldTypes[m] == 0) {
                                this.meldTypes[m] = 1;
                                break;
                            }
                        }
                        // sortHand covers the extra slot when it holds a valid tile, so the
                        // displaced tile is sorted in before endIndex grows.
                        sortHand(-1);
                        this.endIndex++;
                        this.concealed = false;
                        this.kanMode = 0;
                        meld[0] = partners[0];
                        meld[1] = tile;
                        meld[2] = partners[1];
                        return true;
                    }
                    q++;
                }
            }
        }
        return false;
    }

    /**
     * Declares a kan of tile and returns the code placed, or 0 when none is possible. mode 1
     * promotes an exposed triplet, mode 2 moves four concealed copies to the exposed part, with
     * 100 added when concealedKan, and mode 3 does the same always with 100 added. Every success
     * clears concealed and kanMode and sets kanType.
     */
    public int tryFormMeld(int mode, boolean concealedKan, int tile) {
        if (mode != 1) {
            if (mode != 2) {
                if (mode == 3) {
                    for (int p = this.startIndex; p <= this.endIndex - 3; p++) {
                        if (tile == this.hand[p] && tile == this.hand[p + 1] && tile == this.hand[p + 2]
                                && tile == this.hand[p + 3]) {
                            int moved = 0;
                            for (int k = 0; k < 4; k++) {
                                int from = p + k;
                                // Four copies are swapped into startIndex to startIndex + 3 and
                                // startIndex advances past them; the return is the last code
                                // moved, e.g., 123 for a concealed kan of 23.
                                moved = this.hand[from] + 100;
                                int start = this.startIndex;
                                this.hand[from] = this.hand[start + k];
                                this.hand[start + k] = moved;
                            }
                            this.startIndex += 4;
                            sortHand(-1);
                            this.kanType = 2;
                            this.concealed = false;
                            this.kanMode = 0;
                            for (int m = 0; m < 5; m++) {
                                if (this.meldTypes[m] == 0) {
                                    this.meldTypes[m] = 4;
                                    break;
                                }
                            }
                            return moved;
                        }
                    }
                }
            } else {
                for (int p = this.startIndex; p <= this.endIndex - 3; p++) {
                    if (tile == this.hand[p] && tile == this.hand[p + 1] && tile == this.hand[p + 2]
                            && tile == this.hand[p + 3]) {
                        int moved = 0;
                        for (int k = 0; k < 4; k++) {
                            if (concealedKan) {
                                moved = this.hand[p + k] + 100;
                            } else {
                                moved = this.hand[p + k];
                            }
                            int start = this.startIndex;
                            this.hand[p + k] = this.hand[start + k];
                            this.hand[start + k] = moved;
                        }
                        this.startIndex += 4;
                        sortHand(-1);
                        this.kanType = 2;
                        this.concealed = false;
                        this.kanMode = 0;
                        for (int m = 0; m < 5; m++) {
                            if (this.meldTypes[m] == 0) {
                                if (concealedKan) {
                                    this.meldTypes[m] = 4;
                                } else {
                                    this.meldTypes[m] = 3;
                                }
                                break;
                            }
                        }
                        return moved;
                    }
                }
            }
        } else {
            // turn an exposed triplet into a kan
            int pos = 1;
            for (int m = 0; m < 5; m++) {
                byte type = this.meldTypes[m];
                if (type != 0) {
                    if (type != 1) {
                        if (type != 2) {
                            if (type != 3 && type != 4) {
                                continue;
                            }
                            pos += 4;
                            continue;
                        }
                        // The fourth copy leaves the concealed part: slots from pos + 3 up to its
                        // position shift right by one, repeating the triplet's tile at pos + 3,
                        // and startIndex moves one slot on.
                        if (this.hand[pos] == tile) {
                            this.meldTypes[m] = 3;
                            int p = this.startIndex;
                            while (p <= this.endIndex) {
                                if (this.hand[p] != tile) {
                                    p++;
                                    continue;
                                }
                                for (; p >= pos + 3; p--) {
                                    this.hand[p] = this.hand[p - 1];
                                }
                                break;
                            }
                            this.startIndex++;
                            sortHand(-1);
                            this.kanType = 1;
                            this.concealed = false;
                            this.kanMode = 0;
                            return tile;
                        }
                    }
                    pos += 3;
                } else {
                    m = 5;
                }
            }
        }
        return 0;
    }

    /**
     * Appends after endIndex; once endIndex reaches 23 the tile is not stored.
     */
    public void addTile(int tile) {
        int end = this.endIndex;
        if (end < 23) {
            end++;
            this.endIndex = end;
            this.hand[end] = tile;
        }
    }

    /**
     * Returns the first slot from 1 holding a bonus tile 61 to 68, counting the extra slot when it
     * holds a valid tile, or 0 when none, which is never a hand slot.
     */
    public int findBonusIndex() {
        int last = isValidTile(this.hand[this.endIndex + 1]) ? this.endIndex + 1 : this.endIndex;
        for (int p = 1; p <= last; p++) {
            int tile = this.hand[p];
            if (tile > 60 && tile < 69) {
                return p;
            }
        }
        return 0;
    }

    /**
     * Empties the hand for a new round: startIndex 1 and endIndex 0 make the concealed part empty.
     * lastHand, savedHand, bestHand, candidates, flowerCount and bonusCount are not touched here.
     */
    public void reset() {
        for (int i = 0; i < 24; i++) {
            this.hand[i] = 0;
            this.waitTiles[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            this.bonusTiles[i] = 0;
        }
        for (int i = 0; i < 5; i++) {
            this.meldTypes[i] = 0;
        }
        this.waitCount = 0;
        this.sequenceCount = 0;
        this.lastTile = 0;
        this.startIndex = 1;
        this.endIndex = 0;
        this.ruleVariant = 0;
        this.kanType = 0;
        this.extraFlag = 0;
        this.turnPhase = 0;
        this.wildMode = 0;
        this.scoreEnabled = 0;
        this.winCount = 0;
        this.scanDone = 0;
        this.selectedPlayer = 0;
        this.kanMode = 0;
        this.frozen = 0;
        this.winningTile = 0;
        this.bestItems.clear();
        this.concealed = true;
        this.calledTile = 0;
    }

    /**
     * Accepts 11-19, 21-29, 31-39, 41-44, 51-53 and 61-68; 0, multiples of 10 and codes with 100
     * added are rejected.
     */
    public boolean isValidTile(int tile) {
        if (tile > 10 && tile < 69) {
            if (tile % 10 == 0) {
                return false;
            }
            if (tile > 44 && tile < 51) {
                return false;
            }
            if (tile > 53 && tile < 60) {
                return false;
            }
            return tile <= 68;
        }
        return false;
    }

    public boolean isBonusTile(int tile) {
        return tile > 60 && tile < 69;
    }

    /**
     * true freezes the hand and clears the snapshot; false copies hand into lastHand so findWaits
     * can skip an unchanged hand.
     */
    public void updateLastHand(boolean clear) {
        if (clear) {
            this.frozen = 1;
            for (int i = 0; i < 24; i++) {
                this.lastHand[i] = 0;
            }
        } else {
            for (int i = 0; i < 24; i++) {
                this.lastHand[i] = this.hand[i];
            }
        }
    }

    /**
     * Looks for tiles[from] + 1 after from, then that + 1 further on, all in one numbered suit,
     * and swaps the three into target to target + 2; e.g., 14 with a later 15 and 16. Honour codes
     * and a missing rank return false; the search only runs forward, so tiles is expected sorted.
     */
    public boolean tryConsecutiveMeld(int target, int from, int end, int[] tiles) {
        int first = tiles[from];
        if (first <= 39) {
            int suit = first / 10;
            for (int a = from + 1; a <= end; a++) {
                int second = tiles[a];
                if (second - tiles[from] == 1 && second / 10 == suit) {
                    for (int b = a + 1; b <= end; b++) {
                        int third = tiles[b];
                        if (third - tiles[a] == 1 && third / 10 == suit) {
                            int swapped = tiles[target];
                            tiles[target] = tiles[from];
                            tiles[from] = swapped;
                            int second1 = target + 1;
                            swapped = tiles[second1];
                            tiles[second1] = tiles[a];
                            tiles[a] = swapped;
                            int third1 = target + 2;
                            swapped = tiles[third1];
                            tiles[third1] = tiles[b];
                            tiles[b] = swapped;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true after swapping three equal tiles at from to from + 2 into target to target + 2;
     * only adjacent copies are seen.
     */
    public boolean tryTriplet(int target, int from, int[] tiles) {
        int tile = tiles[from];
        int second = from + 1;
        if (tile == tiles[second]) {
            int third = from + 2;
            if (tile == tiles[third]) {
                int swapped = tiles[target];
                tiles[target] = tile;
                tiles[from] = swapped;
                int targetSecond = target + 1;
                swapped = tiles[targetSecond];
                tiles[targetSecond] = tiles[second];
                tiles[second] = swapped;
                int targetThird = target + 2;
                swapped = tiles[targetThird];
                tiles[targetThird] = tiles[third];
                tiles[third] = swapped;
                return true;
            }
        }
        return false;
    }

    /**
     * Claims tile as an exposed triplet from two adjacent concealed copies: they move to
     * startIndex and the next slot, the tile from startIndex + 2 goes to the extra slot, and the
     * claimed tile fills startIndex + 2. startIndex then passes the meld and endIndex grows to
     * keep the displaced tile, so the concealed part shrinks by two.
     */
    public boolean tryPair(int tile) {
        for (int p = this.startIndex; p <= this.endIndex - 1; p++) {
            if (tile == this.hand[p] && tile == this.hand[p + 1]) {
                for (int k = 0; k < 2; k++) {
                    int from = p + k;
                    int moved = this.hand[from];
                    int start = this.startIndex;
                    this.hand[from] = this.hand[start + k];
                    this.hand[start + k] = moved;
                }
                int extra = this.endIndex + 1;
                int start = this.startIndex;
                this.hand[extra] = this.hand[start + 2];
                this.hand[start + 2] = tile;
                this.startIndex = start + 3;
                for (int m = 0; m < 5; m++) {
                    if (this.meldTypes[m] == 0) {
                        this.meldTypes[m] = 2;
                        break;
                    }
                }
                sortHand(-1);
                this.endIndex++;
                this.concealed = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the tile at index by shifting later tiles down, through the extra slot when it holds
     * a valid tile, and returns it. Also clears kanType, calledTile and kanMode and marks the hand
     * not concealed.
     */
    public int removeTile(int index) {
        int removed = this.hand[index];
        int last = isValidTile(this.hand[this.endIndex + 1]) ? this.endIndex + 1 : this.endIndex;
        for (; index < last; index++) {
            this.hand[index] = this.hand[index + 1];
        }
        this.hand[index] = 0;
        this.endIndex--;
        this.kanType = 0;
        this.calledTile = 0;
        this.concealed = false;
        this.kanMode = 0;
        return removed;
    }

    /**
     * Like searchMelds, but used by evaluateHand on a complete hand: it lays up to five melds,
     * then accepts the two slots left at start when they match as the pair. The pair tile goes in
     * candidate slot 0, which addCandidate uses to regroup and score the layout.
     */
    public void searchMeldsPair(int start, int end, int depth, int[] tiles) {
        if (start <= 23 && end <= 23) {
            int[] work = new int[24];
            if (depth < 5) {
                // each bit of searchMask picks triplets instead of runs at one depth
                if (((1 << (5 - depth)) & this.searchMask) > 0) {
                    for (int pos = start; pos <= end - 2; pos++) {
                        for (int k = 0; k < 24; k++) {
                            work[k] = tiles[k];
                        }
                        if (tryTriplet(start, pos, work)) {
                            int next = start + 3;
                            sortRange(work, next, end);
                            searchMeldsPair(next, end, depth + 1, work);
                        }
                    }
                } else {
                    for (int pos = start; pos <= end - 2; pos++) {
                        for (int k = 0; k < 24; k++) {
                            work[k] = tiles[k];
                        }
                        if (tryConsecutiveMeld(start, pos, end, work)) {
                            int next = start + 3;
                            sortRange(work, next, end);
                            searchMeldsPair(next, end, depth + 1, work);
                        }
                    }
                }
            } else if (tiles[start] == tiles[start + 1]) {
                int[] candidate = new int[24];
                for (int k = 0; k < 24; k++) {
                    candidate[k] = tiles[k];
                }
                // addCandidate reads slot 0 as the pair tile and clears it before storing.
                candidate[0] = tiles[start];
                addCandidate(candidate, false);
            }
        }
    }
}
