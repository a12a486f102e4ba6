package app.message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

public class TileSolver {

   public final boolean debug = false;

   public final int groupSize = 3;         // number of tiles in a meld
   public final boolean verbose = false;

   public final Random random = new Random();

   public boolean found = false;
   public int count = 0;

   public int mask = 0;        // bit n set: look for a triplet at search level n, else for a run

   public int result = 0;      // best tile to discard
   public int best_score = 0;
   /**
    * bestHand[0] holds the level of the best hand, not a tile.
    */
   public int bestHand[] = new int[40];

   public int minValue = 0;
   /**
    * One zero-terminated row per level 0..5, filled by recordCandidates.
    */
   public int candidates[][] = new int[6][8 * groupSize];
   public int bonusTiles[] = new int[2];
   public int mode = SOLVE;

   public ArrayList seen = new ArrayList();

   public int minPenalty = 0;
   public ArrayList bestCandidates = new ArrayList();

   // solver operating modes
   private static final int SOLVE = 0;     // normal mode
   private static final int COUNT = 1;     // records the tiles that would complete the meld structure
   private static final int BEST_SCORE = 2;

   public TileSolver() {
   }

   /**
    * For the given tileset, return best discard tile.
    * The hand array is modified while searching.
    *
    * @param start          start index into hand array
    * @param end            end index into hand array
    * @param hand           tile numbers
    * @param openMeldCount  open meld entries, terminated by 0
    * @return               tile to discard
    */
   public final int solve(final int start, final int end, int[] hand, final byte openMeldCount[]) {

      // With two tiles the one at end is returned without searching.
      if ((end - start) == 1) {
         return hand[end];
      }

      // each open meld already used up one search level
      int depth = 0;
      // At most five entries are read; a 0 ends the list earlier.
      for (int i = 0; i < 5; i++) {
         if (openMeldCount[i] == 0) {
            break;   // end of meld array
         } else {
            depth++;
         }
      }

      int moves = 2;

      result = 0; best_score = -65535;

      mode = BEST_SCORE;
      Arrays.fill(bestHand, 0);

      // seen, minPenalty and bestCandidates are reset only here, so they span every pass of one
      // solve; a remainder already scored in an earlier pass is not scored again.
      seen.clear();
      minPenalty = 65535;
      bestCandidates.clear();
      // The unsplit hand is scored first; with best_score at -65535 its total wins, so result and
      // bestHand start from it.
      if (scoreHand(hand, start)) {
         System.arraycopy(hand, 0, bestHand, 0, 8 * groupSize);
      }

      // Index 0 never holds a tile; during the search it carries the level a hand reached.
      // Starting both at -1 lets the first hand at any level count as deeper than the best so far,
      // and lets search's hand[0] < level guard score the first meld-less position at the top
      // level.
      hand[0] = -1;
      bestHand[0] = -1;
      // Bit n of mask picks triplet or run at level n. With no open melds this is 1 << 6 = 64
      // passes; with two, 1 << 4 = 16.
      for (int i = 0; i < (1 << (moves + 4 - depth)); i++) {    // one pass per combination of triplet/run levels
         mask = i << depth;
         search(start, end, depth, hand);
      }

      return result;
   }

   /**
    * Find the index of the tile that is least likely to form a meld in the given player's hand.
    *
    * @param player   player whose hand is analyzed
    * @param winds    bonus tile for the round wind
    * @param seat     bonus tile for the seat wind
    * @return         index of the tile to discard, or the start index if it isn't found
    */
   public int locate(HandSolver player, int winds, int seat) {
      bonusTiles[0] = winds;
      bonusTiles[1] = seat;
      // solve writes only hand[0], so the tiles keep their places and the scan returns the first
      // index holding result.
      int result = solve(player.startIndex, player.endIndex, player.hand, player.meldTypes);
      int index = player.startIndex;
      while (index <= player.endIndex && player.hand[index] != result) {
         index++;
      }
      if (index > player.endIndex) {
         index = player.startIndex;    // algorithm couldn't find the desired tile
      }
      return index;
   }

   /**
    * Recursively move melds to the front of the hand and record or score the remaining tiles.
    *
    * @param fixed  index of first tile to permute
    * @param limit  index of last tile
    * @param level  search depth
    * @param hand   tiles
    */
   public final void search(int fixed, int limit, int level, int[] hand) {

      int line[] = new int[8 * groupSize];

      // deepest level reached: record or score the hand as it stands
      if (level >= 5) {
         hand[0] = level;
         switch (mode) {
            case COUNT:
               recordCandidates(fixed, limit, hand);
               return;
            case BEST_SCORE:
               considerHand(hand, fixed, limit);
         }
         return;
      }

      boolean hasMoreMoves = false;

      if ((mask & (1 << level)) > 0) {    // test against bit position b
         // i stops at limit - 2 so a meld starting at i ends at limit at most.
         for (int i = fixed; i <= limit - 2; i++) {
            hasMoreMoves = false;
            System.arraycopy(hand, 0, line, 0, 8 * groupSize);    // work on a copy of the hand
            // Only three equal tiles side by side from i match, which needs the tail sorted.
            if (moveTriplet(fixed, i, line)) {

               // sort the remaining tiles
               sortDescending(line, fixed + groupSize, limit);

               search(fixed + groupSize, limit, level + 1, line);
               hasMoreMoves = true;
            }

            // if no meld was found here, record or score the hand at its current depth
            if (!hasMoreMoves) {
               switch (mode) {
                  case COUNT:
                     // COUNT mode has no such guard and records at every meld-less position.
                     hand[0] = level;
                     recordCandidates(fixed, limit, hand);
                     break;
                  case BEST_SCORE:
                     // hand[0] doubles as a mark here: once this level has scored the hand, later
                     // meld-less positions in the same loop see hand[0] == level and are skipped.
                     if (hand[0] < level) {
                        hand[0] = level;   // replicate result as is done when recursing
                        considerHand(hand, fixed, limit);
                     }
                     break;
               }
            }
         }

      } else {
         for (int i = fixed; i <= limit - 2; i++) {
            hasMoreMoves = false;
            System.arraycopy(hand, 0, line, 0, 8 * groupSize);       // work on a copy of the hand
            if (moveConsecutive(fixed, i, limit, line)) {

               // sort remaining tiles
               sortDescending(line, fixed + groupSize, limit);

               search(fixed + groupSize, limit, level + 1, line);
               hasMoreMoves = true;
            }
            // see comments in other block of code for explanation of algorithm
            if (!hasMoreMoves) {
               switch (mode) {
                  case COUNT:
                     hand[0] = level;
                     recordCandidates(fixed, limit, hand);
                     break;
                  case BEST_SCORE:
                     if (hand[0] < level) {
                        hand[0] = level;   // replicate result as is done when recursing
                        considerHand(hand, fixed, limit);
                     }
                     break;
                  case SOLVE:
                     break;
               }
            }
         }
      }
   }

   /**
    * Score the hand if it is deeper than the best hand so far; at equal depth, try each pair of the
    * remaining tiles as the hand's pair before scoring.
    */
   public final void considerHand(int[] hand, int fixed, int limit) {
      int line[] = new int[8 * groupSize];
      System.arraycopy(hand, 0, line, 0, 8 * groupSize);
      int level = hand[0];
      int bestLevel = bestHand[0];
      // A hand shallower than the best hand is dropped. bestHand[0] rises only when scoreHand
      // reports a better total, since the level travels in line[0].
      if (level > bestLevel) {
         if (scoreHand(line, fixed)) {
            System.arraycopy(line, 0, bestHand, 0, 8 * groupSize);
         }
      } else if (level == bestLevel) {
         boolean pairFound = false;
         // Every i with a later equal tile is tried once as the pair, together with its first
         // match j; the break leaves only the inner loop.
         for (int i = fixed; i < limit; i++) {
            for (int j = i + 1; j <= limit; j++) {
               System.arraycopy(hand, 0, line, 0, 8 * groupSize);
               if (line[i] != line[j]) {
                  continue;
               }

               // move the pair in front of the remaining tiles
               int temp = line[fixed];
               line[fixed] = line[i];
               line[i] = temp;
               int temp1 = line[fixed + 1];
               line[fixed + 1] = line[j];
               line[j] = temp1;

               // Sorts through index 23, the array end; the pair at fixed and fixed + 1 is left
               // out of scoring.
               sortDescending(line, fixed + 2, 23);
               if (scoreHand(line, fixed + 2)) {
                  System.arraycopy(line, 0, bestHand, 0, 8 * groupSize);
               }
               pairFound = true;
               break;
            }
         }
         if (pairFound) {
            return;
         }
         // Without a pair, line equals hand here whichever copy ran last.
         if (scoreHand(line, fixed)) {
            System.arraycopy(line, 0, bestHand, 0, 8 * groupSize);
         }
      }
   }

   public final int countAvailable(final int value, final int hand[], final int limit) {

      // Subtracts discards, every seat's exposed tiles and this hand from limit on; the result is
      // not clamped at zero.
      int count = 4;         // maximum possible

      // discards is zero-terminated; at most 90 entries are read.
      for (int i = 0; i < 90; i++) {
         if (GameState.discards[i] == 0) {
            break;
         }
         if (GameState.discards[i] == value) {
            count--;
         }
      }

      // exposed tiles of every player lie before the player's start index
      for (int seat = 0; seat < 4; seat++) {
         for (int i = 1; i < GameState.players[seat].startIndex; i++) {   // begin at index 1 since 0 is not a tile value
            if (GameState.players[seat].hand[i] == value) {
               count--;
            }
         }
      }

      // Only this hand from limit on is scanned, up to the first empty slot.
      for (int i = limit; i < 24; i++) {
         if (hand[i] == 0) {
            break;
         }
         if (hand[i] == value) {
            count--;
         }
      }

      return count;
   }

   /**
    * Calculate score for the given hand and update the recommended discard if the score is the best so far.
    * Intended to be used only for BEST_SCORE mode.
    *
    * @param hand   tileset
    * @param limit  index of the first tile to score
    * @return true if better score was found, otherwise false
    */
   public final boolean scoreHand(final int[] hand, final int limit) {

      int score[][] = new int[2][8 * groupSize];
      int scoreTotal;

      // copy tiles and compute signature at the same time
      String signature = "";
      int i = 0;
      for (i = limit; i < 24; i++) {
         if (hand[i] == 0) {
            break;
         }
         score[0][i - limit] = hand[i];
         // -1 marks a tile no rule has touched yet; the penalty pass near the end looks for
         // exactly -1.
         score[1][i - limit] = -1;
         // Each tile adds two decimal digits, e.g. tiles 5 and 23 give "0523", so signatures stay
         // distinct only while tile values are below 100.
         signature += String.format(Locale.US,"%02d", hand[i]);
      }
      // lastIndex is the last used slot of score; e.g. limit 5 with tiles in 5..9 gives 10 - 6 =
      // 4. An empty remainder gives -1, every loop is skipped and the total is 0.
      int lastIndex = i - (limit + 1);
      if (seen.contains(signature)) {
         return false;  // we've already scored this hand
      } else {
         seen.add(signature);
      }

      boolean scoreWasModified = false;

      // WINDS and SEAT bonus = 100
      if (bonusTiles[0] > 0 || bonusTiles[1] > 0) {
         for (i = 0; i <= lastIndex; i++) {
            for (int j = 0; j < 2; j++) {
               if (bonusTiles[j] > 0) {
                  if (score[0][i] == bonusTiles[j]) {
                     // A tile matching both the round and the seat tile gets 200.
                     score[1][i] += 100;
                  }
               }
            }
         }
      }

      // bonus for tiles of which three copies are already in the fixed part of the hand
      int pos = 0;
      for (i = 0; i <= lastIndex; i++) {
         int copies = 0;
         // pos ends this loop equal to limit, and the triplet bonus below reuses that value.
         for (pos = 1; pos < limit; pos++) {    // begin at 1 since 0 is bonus index
            if (score[0][i] == hand[pos]) {
               copies++;
            }
         }
         if (copies == 3) {
            score[1][i] += 30;
         }
      }

      // sets of equal tiles
      for (i = 0; i <= lastIndex - 1; i++) {

         // four of a kind
         if (i <= (lastIndex - 3) && score[0][i] == score[0][i + 1] && score[0][i] == score[0][i + 2] && score[0][i] == score[0][i + 3]) {
            score[1][i] += 30;
            score[1][i + 1] += 30;
            score[1][i + 2] += 30;
            score[1][i + 3] += 30;
            i += 3;
            continue;
         }

         // three of a kind
         if (i <= (lastIndex - 2) && score[0][i] == score[0][i + 1] && score[0][i] == score[0][i + 2]) {
            // pos keeps its value from the copy count above unless a remaining copy sets it to 4
            if (countAvailable(score[0][i], hand, limit) > 0) {
               pos = 4;
            }
            // e.g. limit 7 and no copy left: each of the three tiles gets 24 + 7 = 31; with a copy
            // left, 28. Once set to 4, pos stays 4 for later triplets in this call.
            score[1][i] += 24 + pos;
            score[1][i + 1] += 24 + pos;
            score[1][i + 2] += 24 + pos;
            i += 2;
            continue;
         }

         // pair
         if (score[0][i] == score[0][i + 1]) {
            // The pair bonus grows with copies still out: 0 gives 4, 1 gives 8, more gives 16 per
            // tile.
            int anyCount = countAvailable(score[0][i], hand, limit);
            if (anyCount == 0) {
               score[1][i] += 4;
               score[1][i + 1] += 4;
            } else if (anyCount == 1) {
               score[1][i] += 8;
               score[1][i + 1] += 8;
            } else {
               score[1][i] += 16;
               score[1][i + 1] += 16;
            }
            i++;
            continue;
         }
      }

      // Check for neighbouring tiles of a suit
      for (i = 0; i <= lastIndex; i++) {
         if (score[0][i] > 40) {    // skip honor tiles
            continue;
         }
         for (int k = i + 1; k <= lastIndex; k++) {
            if (score[0][k] > 40) {    // skip honor tiles
               continue;
            }

            // upper tile at i, lower tile at k
            if (score[0][k] % 10 < 9 && score[0][i] - score[0][k] == 1) {
               // e.g. 18 and 19 with two 17s left: 19 gets 5 + 2 = 7 and 18 gets 9; with none left
               // they lose 14 and 10.
               if (score[0][i] % 10 == 9) {           // only the lower side can complete the run
                  int available = countAvailable(score[0][k] - 1, hand, limit);  // check for available / ghost matches
                  if (available < 1) {
                     score[1][i] -= 14;
                     score[1][k] -= 10;
                  } else {
                     score[1][i] += 5 + available;
                     score[1][k] += 5 + 2 + available;
                  }
               } else {

                  // An open pair earns 21 each; each missing outside tile then costs both 7, and
                  // each available one adds its count to both.
                  score[1][i] += 21;
                  score[1][k] += 21;

                  // tile above the upper tile
                  int available = countAvailable(score[0][i] + 1, hand, limit);  // check for available / ghost matches
                  if (available < 1) {
                     score[1][i] -= 7;
                     score[1][k] -= 7;
                  } else {
                     score[1][i] += available;
                     score[1][k] += available;
                  }

                  // ...and the tile below the lower tile
                  available = countAvailable(score[0][k] - 1, hand, limit);  // check for available / ghost matches
                  if (available < 1) {
                     score[1][i] -= 7;
                     score[1][k] -= 7;
                  } else {
                     score[1][i] += available;
                     score[1][k] += available;
                  }

                  // loop through again to check for more than 1 copy of either tile
                  boolean clawback1 = false;
                  boolean clawback2 = false;
                  // A second copy of either tile costs the other tile 1 point.
                  for (int j = 0; j <= lastIndex; j++) {
                     if (score[0][j] == score[0][i] && j != i) {
                        clawback1 = true;
                     }
                     if (score[0][j] == score[0][k] && j != k) {
                        clawback2 = true;
                     }
                  }
                  if (clawback1) {
                     score[1][k]--;
                  }
                  if (clawback2) {
                     score[1][i]--;
                  }
               }
            }

            // lower tile at i, upper tile at k
            if (score[0][k] % 10 > 1 && score[0][k] - score[0][i] == 1) {
               // e.g. 21 and 22 with three 23s left: 21 gets 8 and 22 gets 10.
               if (score[0][i] % 10 == 1) {           // only the upper side can complete the run
                  int available = countAvailable(score[0][k] + 1, hand, limit);  // check for available / ghost matches
                  if (available < 1) {
                     score[1][i] -= 14;
                     score[1][k] -= 10;
                  } else {
                     score[1][i] += 5 + available;
                     score[1][k] += 5 + 2 + available;
                  }
               } else if (score[0][k] % 10 == 9) {    // only the lower side can complete the run
                  int available = countAvailable(score[0][i] - 1, hand, limit);  // check for available / ghost matches
                  if (available < 1) {
                     score[1][k] -= 14;
                     score[1][i] -= 10;
                  } else {
                     score[1][k] += 5 + available;
                     score[1][i] += 5 + 2 + available;
                  }
               } else {

                  score[1][i] += 21;
                  score[1][k] += 21;

                  // tile below the lower tile
                  int available = countAvailable(score[0][i] - 1, hand, limit);  // check for available / ghost matches
                  if (available < 1) {
                     score[1][i] -= 7;
                     score[1][k] -= 7;
                  } else {
                     score[1][i] += available;
                     score[1][k] += available;
                  }

                  // ...and the tile above the upper tile
                  available = countAvailable(score[0][k] + 1, hand, limit);  // check for available / ghost matches
                  if (available < 1) {
                     score[1][i] -= 7;
                     score[1][k] -= 7;
                  } else {
                     score[1][i] += available;
                     score[1][k] += available;
                  }

                  // loop through again to check for more than 1 copy of either tile
                  boolean clawback1 = false;
                  boolean clawback2 = false;
                  for (int j = 0; j <= lastIndex; j++) {
                     if (score[0][j] == score[0][i] && j != i) {
                        clawback1 = true;
                     }
                     if (score[0][j] == score[0][k] && j != k) {
                        clawback2 = true;
                     }
                  }
                  if (clawback1) {
                     score[1][k]--;
                  }
                  if (clawback2) {
                     score[1][i]--;
                  }
               }
            }
         }
      }

      // Check for gap/skip patterns, e.g. 33 with 35
      for (i = 0; i <= lastIndex; i++) {
         if (score[0][i] > 40) {    // skip honor tiles
            continue;
         }
         for (int k = i + 1; k <= lastIndex; k++) {
            if (score[0][k] > 40) {    // skip honor tiles
               continue;
            }

            // upper tile at i
            if (score[0][k] % 10 < 8 && score[0][i] - score[0][k] == 2) {
               int available = countAvailable(score[0][i] - 1, hand, limit);  // the tile in the gap
               if (available < 1) {
                  score[1][i] -= 6;
                  score[1][k] -= 6;
               } else {
                  score[1][i] += available;
                  score[1][k] += available;
               }
            }

            // upper tile at k
            if (score[0][k] % 10 > 2 && score[0][k] - score[0][i] == 2) {
               int available = countAvailable(score[0][k] - 1, hand, limit);  // the tile in the gap
               if (available < 1) {
                  score[1][i] -= 6;
                  score[1][k] -= 6;
               } else {
                  score[1][i] += available;
                  score[1][k] += available;
               }
            }
         }
      }

      // FilterScore - tiles not scored yet get points for a matching or nearby tile
      for (i = 0; i < lastIndex; i++) {
         for (int j = i + 1; j <= lastIndex; j++) {
            // A tile qualifies only while its score is exactly 0; scores start at -1, so a tile no
            // rule touched does not qualify.
            if (score[1][i] != 0) {
               continue;
            }
            if (score[1][i] == 0) {
               if (score[0][i] == score[0][j]) {
                  score[1][i] = 3;
                  score[1][j] = 3;
                  continue;
               }
               if (score[0][i] >= 40 || score[0][j] >= 40) {
                  continue;
               }
               if ((score[0][i]) / 10 == (score[0][j]) / 10) {
                  int tiledif = Math.abs(score[0][j] - score[0][i]);
                  if (tiledif == 1) {
                     score[1][i] += 2;
                     score[1][j] += 2;
                  } else if (tiledif == 2) {
                     score[1][i] += 1;
                     score[1][j] += 1;
                  }
               }
            }
         }
      }

      // negative score for honor tiles and number 1 (or 9), more if not connected to anything
      int tleft;
      for (i = 0; i <= lastIndex; i++) {
         tleft = score[0][i] % 10;
         // Tiles still at -1 are unconnected: honors end at -7, ranks 1 and 9 at -6; a connected 1
         // or 9 loses 1.
         if (score[1][i] == -1 && score[0][i] > 40) {
            score[1][i] -= 6;
         } else if (score[1][i] == -1 && (tleft == 1 || tleft == 9)) {
            score[1][i] -= 5;
         } else if (tleft == 1 || tleft == 9) {
            score[1][i] -= 1;
         }
      }

      // update minPenalty and bestCandidates to show the tile(s) with lowest score
      scoreTotal = 0;
      for (i = 0; i <= lastIndex; i++) {
         scoreTotal += score[1][i];
         // minPenalty and bestCandidates carry over between calls, so tied tiles are collected
         // from every hand scored in this solve.
         if (score[1][i] < minPenalty) {
            minPenalty = score[1][i];
            bestCandidates.clear();
            bestCandidates.add(score[0][i]);
         } else if (score[1][i] == minPenalty) {
            if (!bestCandidates.contains(score[0][i])) {
               bestCandidates.add(score[0][i]);
            }
         }
      }

      // change best score if current total is higher
      if (best_score < scoreTotal) {
         best_score = scoreTotal;

         // set "result" to the tile with lowest score
         int size = bestCandidates.size();
         // Several tiles share the lowest penalty: one is drawn uniformly from all of them, which
         // can include tiles from earlier hands.
         if (size > 1) {
            int random = this.random.nextInt(size);
            result = (int) bestCandidates.get(random);  // choose a random index between 0 and size - 1
         } else {
            // With one or no candidate, the first lowest-scored tile of this hand is taken.
            int lowest = 65535;
            for (i = 0; i <= lastIndex; i++) {
               if (score[1][i] < lowest) {
                  lowest = score[1][i];
                  result = score[0][i];
               }
            }
         }
         scoreWasModified = true;
      }

      return scoreWasModified;
   }

   /**
    * Move the triplet at limit1 to position limit0 of the hand array
    */
   public final boolean moveTriplet(int limit0, int limit1, final int hand[]) {
      // Needs limit1 + 2 inside the array. Swapping keeps every tile in the hand, and overlap with
      // the target slots is harmless as all three values are equal.
      if (hand[limit1] == hand[limit1 + 1] && hand[limit1] == hand[limit1 + 2]) {
         int temp = hand[limit0];
         hand[limit0] = hand[limit1];
         hand[limit1] = temp;
         int temp1 = hand[limit0 + 1];    // move the 2nd item
         hand[limit0 + 1] = hand[limit1 + 1];
         hand[limit1 + 1] = temp1;
         int temp2 = hand[limit0 + 2];    // move the 3rd item
         hand[limit0 + 2] = hand[limit1 + 2];
         hand[limit1 + 2] = temp2;
         return true;
      }
      return false;
   }

   /**
    * Move a run of three tiles starting with the tile at limit1 to position limit0
    */
   public final boolean moveConsecutive(int limit0, int limit1, int limit2, final int hand[]) {

      int limitSEQ = 0;
      int limitPEX = 0;

      boolean foundFlag = false;
      // Only tiles from limit1 on are searched for the middle and top tile, each one higher in the
      // same tens-digit suit.
      if (hand[limit1] <= 39) {     // honor tiles can't form runs
         for (int i = limit1; i <= limit2; i++) {
            if (hand[i] - hand[limit1] == 1 && hand[i] / 10 == hand[limit1] / 10) {
               for (int j = i + 1; j <= limit2; j++) {
                  if (hand[j] - hand[i] == 1 && hand[j] / 10 == hand[i] / 10) {
                     limitSEQ = i;
                     limitPEX = j;
                     foundFlag = true;
                     break;
                  }
               }
               break;
            }
         }
      }
      if (foundFlag) {
         int temp = hand[limit0];
         hand[limit0] = hand[limit1];
         hand[limit1] = temp;
         int temp1 = hand[limit0 + 1];    // move the 2nd item
         hand[limit0 + 1] = hand[limitSEQ];
         hand[limitSEQ] = temp1;
         int temp2 = hand[limit0 + 2];    // move the 3rd item
         hand[limit0 + 2] = hand[limitPEX];
         hand[limitPEX] = temp2;
         return true;
      }
      return false;
   }

   /**
    * This exchange pass leaves offset..end in ascending order with empty slots, raised to 100,
    * placed last; e.g. 5, 0, 3 becomes 3, 5, 0. The triplet, run and pair checks all rely on equal
    * tiles sitting side by side and values rising.
    */
   public final void sortDescending(final int[] hand, final int offset, final int end) {

      int j, k;
      int temp;

      // treat empty slots as the highest value so they end up last
      for (k = offset; k <= end; k++) {
         if (hand[k] == 0) {
            hand[k] = 100;
         }
      }

      // sort section from offset to end
      for (j = offset; j <= end; j++) {
         for (k = offset; k <= end; k++) {
            if (hand[j] < hand[k]) {
               temp = hand[j];
               hand[j] = hand[k];
               hand[k] = temp;
            }
         }
      }

      // restore empty slots
      for (k = offset; k <= end; k++) {
         if (hand[k] == 100) {
            hand[k] = 0;
         }
      }
   }

   /*
   * Find the tiles that would complete the given hand and record them under the hand's depth
   *
   * @param fixed
   * @param limit
   * @param hand
   */
   public final void recordCandidates(int fixed, int limit, int[] hand) {

      // hand[0] holds the level reached; minus minValue it picks one of the six candidate rows,
      // and values outside 0..5 are dropped.
      int value = hand[0] - minValue;
      int candidate[] = new int[8 * groupSize];

      if (value < 0 || value > 5) {
         return;
      }

      if (buildPattern(hand, fixed, limit, candidate)) {
         for (int i = 0; i < 8 * groupSize; i++) {

            if (candidate[i] == 0) {
               break;   // no more tiles
            }

            // count copies of the candidate in the hand
            int cval = 0;
            // Index 0 is the level, so counting starts at 1; four copies (groupSize + 1) in the
            // hand leave none to draw.
            for (int j = 1; j < 8 * groupSize; j++) {
               if (candidate[i] == hand[j]) {
                  cval++;
               }
               if (cval >= groupSize + 1) {
                  break;
               }
            }

            // all copies are already in the hand
            if (cval == groupSize + 1) {
               continue;
            }

            // do not store if tile already exists
            int j;
            // Each row is zero-terminated without duplicates; j = -1 marks a tile already stored.
            for (j = 0; j < 8 * groupSize; j++) {
               if (candidates[value][j] == 0) {
                  break;
               }
               if (candidates[value][j] == candidate[i]) {
                  j = -1;
                  break;
               }
            }
            if (j > -1) {
               candidates[value][j] = candidate[i];
            }
         }
      }
   }

   /*
   * Construct the array of tiles that would complete pairs and partial runs of the given hand
   *
   */
   public final boolean buildPattern(int[] hand, int fixed, int limit, int[] pattern) {
      // pattern is zero-terminated and receives each completing tile once. False means the
      // remainder still holds a triplet or a run of three, and then nothing is recorded.
      boolean saveCombo = true;     // default

      // a single tile waits for its own match
      if (fixed == limit) {
         int j = 0;
         while (j < 8 * groupSize) {
            if (pattern[j] == 0) {  // end of pair tile array
               break;
            }
            if (pattern[j] == hand[fixed]) {
               j = -1;
               break;   // already exists in array
            }
            j++;
         }
         if (j > -1 && j < 8 * groupSize) {
            pattern[j] = hand[fixed];
         }
         return true;
      }

      for (int i = fixed; i < limit; i++) {
         // i < limit - 1 keeps i + 2 within the remainder.
         if (i < limit - 1 && hand[i] == hand[i + 1] && hand[i] == hand[i + 2]) {
            return false;
         }

         // A pair adds its own tile, the one that would make it a triplet.
         if (hand[i] == hand[i + 1]) {  // check for pair
            int j = 0;
            while (j < 8 * groupSize) {
               if (pattern[j] == 0) {  // end of pair tile array
                  break;
               }
               if (pattern[j] == hand[i + 1]) {
                  j = -1;
                  break;   // already exists in array
               }
               j++;
            }
            if (j > -1 && j < 8 * groupSize) {
               pattern[j] = hand[i + 1];
            }
            i++;     // skip over second pair tile
         }
      }

      for (int i = fixed; i < limit; i++) {

         if (hand[i] > 39) {     // skip honor tiles
            continue;
         }
         if (hand[i] / 10 != hand[i + 1] / 10) {
            continue;   // suit mismatch
         }

         // e.g. 34 and 35 add 33 and 36; rank 1 has no tile below and rank 9 none above.
         if ((hand[i + 1] - hand[i]) == 1) {
            if (hand[i] % 10 > 1) {
               // A tile one below the lower tile means three in a row.
               if (i > fixed && hand[i - 1] == hand[i] - 1) {
                  return false;
               }
               int j = 0;
               while (j < 8 * groupSize) {
                  if (pattern[j] == 0) {  // end of pair tile array
                     break;
                  }
                  if (pattern[j] == hand[i] - 1) {
                     j = -1;
                     break;   // already exists in array
                  }
                  j++;
               }
               if (j > -1 && j < 8 * groupSize) {
                  pattern[j] = hand[i] - 1;    // tile below the lower tile
               }
            }
            if (hand[i + 1] % 10 < 9) {
               if (i < limit - 1 && hand[i + 2] == hand[i + 1] + 1) {
                  return false;    // abort: 3-in-a-row within a suit
               }
               int j = 0;
               while (j < 8 * groupSize) {
                  if (pattern[j] == 0) {  // end of pair tile array
                     break;
                  }
                  if (pattern[j] == hand[i + 1] + 1) {
                     j = -1;
                     break;   // already exists in array
                  }
                  j++;
               }
               if (j > -1 && j < 8 * groupSize) {
                  pattern[j] = hand[i + 1] + 1;    // tile above the upper tile
               }
            }
         } else {
            // e.g. 34 and 36 add 35.
            if (hand[i + 1] - hand[i] == 2) {
               int j = 0;
               while (j < 8 * groupSize) {
                  if (pattern[j] == 0) {  // end of pair tile array
                     break;
                  }
                  if (pattern[j] == hand[i] + 1) {
                     j = -1;
                     break;   // already exists in array
                  }
                  j++;
               }
               if (j > -1 && j < 8 * groupSize) {
                  pattern[j] = hand[i] + 1;      // add the skipped tile
               }
            }
         }
      }
      return saveCombo;
   }

}
