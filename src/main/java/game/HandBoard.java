/*
 * Lays out the sprites of one hand board from inherited card state: the groups described by
 * baseCards, then the cards from cardStart to cardEnd. refresh is a mark-and-sweep over the slots
 * map: it unlocks every slot, finds or creates a sprite for each card under a key built from the
 * card image and its position, locks it, then destroys unlocked slots and shows the rest,
 * optionally with a scale-and-fade-in. Positions come from the fixed tables, z-order from
 * stackOffset, and the event argument chooses how trailing cards look and is kept in spare.
 * addFlower adds a spawnCard call on top of the base behavior.
 */
package game;

import android.graphics.Point;

import app.lobby.AppHelper;
import app.lobby.BaseScene;
import app.gfx.TexturedSprite;
import animation.AlphaAction;
import animation.ParallelAction;
import animation.ScaleAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class HandBoard extends FlowerGame {

    /**
     * Row 0 serves grouped and trailing cards, row 1 only event 2. Indexes 0 to 16 hold real
     * points and 17 to 20 are (0,0); a slotPosition above 20 throws
     * ArrayIndexOutOfBoundsException, and past 16 the key term 16 - slotPosition turns negative.
     */
    public final Point[][] positions = {
            {new Point(182, 420),
                    new Point(174, 406),
                    new Point(166, 393),
                    new Point(157, 379),
                    new Point(150, 365),
                    new Point(140, 351),
                    new Point(131, 335),
                    new Point(121, 319),
                    new Point(112, 304),
                    new Point(100, 287),
                    new Point(89, 269),
                    new Point(77, 250),
                    new Point(62, 228),
                    new Point(48, 204),
                    new Point(32, 177),
                    new Point(15, 150),
                    new Point(-2, 109),
                    new Point(0, 0),
                    new Point(0, 0),
                    new Point(0, 0),
                    new Point(0, 0)},

            {new Point(196, 436),
                    new Point(187, 424),
                    new Point(180, 411),
                    new Point(171, 398),
                    new Point(162, 384),
                    new Point(153, 369),
                    new Point(144, 353),
                    new Point(134, 337),
                    new Point(123, 321),
                    new Point(112, 304),
                    new Point(100, 285),
                    new Point(88, 265),
                    new Point(75, 244),
                    new Point(58, 222),
                    new Point(42, 196),
                    new Point(24, 169),
                    new Point(1, 133),
                    new Point(0, 0),
                    new Point(0, 0),
                    new Point(0, 0),
                    new Point(0, 0)}
    };

    /**
     * Passed to spawnCard by addFlower; eight real points followed by two (0,0) entries.
     */
    public final Point[] pilePositions = {
            new Point(211, 402),
            new Point(204, 390),
            new Point(199, 379),
            new Point(193, 366),
            new Point(185, 353),
            new Point(178, 341),
            new Point(171, 326),
            new Point(163, 311),
            new Point(0, 0),
            new Point(0, 0)
    };

    /**
     * Vertical shift for the second card of a four-card group, which shares its slotPosition with
     * the third card and is drawn 15 below it.
     */
    public final float labelLift = 15;
    /**
     * These two shifts apply only to trailing cards placed by the event switch in refresh.
     */
    public final float labelShiftX = -3;
    public final float labelShiftY = -15;

    public HandBoard(BaseScene scene) {
        super(scene, (byte) 3);
        clear();
    }

    @Override
    public void addFlower(int position) {
        super.addFlower(position);
        // After the base handling, spawnCard receives this board's type 3, the same position and
        // pilePositions.
        super.spawnCard((byte) 3, position, 4980, 19, pilePositions);
    }

    /**
     * Rebuilds the hand board sprites.
     *
     * @param event   - Hand board event (0, 1 or 2).
     * @param animate - If true, the board should animate.
     */
    public void refresh(int event, boolean animate) {

        // Only logs: with cardStart 2 and cardEnd 7, 5 % 3 == 2, so any nonzero event calls
        // logState; the refresh continues either way.
        if ((cardEnd - cardStart) % 3 == 2) {
            if (event != 0) {
                logState();
            }
        }

        // Mark phase: every slot starts unlocked and only those touched below are locked again, so
        // the sweep further down removes sprites no longer in the layout.
        for (String key : slots.keySet()) {
            CardSlot slot = slots.get(key);
            if (slot == null) {
                continue;
            }
            slot.locked = false;
            slot.done = false;
        }

        // Add/update cards in hand board.
        int cardIndex = 1;
        // cards is read from index 1, so cards[0] is not used here; slotPosition counts screen
        // positions and advances separately, because a four-card group takes only three positions.
        int slotPosition = 0;
        // At most five groups, baseCards[0] to baseCards[4], are read.
        for (int positionCount = 0; positionCount < 5; positionCount++) {

            if (baseCards[positionCount] == 0) {
                // Stop adding cards when base card is zero.
                break;
            }

            if (baseCards[positionCount] == 1
                    || baseCards[positionCount] == 2) {
                // Three cards for this group.
                for (int k = 0; k < 3; k++) {
                    // Card value then 16 minus position, both two digits: card 7 at slotPosition 0
                    // gives hc30716.png. Because position is part of the key, a card that moves
                    // gets a new sprite and its old one is swept.
                    String key = String.format(Locale.US, "hc3%02d%02d.png", cards[cardIndex], 16 - slotPosition);

                    CardSlot slot = slots.get(key);
                    if (slot == null) {
                        slot = new CardSlot();

                        slot.index = nextPosition(4000);
                        // Cards below 31 load from frontImage and the rest from backImage, under
                        // the same key.
                        if (cards[cardIndex] < 31) {
                            slot.sprite = new TexturedSprite(frontImage.loadBitmap(key));
                        } else {
                            slot.sprite = new TexturedSprite(backImage.loadBitmap(key));
                        }
                        slot.sprite.setAnchor(0.5f, 0.5f);
                        slot.sprite.setOwnsBitmap(true);
                        slot.sprite.setKey(slot.index);

                        slots.put(key, slot);
                        // value and type are not yet set on a new slot, so this z is provisional;
                        // setZOrder below replaces it once the bitmap is present.
                        board.addChild(slot.sprite, stackOffset(slot.value, slot.type));

                    }

                    slot.locked = true;
                    slot.value = slotPosition;
                    slot.type = baseCards[positionCount];
                    slot.count = cards[cardIndex];
                    // A slot whose bitmap failed to load is logged and keeps its earlier position
                    // and z, but stays locked and is made visible in the final pass.
                    if (slot.sprite.getBitmap() == null) {
                        logState();

                    } else {
                        // Hidden until the sweep is done; the final loop shows every remaining
                        // sprite at once.
                        slot.sprite.setVisible(false);
                        slot.sprite.setPosition(positions[0][slotPosition]);
                        slot.sprite.setZOrder(stackOffset(slot.value, slot.type));
                    }
                    cardIndex++;
                    slotPosition++;
                }
            } else if (baseCards[positionCount] == 3
                    || baseCards[positionCount] == 4) {
                // Four cards for this group; the second one shares the slot of the first.
                for (int k = 0; k < 4; k++) {
                    String key;
                    boolean isSystem = true;
                    // Face images are used for event 1 or group type 3; a type-4 group under any
                    // other event shows the generic hc300 image at each position instead.
                    if (event == 1
                            || baseCards[positionCount] == 3) {
                        int card = cards[cardIndex];
                        if (card > 100) {
                            // Values above 100 are reduced by 100 for the image, so 105 becomes
                            // hc305xx, while slot.count below keeps the original 105.
                            card -= 100;
                        }
                        key = String.format(Locale.US, "hc3%02d%02d.png", card, 16 - slotPosition);
                        isSystem = false;
                    } else {
                        key = String.format(Locale.US, "hc300%02d.png", 16 - slotPosition);
                        isSystem = true;
                    }

                    String slotKey = key;
                    // slotPosition advances only when k != 1, so k = 0 uses position p, k = 1 and
                    // k = 2 both use p + 1, and k = 3 uses p + 2. When cards 1 and 2 yield the
                    // same key, which always happens with the generic image, the underscore keeps
                    // them in separate slots.
                    if (k == 1) {
                        // The second card is stored under its own key.
                        slotKey = key + "_";
                    }

                    CardSlot slot = slots.get(slotKey);
                    if (slot == null) {
                        slot = new CardSlot();
                        slot.index = nextPosition(4000);
                        if (isSystem) {
                            slot.sprite =
                                    new TexturedSprite(AppHelper.adSlotA.getBitmap(key));
                        } else if ((cards[cardIndex] > 100 ? cards[cardIndex] - 100 : cards[cardIndex]) < 31) {
                            slot.sprite = new TexturedSprite(frontImage.loadBitmap(key));
                        } else {
                            slot.sprite = new TexturedSprite(backImage.loadBitmap(key));
                        }

                        slot.sprite.setAnchor(0.5f, 0.5f);
                        // Bitmaps taken from AppHelper.adSlotA are flagged as not owned; bitmaps
                        // loaded here are flagged as owned by the sprite.
                        slot.sprite.setOwnsBitmap(!isSystem);
                        slot.sprite.setKey(slot.index);
                        slots.put(slotKey, slot);
                        // Z-order appropriate index.
                        board.addChild((slot.sprite), stackOffset(slot.value, slot.type) + (k == 1 ? 3 : 0));
                    }

                    slot.locked = true;
                    slot.value = slotPosition;
                    slot.type = baseCards[positionCount];
                    slot.count = cards[cardIndex];
                    if (slot.sprite.getBitmap() == null) {
                        logState();
                    } else {
                        slot.sprite.setVisible(false);
                        if (k == 1) {
                            // The second card is shifted down.
                            slot.sprite.setPosition(positions[0][slotPosition].x, (positions[0][slotPosition].y + labelLift));
                        } else {
                            slot.sprite.setPosition(positions[0][slotPosition]);
                        }
                        // The +3 lifts card 1 over its neighbours: at position 5 in a group, card
                        // 2 gets 25, card 3 at position 6 gets 26 and card 1 gets 28.
                        slot.sprite.setZOrder(stackOffset(slot.value, slot.type) + (k == 1 ? 3 : 0));
                    }
                    cardIndex++;
                    if (k != 1) {
                        slotPosition++;
                    }
                }
            }
        }

        // Trailing cards: each branch runs cardEnd - cardStart + 1 times, continuing cardIndex and
        // slotPosition from the groups, and slotNumber only counts. Any event other than 0, 1 or 2
        // places none, so earlier trailing sprites get swept.
        switch (event) {
            case 0: {
                for (int slotNumber = cardStart; slotNumber <= cardEnd; slotNumber++) {
                    // Event 0 always uses the generic hc300 image, so the key depends only on the
                    // position; the card value is still stored in count.
                    String key = String.format(Locale.US, "hc300%02d.png", 16 - slotPosition);

                    CardSlot slot = slots.get(key);
                    if (slot == null) {
                        slot = new CardSlot();
                        slot.index = nextPosition(4000);
                        slot.sprite =
                                new TexturedSprite(AppHelper.adSlotA.getBitmap(key));
                        slot.sprite.setAnchor(0.5f, 0.5f);
                        slot.sprite.setOwnsBitmap(false);
                        slot.sprite.setKey(slot.index);
                        slots.put(key, slot);
                        // Z-order appropriate index.
                        board.addChild((slot.sprite), stackOffset(slot.value, slot.type));
                    }

                    slot.locked = true;
                    slot.value = slotPosition;
                    // Type 0 puts trailing cards at 45 + position, above every grouped card, whose
                    // z is at most 20 + 20 + 3 = 43 across the 21 positions.
                    slot.type = 0;
                    slot.count = cards[cardIndex];
                    if (slot.sprite.getBitmap() == null) {
                        logState();
                    } else {
                        slot.sprite.setVisible(false);
                        // Trailing cards sit 3 left and 15 up from the table point: position 0
                        // lands at (179, 405).
                        slot.sprite.setPosition(positions[0][slotPosition].x + labelShiftX,
                                positions[0][slotPosition].y + labelShiftY);
                        slot.sprite.setZOrder(stackOffset(slot.value, slot.type));
                    }

                    cardIndex++;
                    slotPosition++;
                }
                break;
            }
            case 1: {
                for (int slotNumber = cardStart; slotNumber <= cardEnd; slotNumber++) {
                    String key;
                    boolean isSystem;
                    // Cards above 60 or zero use the 00 image.
                    int card = cards[cardIndex];
                    // Zero or anything above 60 gets the generic hc300 image; values 1 to 60 get
                    // face images, front below 31.
                    if (card > 60 || card == 0) {
                        key = String.format(Locale.US, "hc300%02d.png", 16 - slotPosition);
                        isSystem = true;
                    } else {
                        if (card > 100) {
                            card -= 100;
                        }
                        isSystem = false;
                        key = String.format(Locale.US, "hc3%02d%02d.png", card, 16 - slotPosition);
                    }

                    CardSlot slot = slots.get(key);
                    if (slot == null) {
                        slot = new CardSlot();
                        slot.index = nextPosition(4000);
                        if (isSystem) {
                            slot.sprite =
                                    new TexturedSprite(AppHelper.adSlotA.getBitmap(key));
                        } else {
                            if (cards[cardIndex] < 31) {
                                slot.sprite = new TexturedSprite(frontImage.loadBitmap(key));
                            } else {
                                slot.sprite = new TexturedSprite(backImage.loadBitmap(key));
                            }
                        }
                        slot.sprite.setAnchor(0.5f, 0.5f);
                        slot.sprite.setOwnsBitmap(!isSystem);
                        slot.sprite.setKey(slot.index);
                        slots.put(key, slot);
                        // Z-order appropriate index.
                        board.addChild((slot.sprite), stackOffset(slot.value, slot.type));
                    }

                    slot.locked = true;
                    slot.value = slotPosition;
                    slot.type = 0;
                    slot.count = cards[cardIndex];
                    if (slot.sprite.getBitmap() == null) {
                        logState();
                    } else {
                        slot.sprite.setVisible(false);
                        slot.sprite.setPosition(positions[0][slotPosition].x + labelShiftX,
                                positions[0][slotPosition].y + labelShiftY);
                        slot.sprite.setZOrder(stackOffset(slot.value, slot.type));
                    }

                    cardIndex++;
                    slotPosition++;
                }
                break;
            }
            case 2: {
                // pendingSlots is rebuilt from scratch and ends up holding exactly this pass's
                // trailing slots, in order.
                this.pendingSlots.clear();
                for (int slotNumber = cardStart; slotNumber <= cardEnd; slotNumber++) {
                    // Event 2 uses a separate hc301 image per position from AppHelper.adSlotA and
                    // the row 1 points, so position 0 lands at (193, 421).
                    String key = String.format(Locale.US, "hc301%02d.png", 16 - slotPosition);

                    CardSlot slot = slots.get(key);
                    if (slot == null) {
                        slot = new CardSlot();
                        slot.index = nextPosition(4000);
                        slot.sprite =
                                new TexturedSprite(AppHelper.adSlotA.getBitmap(key));

                        slot.sprite.setOwnsBitmap(false);
                        slot.sprite.setAnchor(0.5f, 0.5f);
                        slot.sprite.setKey(slot.index);
                        slots.put(key, slot);
                        // Z-order appropriate index.
                        board.addChild((slot.sprite), stackOffset(slot.value, slot.type));
                    }

                    slot.locked = true;
                    slot.value = slotPosition;
                    slot.type = 0;
                    slot.count = cards[cardIndex];
                    if (slot.sprite.getBitmap() == null) {
                        logState();
                    } else {
                        slot.sprite.setVisible(false);
                        // Uses the second row of positions.
                        slot.sprite.setPosition(positions[1][slotPosition].x + labelShiftX,
                                positions[1][slotPosition].y + labelShiftY);
                        slot.sprite.setZOrder(stackOffset(slot.value, slot.type));
                    }
                    this.pendingSlots.add(slot);
                    cardIndex++;
                    slotPosition++;
                }
                break;
            }

        }

        // Remove cards not displayed.
        Iterator<String> iterator = slots.keySet().iterator();
        // Sweep phase: removing through the iterator allows entries to be dropped while walking
        // the key set, and each removed slot's sprite is destroyed first.
        while (iterator.hasNext()) {
            String key = iterator.next();

            CardSlot slot = slots.get(key);
            if (slot != null
                    && !slot.locked) {
                slot.sprite.destroy();
                iterator.remove();
            }
        }

        // Make all cards visible.
        for (String key : slots.keySet()) {
            CardSlot slot = slots.get(key);
            if (slot == null
                    || slot.sprite == null) {
                continue;
            }
            slot.sprite.setVisible(true);

            // Every shown slot animates, reused ones included: it starts at scale 1.3 and alpha 0
            // and moves to scale 1.0 and alpha 255 together over 300.
            if (animate) {

                // Scale and alpha animation.
                slot.sprite.setScale(1.3f, 1.3f);
                slot.sprite.applyAlpha(0, false);

                ArrayList animations = new ArrayList<>();

                animations.add(new ScaleAction(1.0f, 1.0f, 300));
                animations.add(new AlphaAction(255, 300, false));
                ParallelAction transitions = new ParallelAction(animations);
                slot.sprite.addComponent(transitions);

            }
        }

        this.spare = event;
    }

    /**
     * Type 0 is used only by trailing cards; group types 1 to 4 share the lower base 20, so
     * position 4 gives 24 in a group and 49 as a trailing card.
     */
    public final int stackOffset(int value, int type) {
        if (type == 0) {
            return 45 + value;
        }
        return 20 + value;
    }

}
