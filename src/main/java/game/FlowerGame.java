/*
 * Tracks tile state for a table scene: flower codes, up to five melds recorded by kind in
 * baseCards, and a flat cards array where meld tiles come first and the rest follow. setTiles or
 * clear establishes the layout, after which onDraw, onDiscard, addTiles and addMeld shift
 * cardStart and cardEnd; onDraw and onDiscard dump the whole state through logState when the count
 * breaks its modulo-3 rule. Separately it drives sprites on the board scene: spawnCard adds
 * fading-in cards to flyingCards, setHighlight animates slot sprites, and clear destroys both
 * kinds. Subclasses supply refresh.
 */
package game;

import android.graphics.Point;

import com.ralvenex.itw.itwmj16.R;

import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.gfx.GameHost;
import app.gfx.TexturedSprite;
import app.lobby.BaseScene;
import app.lobby.IndexFlag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public abstract class FlowerGame {

    public static class FlyingCard {
        public int delay = 0;
        public int value = 0;
        public TexturedSprite sprite = null;
    }

    /**
     * Of these fields, the code here reads only type, where 0 marks a slot setHighlight bounces,
     * and sprite, which clear destroys and setHighlight animates.
     */
    public static class CardSlot {
        public int index = 0;
        public int value = 0;
        public boolean done = false;
        public byte type = 0;
        public int count = 0;
        public TexturedSprite sprite = null;
        public boolean selected = false;
        public boolean locked = false;
    }

    /**
     * Wait unit for setHighlight; each slot's bounce is staggered by one multiple of it.
     */
    public final float stepDistance = 400;

    public BaseScene board;
    public final Object lock;

    /**
     * Filled from index 0 in the order addFlower accepts codes; at most eight entries (0 to 7) are
     * ever written.
     */
    public int[] flowers = new int[9];
    public int flowerCount = 0;
    /**
     * Kind per meld, filled from index 0: 0 is empty, kinds 1 and 2 occupy three entries of cards,
     * kinds 3 and 4 occupy four. Only indices 0 to 4 are used.
     */
    public byte[] baseCards = new byte[6];
    /**
     * Meld tiles start at index 1 in baseCards order, so a meld's first index is 1 plus the sizes
     * of all melds before it; addMeld recomputes it that way.
     */
    public int[] cards = new int[24];
    /**
     * cardStart is one past the last meld tile; cardEnd is kept so that cardEnd - cardStart is 0
     * mod 3 before a draw and 1 mod 3 after it.
     */
    public int cardStart = 0;
    public int cardEnd = 0;
    public int spare = 0;

    public LinkedHashMap<String, CardSlot> slots = new LinkedHashMap<>();          // <String, CardSlot>
    public ArrayList flyingCards = new ArrayList();            // FlyingCard
    public ArrayList pendingSlots = new ArrayList();

    public IndexedBitmapLoader frontImage;
    public IndexedBitmapLoader backImage;

    public int counter = 0;
    public byte tick = 0;
    public int lastSlot = 0;

    /**
     * Index 2, for example, opens card2a.pkg for frontImage and card2b.pkg for backImage, each
     * with R.drawable.empty as fallback resource.
     */
    public FlowerGame(BaseScene board, byte index) {
        this.board = board;
        lock = GameHost.getLock();
        frontImage = new IndexedBitmapLoader();
        frontImage.setFallbackResourceId(R.drawable.empty);
        frontImage.open2(String.format(Locale.US, "card%da.pkg", index));
        backImage = new IndexedBitmapLoader();
        backImage.setFallbackResourceId(R.drawable.empty);
        backImage.open2(String.format(Locale.US, "card%db.pkg", index));
    }

    public void clear() {
        lastSlot = -1;
        counter = 0;
        flowerCount = 0;
        for (byte i = 0; i < 9; ++i) {
            flowers[i] = 0;
        }
        for (byte i = 0; i < 6; ++i) {
            baseCards[i] = 0;
        }
        for (byte i = 0; i < 24; ++i) {
            cards[i] = 0;
        }
        // cardStart 1 with cardEnd 0 is the same layout setTiles yields for no melds and no tiles.
        cardStart = 1;
        cardEnd = 0;
        spare = 0;
        // Slot sprites are destroyed but their entries stay in slots, whereas flying cards are
        // removed from the list as they are destroyed.
        for (Iterator iter = slots.keySet().iterator(); iter.hasNext();) {
            CardSlot slot = (CardSlot)slots.get(iter.next());
            if (slot != null) {
                slot.sprite.destroy();
            }
        }
        while (! flyingCards.isEmpty()) {
            FlyingCard flying = (FlyingCard)flyingCards.remove(0);
            if (flying != null) {
                flying.sprite.destroy();
            }
        }
    }

    public abstract void refresh(int obj, boolean param);

    public void setLastAction(byte start, byte end) {
        cardStart = start;
        cardEnd = end;
    }

    /**
     * Worked check: no melds gives cardStart 1, a 16-tile count gives cardEnd 16 and (16 - 1) % 3
     * = 0; a draw makes cardEnd 17 and 16 % 3 = 1 passes. The count changes even when the check
     * fails; failure only logs.
     */
    public void onDraw() {
        cardEnd += 1;
        if ((cardEnd - cardStart) % 3 != 1) {
            logState();
            AppUtil.logDebug(String.format(Locale.US, "GetCard: Card Count Error Found [%d-%d]", cardEnd, cardStart));
        }
    }

    public void onDiscard() {
        cardEnd -= 1;
        if ((cardEnd - cardStart) % 3 != 0) {
            logState();
            AppUtil.logDebug(String.format(Locale.US, "PutCard: Card Count Error Found [%d-%d]", cardEnd, cardStart));
        }
    }

    /**
     * Changes cardEnd by any delta without the modulo check that onDraw and onDiscard apply.
     */
    public void addTiles(byte delta) {
        cardEnd += delta;
    }

    public void addFlower(int n) {
        // Only codes 61 to 68 are stored, and only while fewer than eight are held; anything else
        // triggers a state dump instead.
        if (flowerCount > 7 || n < 61 || n > 68) {
            logState();
        } else {
            flowers[flowerCount++] = n;
        }
    }

    /**
     * cardStart becomes 1 plus 3 per base of kind 1 or 2 and 4 per kind 3 or 4, so bases [1, 3]
     * give 8. Tiles are copied to cards from index 1 until a 0 or cardCount is reached, and
     * cardEnd counts every copied tile, meld tiles included.
     */
    public void setTiles(int[] cards_, int cardCount, byte[] bases_, int baseCount) {
        cardStart = 1;
        cardEnd = 0;
        for (byte i = 0; i < 6; ++i) {
            baseCards[i] = 0;
        }
        for (byte i = 0; i < 24; ++i) {
            cards[i] = 0;
        }
        for (byte i = 0; i < 5; ++i) {
            if (i < baseCount) {
                baseCards[i] = bases_[i];
            } else {
                baseCards[i] = 0;
            }
            switch (baseCards[i]) {
            case 1:
                cardStart += 3;
                break;
            case 2:
                cardStart += 3;
                break;
            case 3:
                cardStart += 4;
                break;
            case 4:
                cardStart += 4;
                break;
            }
        }
        for (byte i = 0; i < cardCount && i <= 23; ++i) {
            if (cards_[i] == 0) {
                break;
            }
            if (cards_[i] > 100) {
                // The reduction also changes the caller's array: a tile passed as 105 is stored as
                // 5 and the caller then holds 5.
                cards_[i] -= 100;
            }
            cards[i + 1] = cards_[i];
            cardEnd += 1;
        }
    }

    /**
     * Copies eight flowers, five bases and all 24 card entries, so the caller's arrays need at
     * least those lengths.
     */
    public void renderBlock(int[] cards_, int[] flowers_, byte[] bases_) {
        for (byte i = 0; i < 8; ++i) {
            flowers_[i] = flowers[i];
        }
        for (byte i = 0; i < 5; ++i) {
            bases_[i] = baseCards[i];
        }
        for (byte i = 0; i < 24; ++i) {
            cards_[i] = cards[i];
        }
    }

    public void logState() {
        AppUtil.logDebug(String.format(Locale.US, "Flower: %02d %02d %02d %02d %02d %02d %02d %02d",
                flowers[0], flowers[1], flowers[2], flowers[3],
                flowers[4], flowers[5], flowers[6], flowers[7]));
        AppUtil.logDebug(String.format(Locale.US, "Base  : %02d %02d %02d %02d %02d",
                baseCards[0], baseCards[1], baseCards[2], baseCards[3], baseCards[4]));
        AppUtil.logDebug(String.format(Locale.US, "Card  : %02d %02d %02d %02d %02d %02d %02d %02d %02d %02d %02d, %02d %02d %02d %02d %02d %02d %02d %02d %02d %02d %02d %02d %02d",
                cards[0], cards[1], cards[2], cards[3], cards[4], cards[5], cards[6], cards[7],
                cards[8], cards[9], cards[10], cards[11], cards[12], cards[13], cards[14], cards[15],
                cards[16], cards[17], cards[18], cards[19], cards[20], cards[21], cards[22], cards[23]));
        AppUtil.logDebug(String.format(Locale.US, "FC:%02d, CS:%02d, CE:%02d", flowerCount, cardStart, cardEnd));
    }

    /**
     * Returns delay plus the tick before advancing, tick cycling 0 to 19: at 19 it returns delay +
     * 19 and tick wraps to 0. nextPosition does the same with counter wrapping at 980.
     */
    public final int cyclicOffset(int delay) {
        byte current = tick;
        tick = (byte)(++tick % 20);
        return delay + current;
    }

    public int nextPosition(int delay) {
        int current = counter;
        counter = ++counter % 980;
        return delay + current;
    }

    /**
     * Kinds 1 and 2 take the first empty base, write three tiles at cardStart (the given three, or
     * three copies of the first) and raise cardEnd by one: cardStart 1, cardEnd 16 becomes 4 and
     * 17, and 13 % 3 = 1 is the after-draw state. Returns false when all five bases are taken or
     * the kind is unknown.
     */
    public boolean addMeld(byte mask, int[] cards_, boolean flag) {
        switch (mask) {
            case 1:
                byte slot = 0;
                for ( ; slot < 5; ++slot) {
                    if (baseCards[slot] == 0) {
                        baseCards[slot] = mask;
                        break;
                    }
                }
                if (slot >= 5) {
                    return false;
                }
                for (byte i = 0; i < 3; ++i) {
                    cards[cardStart++] = cards_[i];
                }
                cardEnd += 1;
                return true;
            case 2:
                slot = 0;
                for ( ; slot < 5; ++slot) {
                    if (baseCards[slot] == 0) {
                        baseCards[slot] = mask;
                        break;
                    }
                }
                if (slot >= 5) {
                    return false;
                }
                for (byte i = 0; i < 3; ++i) {
                    cards[cardStart++] = cards_[0];
                }
                cardEnd += 1;
                return true;
            case 3:
            case 4:
                // Only flag changes cardEnd for kinds 3 and 4; writing four tiles below never
                // does.
                if (flag) {
                    cardEnd += 1;
                }
                // i walks each meld's first index, starting at 1; the walk ends at the first empty
                // base.
                byte i = 1;
                for (slot = 0; slot < 5; ++slot) {
                    switch (baseCards[slot]) {
                        case 1:
                            i += 3;
                            break;
                        case 2:
                            // a matching group of three becomes a group of four
                            if (cards[i] == cards_[0]) {
                                baseCards[slot] = 3;
                                int x;
                                // Worked shift: bases [2, 1], cardStart 7, tile matching cards[1]:
                                // entries 4 to 6 move up to 5 to 7, the tile lands in cards[4] and
                                // cardStart becomes 8. The base becomes kind 3 even when kind 4
                                // was passed.
                                for (x = cardStart; x > i + 3; --x) {
                                    cards[x] = cards[x - 1];
                                }
                                cards[x] = cards_[0];
                                cardStart += 1;
                                return true;
                            }
                            i += 3;
                            break;
                        case 3:
                            i += 4;
                            break;
                        case 4:
                            i += 4;
                            break;
                        default:
                            slot = 5; // break out of loop
                            break;
                    }
                }
                slot = 0;
                for ( ; slot < 5; ++slot) {
                    if (baseCards[slot] == 0) {
                        baseCards[slot] = mask;
                        break;
                    }
                }
                if (slot >= 5) {
                    return false;
                }
                for (slot = 0; slot < 4; ++slot) {
                    cards[cardStart++] = cards_[0];
                }
                return true;
        }
        return false;
    }

    /**
     * For each flower and each of the 24 card entries, decrements the flag entry with the matching
     * code. flag must end with a code 0 entry where the scan stops, so unknown codes and empty
     * card entries (0) decrement nothing.
     */
    public void countTiles(IndexFlag[] flag) {
        IndexFlag cache = null;
        for (byte i = 0; i < flowerCount; ++i) {
            for (int j = 0; ; ++j) {
                cache = flag[j];
                if (cache.code == 0) {
                    break;
                }
                if (cache.code == flowers[i]) {
                    cache.flag -= 1;
                    break;
                }
            }
        }
        for (byte i = 0; i < 24; ++i) {
            for (int j = 0; ; ++j) {
                cache = flag[j];
                if (cache.code == 0) {
                    break;
                }
                if (cache.code == cards[i]) {
                    cache.flag -= 1;
                    break;
                }
            }
        }
    }

    /**
     * Adds nothing once eight cards are flying. The card is placed at points[count], so points
     * needs count + 1 entries. Example: phase 1, id 5, two flying gives depth + 5, index 2 and
     * image f10502.png; a phase outside 0 to 3 keeps depth and uses index 0.
     */
    public void spawnCard(byte phase, int id, int delay, int depth, Point[] points) {
        int index = 0;
        int count = flyingCards.size();
        if (count > 7) {
            return;
        }
        switch (phase) {
            case 0: depth += count; index = 7 - count; break;
            case 1: depth += (7 - count); index = count; break;
            case 2: depth += count; index = count; break;
            case 3: depth += count; index = (7 - count); break;
        }
        FlyingCard fly = new FlyingCard();
        fly.value = id;
        fly.delay = cyclicOffset(delay);
        String name = String.format(Locale.US, "f%d%02d%02d.png", phase, id, index);
        fly.sprite = new TexturedSprite(backImage.loadBitmap(name));
        fly.sprite.setScale(1.3f, 1.3f);
        // Starts 1.3 times larger and transparent, then scales to 1.0 and fades to 255 together
        // over 300.
        fly.sprite.applyAlpha(0, false);
        fly.sprite.setPosition(points[count]);
        fly.sprite.setKey(fly.delay);
        fly.sprite.setOwnsBitmap(true);
        fly.sprite.setAnchor(0.5f, 0.5f);
        board.addChild(fly.sprite, depth);

        List seq = new ArrayList();
        seq.add(new animation.ScaleAction(1.0f, 1.0f, 300));
        seq.add(new animation.AlphaAction(255, 300, false));
        animation.ParallelAction parallel = new animation.ParallelAction(seq);
        fly.sprite.addComponent(parallel);
        flyingCards.add(fly);
    }

    /**
     * With flag set, each type 0 slot bounces 5 down and back. With n = pendingSlots.size(), a
     * slot's leading wait is index * 400 and, since index is incremented in between, its trailing
     * wait is (n - old index) * 400, so every slot's loop lasts n * 400 + 140: n 3 gives 1340.
     * With flag clear, all slot animations are removed.
     */
    public void setHighlight(boolean flag) {
        CardSlot slot = null;
        if (flag) {
            int n = pendingSlots.size();
            int index = 0;
            for (Iterator iter = slots.keySet().iterator(); iter.hasNext();) {
                slot = (CardSlot)slots.get(iter.next());
                if (slot == null || slot.type != 0) {
                    continue;
                }
                slot.sprite.clearComponents();

                List seq = new ArrayList();
                seq.add(new animation.DelayAction((int)(index++ * stepDistance)));
                seq.add(new animation.MoveByAction(0, 5, 70));
                seq.add(new animation.MoveByAction(0, -5, 70));
                seq.add(new animation.DelayAction((int)((n - index + 1) * stepDistance)));
                animation.SequenceAction sequence = new animation.SequenceAction(seq);
                slot.sprite.addComponent(new animation.RepeatAction(sequence, -1));
            }
        } else {
            for (Iterator iter = slots.keySet().iterator(); iter.hasNext();) {
                slot = (CardSlot)slots.get(iter.next());
                if (slot == null) {
                    continue;
                }
                slot.sprite.clearComponents();
            }
        }
    }

}
