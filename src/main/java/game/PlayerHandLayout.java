/*
 * Lays out a player's hand of card sprites on the board and keeps them in step with the inherited
 * card state. refresh rebuilds the picture in one mark-and-sweep pass. It unlocks every entry of
 * the shared slots map, then walks the grouped cards listed in baseCards and the loose cards from
 * cardStart to cardEnd, reusing or creating a sprite for each under a key built from card number
 * and position. It then destroys every entry still unlocked. Screen points come from the cardSlots
 * tables and stacking comes from columnOffset, while addFlower hands the pileSlots table to the
 * inherited spawnCard.
 */
package game;

import android.graphics.Point;

import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;
import animation.AlphaAction;
import animation.ParallelAction;
import animation.ScaleAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * The inherited slots map, board and card arrays are the shared state that every method here reads
 * and writes.
 */
public class PlayerHandLayout extends FlowerGame {
    /**
     * Screen points for each hand position, indexed by position; row 0 serves grouped cards and
     * most loose cards, and row 1 only the eventId 2 loose cards. Each row has 21 entries: the
     * first 17 step leftward from the right, and the last four are (0,0), so a real point needs a
     * position counter of 16 or less.
     */
    public final Point[][] cardSlots = {
            {
                    new Point(738, 464),
                    new Point(707, 464),
                    new Point(674, 464),
                    new Point(641, 464),
                    new Point(608, 464),
                    new Point(575, 464),
                    new Point(542, 464),
                    new Point(509, 464),
                    new Point(474, 464),
                    new Point(440, 464),
                    new Point(406, 464),
                    new Point(373, 464),
                    new Point(339, 464),
                    new Point(305, 464),
                    new Point(270, 464),
                    new Point(236, 464),
                    new Point(195, 464),
                    new Point(0, 0),
                    new Point(0, 0),
                    new Point(0, 0),
                    new Point(0, 0)
            },
            {
                    new Point(743, 466),
                    new Point(713, 466),
                    new Point(683, 466),
                    new Point(653, 466),
                    new Point(620, 466),
                    new Point(587, 466),
                    new Point(554, 466),
                    new Point(521, 466),
                    new Point(488, 466),
                    new Point(455, 466),
                    new Point(422, 466),
                    new Point(389, 466),
                    new Point(356, 466),
                    new Point(322, 466),
                    new Point(289, 466),
                    new Point(258, 466),
                    new Point(216, 466),
                    new Point(0, 0),
                    new Point(0, 0),
                    new Point(0, 0),
                    new Point(0, 0)
            }
    };

    /**
     * Points given to spawnCard by addFlower; eight step leftward at one height and the last two
     * are (0,0).
     */
    public final Point[] pileSlots = {
            new Point(644, 421),
            new Point(620, 421),
            new Point(596, 421),
            new Point(572, 421),
            new Point(548, 421),
            new Point(522, 421),
            new Point(494, 421),
            new Point(468, 421),
            new Point(0, 0),
            new Point(0, 0)
    };
    /**
     * Subtracted from the x of every loose card in refresh, so loose cards sit 20 units left of
     * the table point for their position.
     */
    public final float offsetX = 20.0f;
    public final float offsetY = 10.0f;

    public PlayerHandLayout(BaseScene baseScene) {
        super(baseScene, (byte) 2);
        // clear() runs after the parent constructor, so it acts on fields the parent has already
        // set up.
        clear();
    }

    @Override
    public void addFlower(int flowerIndex) {
        // The parent records the flower first, and spawnCard then places its card using the
        // pileSlots table.
        super.addFlower(flowerIndex);
        super.spawnCard((byte) 2, flowerIndex, 3980, 20, pileSlots);
    }

    @Override
    public void refresh(int eventId, boolean animate) {
        // index walks the cards array from 1 across groups and then loose cards, while index2
        // counts board positions; the two drift apart because a four-card group uses four cards
        // but only three positions.
        int index = 1;
        // cardEnd - cardStart is one less than the loose count, so this logs when the count is a
        // multiple of 3, e.g. cardStart 4 and cardEnd 6; it never logs for eventId 0.
        if ((cardEnd - cardStart) % 3 == 2 && eventId != 0)
            logState();
        // Every slot is unlocked first; each slot drawn in this pass is locked again, and the
        // sweep after the layout destroys the rest, so cards that left the hand vanish without a
        // separate removal step.
        for (String str : slots.keySet()) {
            CardSlot cardSlot = slots.get(str);
            if (cardSlot == null) continue;
            cardSlot.locked = false;
            cardSlot.done = false;
        }
        int index2 = 0;
        // At most five groups are read, and the first zero entry in baseCards ends the list early.
        for (int i = 0; i < 5; i++) {
            byte[] iArr = this.baseCards;
            if (iArr[i] == 0) {
                break;
            }
            // Types 1 and 2 are three-card groups: each card takes its own position and is drawn
            // face up, from frontImage if its number is below 31 and from backImage otherwise.
            if (iArr[i] == 1 || iArr[i] == 2) {
                for (int index3 = 0; index3 < 3; index3++) {
                    // The key joins card number and position, e.g. card 5 at position 2 gives
                    // "hc20502.png"; a card that keeps its position reuses its sprite, while a
                    // card that moves gets a new one and its old key is swept.
                    CardSlot slot = this.slots.get(String.format(Locale.US, "hc2%02d%02d.png", Integer.valueOf(cards[index]), Integer.valueOf(index2)));
                    if (slot == null) {
                        slot = new CardSlot();
                        slot.index = nextPosition(3000);
                        if (cards[index] < 31) {
                            slot.sprite = new TexturedSprite(frontImage.loadBitmap(String.format(Locale.US, "hc2%02d%02d.png", Integer.valueOf(cards[index]), Integer.valueOf(index2))));
                        } else {
                            slot.sprite = new TexturedSprite(backImage.loadBitmap(String.format(Locale.US, "hc2%02d%02d.png", Integer.valueOf(cards[index]), Integer.valueOf(index2))));
                        }
                        // Sprites built from frontImage or backImage own their bitmaps, unlike
                        // those taken from AppHelper.adSlotA, which are created with ownership
                        // off.
                        slot.sprite.setOwnsBitmap(true);
                        slot.sprite.setAnchor(0.5f, 0.5f);
                        slot.sprite.setKey(slot.index);
                        this.slots.put(String.format(Locale.US, "hc2%02d%02d.png", Integer.valueOf(cards[index]), Integer.valueOf(index2)), slot);
                        // The layer passed here reads slot.value before it is assigned below; the
                        // later setZOrder call sets stacking for the current position whenever the
                        // bitmap is present.
                        board.addChild(slot.sprite, columnOffset(slot.value));
                    }
                    slot.locked = true;
                    slot.value = index2;
                    slot.type = this.baseCards[i];
                    slot.count = cards[index];
                    // Sprites stay hidden here; the final loop shows every surviving slot at once,
                    // with or without the intro animation.
                    if (slot.sprite.getBitmap() != null) {
                        slot.sprite.setVisible(false);
                        slot.sprite.setPosition(cardSlots[0][index2]);
                        slot.sprite.setZOrder(columnOffset(slot.value));
                    } else {
                        logState();
                    }
                    index++;
                    index2++;
                }
            } else if (iArr[i] == 3 || iArr[i] == 4) {
                // The second tile of a four-tile group shares its slot with the third and is drawn offset above it.
                for (int index4 = 0; index4 < 4; index4++) {
                    String format;
                    boolean showBack;
                    // Face down unless eventId is 1 or the group type is 3; face-down tiles use
                    // the shared hc200 image keyed by position only.
                    if (eventId != 1 && baseCards[i] != 3) {
                        format = String.format(Locale.US, "hc200%02d.png", Integer.valueOf(index2));
                        showBack = true;
                    } else {
                        int cardNumber = cards[index];
                        // Numbers above 100 lose 100 to pick the image, e.g. 105 uses the picture
                        // for 5, while slot.count keeps the raw 105.
                        if (cardNumber > 100) {
                            cardNumber -= 100;
                        }
                        format = String.format(Locale.US, "hc2%02d%02d.png", Integer.valueOf(cardNumber), Integer.valueOf(index2));
                        showBack = false;
                    }
                    // The "_" suffix keeps the second tile's key apart from the third tile's,
                    // since both share one position value.
                    CardSlot slot = (CardSlot) this.slots.get(index4 == 1 ? format + "_" : format);
                    if (slot == null) {
                        slot = new CardSlot();
                        slot.index = nextPosition(3000);
                        if (showBack) {
                            slot.sprite = new TexturedSprite(AppHelper.adSlotA.getBitmap(format));
                        } else if ((cards[index] > 100 ? cards[index] - 100 : cards[index]) < 31) {
                            slot.sprite = new TexturedSprite(frontImage.loadBitmap(format));
                        } else {
                            slot.sprite = new TexturedSprite(backImage.loadBitmap(format));
                        }
                        slot.sprite.setOwnsBitmap(!showBack);
                        slot.sprite.setAnchor(0.5f, 0.5f);
                        slot.sprite.setKey(slot.index);
                        this.slots.put(index4 == 1 ? format + "_" : format, slot);
                        int columnOffset = columnOffset(slot.value);
                        // The shared-position tile is layered 3 above its column value so it draws
                        // over its neighbour.
                        board.addChild(slot.sprite, columnOffset + (index4 == 1 ? 3 : 0));
                    }
                    slot.locked = true;
                    slot.value = index2;
                    slot.type = this.baseCards[i];
                    slot.count = cards[index];
                    if (slot.sprite.getBitmap() != null) {
                        slot.sprite.setVisible(false);
                        if (index4 == 1) {
                            SceneNode sceneNode = slot.sprite;
                            Point point = this.cardSlots[0][index2];
                            sceneNode.setPosition(point.x, point.y + 10.0f);
                        } else {
                            slot.sprite.setPosition(this.cardSlots[0][index2]);
                        }
                        SceneNode sceneNode2 = slot.sprite;
                        int columnOffset2 = columnOffset(slot.value);
                        int index5 = index4 == 1 ? 3 : 0;
                        sceneNode2.setZOrder(columnOffset2 + index5);
                    } else {
                        logState();
                    }
                    index++;
                    // Example: a group starting at position 0 puts its tiles at 0, 1, 1 and 2,
                    // advancing index2 by three and index by four.
                    if (index4 != 1) {
                        index2++;
                    }
                }
            }
        }

        // Loose cards, one per position, drawn by mode: eventId 0 shows all backs, 1 shows faces
        // where the number allows, 2 shows hc201 images on row 1 and collects them in
        // pendingSlots, and any other value draws no loose cards.
        if (eventId != 0) {
            if (eventId != 1) {
                if (eventId == 2) {
                    // Rebuilt from empty so it holds exactly this pass's loose cards, in position
                    // order.
                    this.pendingSlots.clear();
                    for (int cardNumber = cardStart; cardNumber <= cardEnd; cardNumber++) {
                        String format = String.format(Locale.US, "hc201%02d.png", Integer.valueOf(index2));
                        CardSlot slot = (CardSlot) slots.get(format);
                        if (slot == null) {
                            slot = new CardSlot();
                            slot.index = nextPosition(3000);
                            slot.sprite = new TexturedSprite(AppHelper.adSlotA.getBitmap(format));
                            slot.sprite.setOwnsBitmap(false);
                            slot.sprite.setAnchor(0.5f, 0.5f);
                            slot.sprite.setKey(slot.index);
                            slots.put(format, slot);
                            board.addChild(slot.sprite, columnOffset(slot.value));
                        }
                        slot.locked = true;
                        slot.value = index2;
                        slot.type = 0;
                        slot.count = cards[index];
                        if (slot.sprite.getBitmap() != null) {
                            slot.sprite.setVisible(false);
                            SceneNode sceneNode = slot.sprite;
                            Point point = this.cardSlots[1][index2];
                            // This mode places loose cards on row 1 of cardSlots, still shifted
                            // left by offsetX.
                            sceneNode.setPosition(point.x - offsetX, point.y);
                            slot.sprite.setZOrder(columnOffset(slot.value));
                        } else {
                            logState();
                        }
                        pendingSlots.add(slot);
                        index++;
                        index2++;
                    }
                }
            } else {
                for (int cardNumber = cardStart; cardNumber <= cardEnd; cardNumber++) {
                    int faceNumber = cards[index];
                    String format;
                    boolean showBack;
                    // Numbers 1 to 60 show face up; zero and anything above 60 fall back to the
                    // hc200 back image for the position.
                    if (faceNumber <= 60 && faceNumber != 0) {
                        if (faceNumber > 100) {
                            faceNumber -= 100;
                        }
                        format = String.format(Locale.US, "hc2%02d%02d.png", Integer.valueOf(faceNumber), Integer.valueOf(index2));
                        showBack = false;
                    } else {
                        format = String.format(Locale.US, "hc200%02d.png", Integer.valueOf(index2));
                        showBack = true;
                    }
                    CardSlot slot = (CardSlot) slots.get(format);
                    if (slot == null) {
                        slot = new CardSlot();
                        slot.index = nextPosition(3000);
                        if (showBack) {
                            slot.sprite = new TexturedSprite(AppHelper.adSlotA.getBitmap(format));
                        } else if (cards[index] < 31) {
                            slot.sprite = new TexturedSprite(frontImage.loadBitmap(format));
                        } else {
                            slot.sprite = new TexturedSprite(backImage.loadBitmap(format));
                        }
                        slot.sprite.setOwnsBitmap(!showBack);
                        slot.sprite.setAnchor(0.5f, 0.5f);
                        slot.sprite.setKey(slot.index);
                        slots.put(format, slot);
                        board.addChild(slot.sprite, columnOffset(slot.value));
                    }
                    slot.locked = true;
                    slot.value = index2;
                    slot.type = 0;
                    slot.count = cards[index];
                    if (slot.sprite.getBitmap() != null) {
                        slot.sprite.setVisible(false);
                        SceneNode sceneNode = slot.sprite;
                        Point point = this.cardSlots[0][index2];
                        sceneNode.setPosition(point.x - offsetX, point.y);
                        slot.sprite.setZOrder(columnOffset(slot.value));
                    } else {
                        logState();
                    }
                    index++;
                    index2++;
                }
            }
        } else {
            // eventId 0 hides every loose card behind the shared back image, reading cards only to
            // store the count.
            for (int cardNumber = cardStart; cardNumber <= cardEnd; cardNumber++) {
                String format = String.format(Locale.US, "hc200%02d.png", Integer.valueOf(index2));
                CardSlot slot = (CardSlot) slots.get(format);
                if (slot == null) {
                    slot = new CardSlot();
                    slot.index = nextPosition(3000);
                    slot.sprite = new TexturedSprite(AppHelper.adSlotA.getBitmap(format));
                    slot.sprite.setOwnsBitmap(false);
                    slot.sprite.setAnchor(0.5f, 0.5f);
                    slot.sprite.setKey(slot.index);
                    slots.put(format, slot);
                    board.addChild(slot.sprite, columnOffset(slot.value));
                }
                slot.locked = true;
                slot.value = index2;
                slot.type = 0;
                slot.count = cards[index];
                if (slot.sprite.getBitmap() != null) {
                    slot.sprite.setVisible(false);
                    SceneNode sceneNode = slot.sprite;
                    Point point = this.cardSlots[0][index2];
                    sceneNode.setPosition(point.x - offsetX, point.y);
                    slot.sprite.setZOrder(columnOffset(slot.value));
                } else {
                    logState();
                }
                index++;
                index2++;
            }
        }

        // Removal goes through the iterator so the key set can shrink while being walked; an
        // unlocked slot's sprite is destroyed before its key is dropped.
        Iterator it = slots.keySet().iterator();
        while (it.hasNext()) {
            CardSlot cardSlot = slots.get(it.next());
            if (cardSlot != null && !cardSlot.locked) {
                cardSlot.sprite.destroy();
                it.remove();
            }
        }
        Iterator it2 = slots.keySet().iterator();
        while (it2.hasNext()) {
            CardSlot cardSlot = slots.get(it2.next());
            if (cardSlot != null && cardSlot.sprite != null) {
                cardSlot.sprite.setVisible(true);
                // The intro starts each sprite at scale 1.3 and fully transparent, then runs scale
                // back to 1.0 and alpha up to 255 together over 300 units.
                if (animate) {
                    cardSlot.sprite.setScale(1.3f, 1.3f);
                    cardSlot.sprite.applyAlpha(0, false);
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(new ScaleAction(1.0f, 1.0f, 300));
                    arrayList.add(new AlphaAction(255, 300, false));
                    cardSlot.sprite.addComponent(new ParallelAction(arrayList));
                }
            }
        }
        // spare keeps the mode of the last refresh.
        spare = eventId;
    }

    /**
     * Stacking layer for a position: below 8 it is value plus 8, giving 8 to 15; from 8 up it is
     * 25 minus value, so 8 gives 17, 9 gives 16 and 16 gives 9, which puts position 8 highest with
     * layers falling off on either side.
     */
    public final int columnOffset(int value) {
        if (value < 8) {
            return value + 8;
        } else {
            return 25 - value;
        }
    }
}
