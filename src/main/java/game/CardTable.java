/*
 * Tracks one seat's tiles and draws them: a flat array of tile codes split into melds and the
 * hand, plus the sprites and the touch and key input used to pick a tile to discard. addTile,
 * removeTile, addMeld and replaceFlower change cards, cardStart, cardEnd and baseCards; refresh
 * then rebuilds the slots map of sprites from that state, reusing sprites whose keys still match
 * and destroying the rest. handleTouch, onKey and selectTile raise a tile with a large preview,
 * and on confirmation call selectSprite, which posts message 8004. playDiscardAnim then slides the
 * tiles right of the gap one place left, and a Handler post re-sorts and redraws the hand.
 * selectedValues holds up to two codes that addMeld bars from discarding, and the input, layout
 * and query methods are synchronized on this object.
 */
package game;

import android.graphics.ColorMatrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;

import com.ralvenex.itw.itwmj16.Mj16App;

import app.core.AppUtil;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;
import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.DelayAction;
import animation.MoveToAction;
import animation.ParallelAction;
import animation.RepeatAction;
import animation.ScaleAction;
import animation.SequenceAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

/**
 * Builds on FlowerGame's cards, cardStart, cardEnd, baseCards, slots and board.
 * cards[1..cardStart-1] hold meld tiles in baseCards order and cards[cardStart..cardEnd] hold the
 * hand; refresh and addMeld both walk the array from index 1 in that order.
 */
public class CardTable extends FlowerGame {
    /**
     * Screen points indexed by a tile's slot value. refresh places meld tiles from row 0, and for
     * event types 0 and 1 it also places hand tiles from row 0. Row 1 is read only by
     * getTilePosition, at index 16, while listening.
     */
    public final Point[][] slotPositions = {
        {
            new Point(36, 55), new Point(90, 55), new Point(144, 55),
            new Point(199, 55), new Point(256, 55), new Point(311, 55),
            new Point(366, 55), new Point(422, 55), new Point(478, 55),
            new Point(534, 55), new Point(588, 55), new Point(641, 55),
            new Point(694, 55), new Point(746, 55), new Point(799, 55),
            new Point(852, 55), new Point(922, 55), new Point(0, 0),
            new Point(0, 0), new Point(0, 0), new Point(0, 0)
        },
        {
            new Point(-18, 62), new Point(39, 62), new Point(97, 62),
            new Point(155, 62), new Point(212, 62), new Point(271, 62),
            new Point(329, 62), new Point(387, 62), new Point(445, 62),
            new Point(501, 62), new Point(555, 62), new Point(611, 62),
            new Point(665, 62), new Point(723, 62), new Point(779, 62),
            new Point(835, 62), new Point(910, 62), new Point(0, 0),
            new Point(0, 0), new Point(0, 0), new Point(0, 0)
        }
    };
    /**
     * Handed to spawnCard with every flower in addFlower.
     */
    public final Point[] discardPositions = {
        new Point(214, 128), new Point(257, 128), new Point(300, 128),
        new Point(342, 128), new Point(385, 128), new Point(427, 128),
        new Point(470, 128), new Point(514, 128), new Point(0, 0),
        new Point(0, 0)
    };
    /**
     * Centres for the six tiles showDealTiles draws, in tileCodes order, keyed 600 to 605.
     */
    public final Point[] sideStackPositions = {
        new Point(343, 80), new Point(398, 80), new Point(453, 80),
        new Point(508, 80), new Point(563, 80), new Point(618, 80)
    };
    /**
     * One centre for each corner 0 to 3, used for the marker from showDealWind.
     */
    public final Point[] cornerPositions = {
        new Point(480, 210),
        new Point(773, 384),
        new Point(480, 484),
        new Point(188, 384)
    };
    public final float offsetX = 35.0F;
    public final float fireOffsetY = 70.0F;
    public final float rowOffsetY = 55.0F;
    public final float stackSpacing = 85.0F;
    public final float marginX = 30.0F;
    public final float marginY = 20.0F;
    public final float bottomOffset = 140.0F;
    public final float cardPadding = 20.0F;
    /**
     * True while the player may pick a discard. setDiscardMode sets it and selectSprite clears it;
     * while it is false, handleTouch, onKey and selectTile return at once.
     */
    public boolean canSelect;
    /**
     * Set by setReadyHand. While true, the hand cannot be picked by touch or keys, autoDiscardTile
     * returns pendingCard and getTilePosition answers with a fixed point.
     */
    public boolean listening;
    /**
     * Set by setLocked. The next event type 2 refresh while listening consumes it and hands the
     * last tile's sprite to controller.start instead of showing it.
     */
    public boolean waitingOutput;
    /**
     * Up to two tile codes that may not be discarded, set by addMeld; 0 marks an unused place.
     * These codes are greyed out in refresh, trigger the 8010 warning in handleTouch, and are
     * skipped by autoDiscardTile and onKey.
     */
    public int[] selectedValues = new int[2];
    /**
     * Where the last chosen tile sat. selectSprite and autoDiscardTile write it, and
     * getSelectedPosition copies it out.
     */
    public PointF lastPosition = new PointF();
    /**
     * Root of the moving strip that setReadyHand builds; it is marked as owner of the bitmap its
     * eight children share.
     */
    public TexturedSprite listenFireSprite = null;
    /**
     * Code of the tile last accepted by addTile, reset by removeTile; autoDiscardTile discards it
     * while listening.
     */
    public int pendingCard = 0;
    /**
     * Slot value of the raised tile, or -1 when none; onKey steps it left and right with
     * wrap-around.
     */
    public int hoverIndex = -1;
    /**
     * The 1.5x preview of the raised tile, keyed 500 and drawn at depth 255; it is destroyed
     * whenever the raised tile changes.
     */
    public TexturedSprite hoverSprite = null;
    /**
     * Time of the last 8010 warning, so handleTouch sends it at most once every 5000 ms.
     */
    public long lastWarnTime = 0;
    /**
     * Runs deferredRunnable once the discard slide ends.
     */
    public Handler handler;

    /**
     * Posted 300 ms after the last tile of the discard slide finishes. It holds the base lock
     * while refreshHand re-sorts the hand and redraws it with event type 2, and the synchronized
     * refresh then also takes this object's monitor.
     */
    public Runnable deferredRunnable = new Runnable() {
        public void run() {
            synchronized (CardTable.this.lock) {
                refreshHand();
            }
        }
    };

    /**
     * Drops selection, listening state and the barred codes and destroys the fire strip, and only
     * then lets the base class reset its own state.
     */
    @Override
    public void clear() {
        this.canSelect = false;
        this.listening = false;
        this.selectedValues[0] = 0;
        this.selectedValues[1] = 0;
        this.waitingOutput = false;
        this.setReadyHand(false);
        super.clear();
    }

    /**
     * Passes 0 as the base constructor's byte argument and builds the ListenController on the same
     * scene and handler. It then runs clear, so a new table starts in the same state as a reset
     * one.
     */
    public CardTable(BaseScene scene, Handler handler) {
        super(scene, (byte) 0);
        this.handler = handler;
        canSelect = false;
        listening = false;
        waitingOutput = false;
        selectedValues[0] = 0;
        selectedValues[1] = 0;
        controller = new ListenController(scene, handler);
        clear();
    }

    /**
     * Moves a meld's tiles from the hand into the meld region and records its type in the first
     * free baseCards place. For each required code, the hand is searched and the match is swapped
     * to cardStart, which then advances by one, so the meld grows at the hand's left edge. It
     * returns false if a tile is missing (logging state) or if all five places are taken; tiles
     * moved before that point stay moved.
     */
    @Override
    public boolean addMeld(byte type, int[] codes, boolean isSelf) {
        // Codes barred by an earlier call are dropped; only types 1 and 2 set new ones.
        selectedValues[0] = 0;
        selectedValues[1] = 0;
        switch (type) {
            // Type 1 is a run of three codes; codes[1] is appended to the hand before the search.
            case 1: {
                this.cards[this.cardEnd + 1] = codes[1];
                ++this.cardEnd;
                // Example: hand 12,13,20 at positions 1 to 3 with codes {12,14,13}. After 14 is
                // appended, positions 1 to 4 hold 12,14,13,20, cardStart becomes 4 and only 20
                // remains in the hand.
                for (int j = 0; j < 3; ++j) {
                    int k = this.cardStart;
                    while (k <= this.cardEnd) {
                        if (this.cards[k] == codes[j]) {
                            int tmp = this.cards[this.cardStart];
                            this.cards[this.cardStart] = this.cards[k];
                            this.cards[k] = tmp;
                            ++this.cardStart;
                            break;
                        }
                        ++k;
                    }
                    // The inner loop breaks with k on the match; k past cardEnd means the code was
                    // not in the hand.
                    if (k <= this.cardEnd) continue;
                    this.logState();
                    return false;
                }
                for (int j = 0; j < 5; ++j) {
                    if (this.baseCards[j] != 0) continue;
                    this.baseCards[j] = 1;
                    this.selectedValues[0] = codes[1];
                    // w1 and w2 are the distances from codes[1] to the other two codes; a distance
                    // of 2 puts codes[1] at one end of the run.
                    byte w1 = (byte)Math.abs(codes[1] - codes[0]);
                    byte w2 = (byte)Math.abs(codes[1] - codes[2]);
                    if (w1 == 2 || w2 == 2) {
                        // codes[1] on top, e.g. codes {13,14,12}: w2 is 2 and 14 % 10 is 4, which
                        // is above 3, so 11 is barred along with 14. A last digit of 3 or less
                        // bars only codes[1].
                        if (codes[1] > codes[0] && codes[1] > codes[2]) {
                            if (codes[1] % 10 > 3) {
                                this.selectedValues[1] = codes[1] - 3;
                            }
                        } else if (codes[1] < codes[0] && codes[1] < codes[2] && codes[1] % 10 < 7) {
                            // codes[1] at the bottom, e.g. codes {16,14,15}: 14 % 10 is 4, which
                            // is below 7, so 17 is barred as well.
                            this.selectedValues[1] = codes[1] + 3;
                        }
                    }
                    // With two tiles left in the hand, no code is barred.
                    if (this.cardEnd - this.cardStart == 1) {
                        this.selectedValues[0] = 0;
                        this.selectedValues[1] = 0;
                    }
                    return true;
                }
                return false;
            }
            // Type 2 takes three copies of codes[0], one of them appended first, and bars only
            // that code.
            case 2: {
                this.cards[this.cardEnd + 1] = codes[0];
                ++this.cardEnd;
                for (int j = 0; j < 3; ++j) {
                    int k = this.cardStart;
                    while (k <= this.cardEnd) {
                        if (this.cards[k] == codes[0]) {
                            int tmp = this.cards[this.cardStart];
                            this.cards[this.cardStart] = this.cards[k];
                            this.cards[k] = tmp;
                            ++this.cardStart;
                            break;
                        }
                        ++k;
                    }
                    if (k <= this.cardEnd) continue;
                    this.logState();
                    return false;
                }
                for (int j = 0; j < 5; ++j) {
                    if (this.baseCards[j] != 0) continue;
                    this.baseCards[j] = 2;
                    this.selectedValues[0] = codes[0];
                    if (this.cardEnd - this.cardStart == 1) {
                        this.selectedValues[0] = 0;
                    }
                    return true;
                }
                return false;
            }
            // Type 3 takes four copies of codes[0]. isSelf true appends one copy first; otherwise
            // all four copies must already be in the hand, unless a type 2 meld of that code
            // exists.
            case 3: {
                if (isSelf) {
                    this.cards[this.cardEnd + 1] = codes[0];
                    ++this.cardEnd;
                }
                // slotIdx walks the meld region. It starts at 1 and advances 3 for each type 1 or
                // 2 meld and 4 for each type 3 or 4 meld, so it always indexes a meld's first
                // tile.
                int slotIdx = 1;
                for (int j = 0; j < 5; ++j) {
                    if (this.baseCards[j] == 1) {
                        slotIdx += 3;
                        continue;
                    }
                    if (this.baseCards[j] == 2) {
                        // an exposed pong of this tile is extended to a kong
                        if (this.cards[slotIdx] == codes[0]) {
                            this.baseCards[j] = 3;
                            // The hand copy at k is overwritten by shifting cards[slotIdx+2..k-1]
                            // up one place. This leaves a copy of the pong's tile at slotIdx+3 as
                            // the fourth tile and moves later melds and earlier hand tiles right
                            // by one.
                            int k = this.cardStart;
                            while (k <= this.cardEnd) {
                                if (this.cards[k] == codes[0]) {
                                    for (int l = k; l >= slotIdx + 3; --l) {
                                        this.cards[l] = this.cards[l - 1];
                                    }
                                    break;
                                }
                                ++k;
                            }
                            // One hand place became a meld place, so the hand boundary moves right
                            // by one.
                            ++this.cardStart;
                            return true;
                        }
                        slotIdx += 3;
                        continue;
                    }
                    if (this.baseCards[j] == 3 || this.baseCards[j] == 4) {
                        slotIdx += 4;
                        continue;
                    }
                    // A free place ends the scan; refresh also stops at the first 0, so places are
                    // filled in order.
                    j = 5;
                }
                // Counts the copies moved into the meld region; four are needed.
                int blockFound = 0;
                for (int j = 0; j < 4; ++j) {
                    int k = this.cardStart;
                    while (k <= this.cardEnd) {
                        if (this.cards[k] == codes[0]) {
                            int tmp = this.cards[this.cardStart];
                            this.cards[this.cardStart] = this.cards[k];
                            this.cards[k] = tmp;
                            ++this.cardStart;
                            ++blockFound;
                            break;
                        }
                        ++k;
                    }
                    blockFound = (byte)blockFound;
                    if (k <= this.cardEnd) continue;
                    this.logState();
                    return false;
                }
                if (blockFound != 4) return false;
                for (int j = 0; j < 5; ++j) {
                    if (this.baseCards[j] != 0) continue;
                    this.baseCards[j] = 3;
                    return true;
                }
                return false;
            }
            // Type 4 takes four copies of codes[0] already in the hand. A code above 100 is first
            // reduced by 100, and that change is written back into the caller's array.
            case 4: {
                if (codes[0] > 100) {
                    codes[0] = codes[0] - 100;
                }
                for (int j = 0; j < 4; ++j) {
                    int k = this.cardStart;
                    while (k <= this.cardEnd) {
                        if (this.cards[k] == codes[0]) {
                            int tmp = this.cards[this.cardStart];
                            this.cards[this.cardStart] = this.cards[k];
                            this.cards[k] = tmp;
                            ++this.cardStart;
                            break;
                        }
                        ++k;
                    }
                    if (k <= this.cardEnd) continue;
                    this.logState();
                    return false;
                }
                int j = 0;
                while (j < 5) {
                    if (this.baseCards[j] != 0) {
                        ++j;
                        continue;
                    }
                    this.baseCards[j] = 4;
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Removes the grey colour matrix from every sprite that shows a barred code, then forgets both
     * codes; removeTile calls this after discarding a code below 61.
     */
    public final void clearSelection() {
        if (this.selectedValues[0] != 0 || this.selectedValues[1] != 0) {
            for (int i = 0; i < 2; ++i) {
                if (this.selectedValues[i] == 0) continue;
                for (String key : this.slots.keySet()) {
                    FlowerGame.CardSlot entry = this.slots.get(key);
                    if (entry == null || entry.count != this.selectedValues[i]) continue;
                    entry.sprite.clearColorMatrix();
                }
            }
        }
        this.selectedValues[0] = 0;
        this.selectedValues[1] = 0;
    }

    /**
     * Turns tile picking on or off, drops any raised-tile preview and hides the selector sprite
     * keyed 9004, so a new turn starts with nothing focused.
     */
    public synchronized void setDiscardMode(boolean select) {
        this.canSelect = select;
        if (this.hoverSprite != null) {
            this.hoverSprite.destroy();
            this.hoverSprite = null;
        }
        this.hoverIndex = -1;
        TexturedSprite selector = (TexturedSprite) board.findChildByKey(9004L);
        if (selector != null) {
            selector.setVisible(false);
        }
    }

    /**
     * Turning listening on builds the fire strip: a root stretched 1.5x tall at (0,60) that moves
     * between x 70 and x 0 at y 80, 900 ms each way, plus eight children 160 apart. Each child
     * repeatedly stretches to a random 1 to 2 times its height and back, each step lasting a
     * random 100 to 1099 ms. Turning it off destroys the root.
     */
    public void setReadyHand(boolean listen) {
        this.listening = listen;
        if (!listen) {
            if (this.listenFireSprite != null) {
                this.listenFireSprite.destroy();
                this.listenFireSprite = null;
            }
            return;
        }
        // The root is marked as owning the bitmap and each child is not, so only one sprite claims
        // it.
        this.listenFireSprite = new TexturedSprite(frontImage.loadBitmap("listenfire.png"));
        this.listenFireSprite.setOwnsBitmap(true);
        this.listenFireSprite.setPosition(0.0F, 60.0F);
        this.listenFireSprite.applyAlpha(180, false);
        this.listenFireSprite.setAnchor(0.5F, 0.5F);
        this.listenFireSprite.setScale(1.0F, 1.5F);
        this.listenFireSprite.setKey(800);
        TexturedSprite parent = this.listenFireSprite;
        ArrayList moves = new ArrayList();
        moves.add(new MoveToAction(70.0F, 80.0F, 900));
        moves.add(new MoveToAction(0.0F, 80.0F, 900));
        parent.addComponent(new RepeatAction(new SequenceAction(moves), -1));
        board.addChild(this.listenFireSprite, 148);
        for (int i = 0; i < 8; ++i) {
            TexturedSprite sp = new TexturedSprite(this.listenFireSprite.getBitmap());
            sp.setPosition((float)((i + 1) * 160), 60.0F);
            sp.applyAlpha(180, false);
            sp.setAnchor(0.5F, 0.5F);
            sp.setOwnsBitmap(false);
            ArrayList stretch = new ArrayList();
            Random r = AppHelper.random;
            stretch.add(new ScaleAction(1.0F, r.nextFloat() + 1.0F, (int)(r.nextFloat() * 1000.0F) + 100));
            stretch.add(new ScaleAction(1.0F, 1.0F, (int)(r.nextFloat() * 1000.0F) + 100));
            sp.addComponent(new RepeatAction(new SequenceAction(stretch), -1));
            this.listenFireSprite.addChild(sp);
        }
    }

    /**
     * Shows or removes one corner marker; a corner of 4 or more is ignored. The marker is keyed
     * 700 + corner, and the hide branch removes that same number.
     */
    public void showDealWind(boolean show, byte corner, int sceneIndex) {
        if (corner >= 4) {
            return;
        }
        if (show) {
            // Example: sceneIndex 7 loads "hcs07.png".
            String texKey = String.format(Locale.US, "hcs%02d.png", sceneIndex);
            TexturedSprite marker = new TexturedSprite(AppHelper.adSlotA.loadBitmap(texKey));
            marker.setPosition(this.cornerPositions[corner]);
            marker.setOwnsBitmap(false);
            marker.setAnchor(0.5F, 0.5F);
            marker.setKey(700 + corner);
            board.addChild(marker, 255);
            CardNumberDrawer glow = MahjongGameScreen.sharedEffect;
            if (glow != null) {
                glow.decorate(marker, sceneIndex, 17);
            }
        } else {
            board.removeByTag(700 + corner);
        }
    }

    /**
     * Arms waitingOutput for the next event type 2 refresh while listening.
     */
    public void setLocked(boolean flag) {
        this.waitingOutput = flag;
    }

    /**
     * Draws or removes six tiles at sideStackPositions; when showing, tileCodes needs at least six
     * entries.
     */
    public void showDealTiles(boolean show, int[] tileCodes) {
        if (show) {
            for (int j = 0; j < 6; ++j) {
                String texKey = String.format(Locale.US, "hcs%02d.png", tileCodes[j]);
                TexturedSprite stack = new TexturedSprite(AppHelper.adSlotA.loadBitmap(texKey));
                stack.setPosition(this.sideStackPositions[j]);
                stack.setAnchor(0.5F, 0.5F);
                stack.setKey(600 + j);
                stack.setOwnsBitmap(false);
                board.addChild(stack, 255);
                CardNumberDrawer glowOut = MahjongGameScreen.sharedEffect;
                if (glowOut != null) {
                    glowOut.decorate(stack, tileCodes[j], 17);
                }
            }
        } else {
            for (int i = 0; i < 6; ++i) {
                board.removeByTag(600 + i);
            }
        }
    }

    /**
     * Sorts the hand part of cards into ascending order in place and leaves the melds untouched.
     * Zeros are changed to 100 first so they end up after the tile codes, then changed back to 0.
     */
    public void sortTiles() {
        int i;
        for (i = this.cardStart; i <= this.cardEnd; ++i) {
            if (this.cards[i] != 0) continue;
            this.cards[i] = 100;
        }
        // For every pair, a smaller value at i than at j is swapped. Run over the whole range,
        // this gives ascending order: 3,1,2 becomes 1,3,2 at i=1 and 1,2,3 at i=2.
        for (i = this.cardStart; i <= this.cardEnd; ++i) {
            for (int j = this.cardStart; j <= this.cardEnd; ++j) {
                if (this.cards[i] >= this.cards[j]) continue;
                int tmp = this.cards[i];
                this.cards[i] = this.cards[j];
                this.cards[j] = tmp;
            }
        }
        for (i = this.cardStart; i <= this.cardEnd; ++i) {
            if (this.cards[i] != 100) continue;
            this.cards[i] = 0;
        }
    }

    /**
     * Stopped at the start of each input method and started by refresh on the listening tile.
     */
    public ListenController controller;

    /**
     * Stops the controller; refresh starts it again only once waitingOutput is armed.
     */
    public void updateController() {
        this.controller.stop();
    }

    /**
     * Picks a tile to discard without player input and returns its code. When not listening, the
     * raised tile is used unless its code is barred; when listening, pendingCard is used.
     * Afterwards every slot is lowered to y 70 with its animations stopped, and lastPosition
     * records the chosen sprite.
     */
    public synchronized int autoDiscardTile() {
        int card = 0;
        this.setDiscardMode(false);
        if (this.hoverSprite != null) {
            this.hoverSprite.destroy();
            this.hoverSprite = null;
        }
        this.hoverIndex = -1;
        if (!this.listening) {
            // Only the first raised slot found is considered; if its code is barred, it is only
            // lowered.
            for (String key : this.slots.keySet()) {
                FlowerGame.CardSlot entry = this.slots.get(key);
                if (entry == null || !entry.done) continue;
                if (entry.count != this.selectedValues[0] && entry.count != this.selectedValues[1]) {
                    card = entry.count;
                } else {
                    entry.done = false;
                }
                break;
            }
        } else {
            card = this.pendingCard;
        }
        // Fallback scan from the right. Example: hand 11,14,18 with 18 barred and nothing raised:
        // 18 is skipped and 14 is chosen.
        if (card == 0 || card == this.selectedValues[0] || card == this.selectedValues[1]) {
            for (int i = this.cardEnd; i >= this.cardStart; --i) {
                if (this.selectedValues[0] == this.cards[i] || this.selectedValues[1] == this.cards[i]) continue;
                card = this.cards[i];
                break;
            }
        }
        for (String key : this.slots.keySet()) {
            FlowerGame.CardSlot entry = this.slots.get(key);
            if (entry == null) continue;
            entry.done = false;
            entry.selected = false;
            entry.sprite.clearComponents();
            entry.sprite.setPosition(entry.sprite.getX(), 70.0F);
            if (entry.count != card) continue;
            this.lastPosition.set(entry.sprite.getX(), entry.sprite.getY());
        }
        // 0 survives only if the scan found no unbarred tile after starting from 0; the rightmost
        // hand code is returned then.
        return card == 0 ? this.cards[this.cardEnd] : card;
    }

    /**
     * Handles a touch at (tx,ty) and returns a slot value or -1. A tap on the raised tile or its
     * preview confirms it. Otherwise a raised tile not under the point is lowered, and a hand tile
     * under the point is raised with a preview. refresh and playDiscardAnim call it with
     * (0,0,false) to lower any raised tile.
     */
    public synchronized int handleTouch(float tx, float ty, boolean isMove) {
        this.controller.stop();
        // Nothing can be picked while selection is off or the hand is listening.
        if (!this.canSelect || this.listening) {
            return -1;
        }
        if (!isMove) {
            // Only the first raised slot in the map is checked for a confirming tap.
            for (String key : this.slots.keySet()) {
                final FlowerGame.CardSlot entry = this.slots.get(key);
                if (entry == null || !entry.done) continue;
                boolean hit = false;
                if (this.hoverSprite != null && this.hoverSprite.containsPoint(tx, ty)) {
                    hit = true;
                }
                if (entry.sprite != null && entry.sprite.containsPoint(tx, ty)) {
                    hit = true;
                }
                if (hit && entry.sprite != null) {
                    entry.done = false;
                    entry.selected = true;
                    if (this.hoverSprite != null) {
                        this.hoverSprite.destroy();
                        this.hoverSprite = null;
                    }
                    this.hoverIndex = -1;
                    // selectSprite posts message 8004 with the tile code and turns canSelect off.
                    this.selectSprite(entry.sprite, entry.count);
                    return entry.value;
                }
                break;
            }
        }
        // A move that stays on the raised tile keeps it raised and returns its value.
        for (String key : this.slots.keySet()) {
            FlowerGame.CardSlot entry = this.slots.get(key);
            if (entry == null || entry.type != 0 || !entry.done) continue;
            if (entry.sprite != null && entry.sprite.containsPoint(tx, ty)) {
                return entry.value;
            }
            entry.done = false;
            if (this.hoverSprite != null) {
                this.hoverSprite.destroy();
                this.hoverSprite = null;
            }
            this.hoverIndex = -1;
            if (entry.sprite != null) {
                entry.sprite.clearComponents();
                // Slides back to the resting y of 70 over 150 ms.
                entry.sprite.addComponent(new MoveToAction(entry.sprite.getX(), 70.0F, 150));
            }
            break;
        }
        long now = System.currentTimeMillis();
        for (String key : this.slots.keySet()) {
            FlowerGame.CardSlot entry = this.slots.get(key);
            if (entry == null || entry.type != 0 || entry.value < 16 && this.listening) continue;
            if (entry.sprite == null || !entry.sprite.containsPoint(tx, ty)) continue;
            // A barred tile is not raised; the 8010 warning carrying both barred codes is sent at
            // most once every 5000 ms.
            if (this.selectedValues[0] == entry.count || this.selectedValues[1] == entry.count) {
                if (now - this.lastWarnTime > 5000) {
                    this.lastWarnTime = now;
                    Mj16App.sendMessage(8010, this.selectedValues[0], this.selectedValues[1]);
                }
                continue;
            }
            entry.done = true;
            entry.sprite.clearComponents();
            // A raised tile rests at y 90, and its 1.5x preview sits at y 210 at depth 255.
            entry.sprite.addComponent(new MoveToAction(entry.sprite.getX(), 90.0F, 100));
            TexturedSprite hover = new TexturedSprite(entry.sprite.getBitmap());
            hover.setScale(1.5F, 1.5F);
            hover.setPosition(entry.sprite.getX(), 210.0F);
            hover.setAnchor(0.5F, 0.5F);
            hover.setOwnsBitmap(false);
            hover.setKey(500);
            CardNumberDrawer glowOut = MahjongGameScreen.sharedEffect;
            if (glowOut != null) {
                glowOut.decorate(hover, entry.count, 17);
            }
            board.addChild(hover, 255);
            this.hoverSprite = hover;
            this.hoverIndex = entry.value;
            return this.hoverIndex;
        }
        return -1;
    }

    /**
     * Removes the selected hand tile's sprite, slides each hand tile to its right one place left
     * to close the gap, then schedules a re-sort and redraw. Any raised tile is lowered and its
     * preview dropped first. Each sliding tile waits 400 ms, moves over 70 ms, then waits a
     * stagger that grows by 40 ms per tile.
     */
    public synchronized void playDiscardAnim() {
        this.handleTouch(0.0F, 0.0F, false);
        // cardEnd - cardStart of 2 mod 3 means a hand count divisible by 3, e.g. 15 tiles give a
        // difference of 14, and that case is logged.
        if ((this.cardEnd - this.cardStart) % 3 == 2) {
            this.logState();
        }
        if (this.hoverSprite != null) {
            this.hoverSprite.destroy();
            this.hoverSprite = null;
        }
        this.hoverIndex = -1;
        int nextValue = 0;
        boolean extractEffect = true;
        PointF extractPos = new PointF();
        for (String key : this.slots.keySet()) {
            FlowerGame.CardSlot entry = this.slots.get(key);
            if (entry == null || entry.type != 0 || !entry.selected) continue;
            nextValue = entry.value + 1;
            extractPos.set(entry.sprite.getX(), 70.0F);
            entry.sprite.destroy();
            // The loop breaks straight after the removal, so the key-set iterator is not advanced
            // after the map changes.
            this.slots.remove(key);
            break;
        }
        // Discarding lifts any barred codes and their grey tint.
        this.clearSelection();
        LinkedList<FlowerGame.CardSlot> ordered = new LinkedList<>();
        boolean found = true;
        // Rescans the map for each next slot value until one is missing, so the list runs left to
        // right; removing slot 3 collects slots 4, 5, 6 and so on.
        while (found) {
            found = false;
            for (String key : this.slots.keySet()) {
                FlowerGame.CardSlot entry = this.slots.get(key);
                if (entry.type != 0 || entry.value != nextValue) continue;
                found = true;
                ordered.add(entry);
                ++nextValue;
                break;
            }
        }
        int delayStep = 0;
        Iterator<FlowerGame.CardSlot> orderedIterator = ordered.iterator();
        while (orderedIterator.hasNext()) {
            FlowerGame.CardSlot entry = orderedIterator.next();
            ArrayList actions = new ArrayList();
            CallbackAction extractFire = null;
            if (extractEffect) {
                extractFire = new CallbackAction(new Callback(){

                    public void invoke(SceneNode node) {
                    }
                });
                extractEffect = false;
            }
            actions.add(new DelayAction(400));
            actions.add(new MoveToAction(extractPos, 70));
            if (extractFire != null) {
                actions.add(extractFire);
            }
            // The stagger grows with position: 0 ms for the first tile, 40 for the second, 80 for
            // the third.
            actions.add(new DelayAction(delayStep++ * 40));
            // Only the last tile schedules the redraw, 100 ms after its own steps. When the
            // discarded tile was the rightmost, the list is empty and nothing is posted.
            if (!orderedIterator.hasNext()) {
                actions.add(new DelayAction(100));
                actions.add(new CallbackAction(new Callback(){

                    public void invoke(SceneNode node) {
                        CardTable.this.handler.postDelayed(CardTable.this.deferredRunnable, 300L);
                    }
                }));
            }
            // The next tile is sent toward this tile's current spot.
            extractPos.set(entry.sprite.getX(), entry.sprite.getY());
            entry.sprite.addComponent(new SequenceAction(actions));
        }
    }

    /**
     * Empty override, so this table does nothing here.
     */
    @Override
    public void setHighlight(boolean gameStarted) {
    }

    /**
     * Depth for a tile from its slot value: below 0 gives 220, 0 to 7 gives 220 + value, and 8 and
     * above gives 237 - value. Example: 0 gives 220, 7 gives 227, 8 gives 229 and 16 gives 221, so
     * slot 8 is drawn on top and depth falls off toward both ends.
     */
    public final int cardTint(int value) {
        if (value < 0) {
            return 220;
        }
        if (value < 8) {
            return value + 220;
        }
        return 237 - value;
    }

    /**
     * Rebuilds the sprites for melds and hand from cards and baseCards. Event type 0 draws each
     * hand tile with the hc000 texture of its place; type 1 shows faces except for codes above 60
     * or 0; type 2 draws hcs textures in a row at y 70. Every slot is unmarked first and marked
     * again when this pass uses it, and any slot left unmarked and unselected is destroyed.
     * Sprites stay hidden while being placed and are shown at the end; eventType is stored in
     * spare.
     */
    @Override
    public synchronized void refresh(int eventType, boolean animate) {
        this.handleTouch(0.0F, 0.0F, false);
        // Logs state for a hand count divisible by 3, except for event type 0.
        if ((this.cardEnd - this.cardStart) % 3 == 2 && eventType != 0) {
            this.logState();
        }
        for (String key : this.slots.keySet()) {
            FlowerGame.CardSlot entry = this.slots.get(key);
            if (entry == null) continue;
            entry.locked = false;
            entry.done = false;
        }
        // baseTileX ends up as the x of the last meld tile. slotPos counts display places, and
        // cardIdx walks cards from index 1 through the melds and then the hand.
        float baseTileX = 0.0F;
        int slotPos = 0;
        int cardIdx = 1;
        for (int meld = 0; meld < 5; ++meld) {
            if (this.baseCards[meld] == 0) {
                break;
            }
            // Types 1 and 2 take three places. The slot key equals the texture key, built from
            // code and place, so a tile already drawn at the same place with the same code keeps
            // its sprite.
            if (this.baseCards[meld] == 1 || this.baseCards[meld] == 2) {
                for (int sub = 0; sub < 3; ++sub) {
                    // Example: code 5 at place 2 gives "hc00502.png".
                    String slotKey = String.format(Locale.US, "hc0%02d%02d.png", this.cards[cardIdx], slotPos);
                    FlowerGame.CardSlot entry = this.slots.get(slotKey);
                    if (entry == null) {
                        entry = new FlowerGame.CardSlot();
                        entry.index = this.nextPosition(1000);
                        // Codes below 31 load from frontImage, and others from backImage.
                        if (this.cards[cardIdx] < 31) {
                            entry.sprite = new TexturedSprite(frontImage.loadBitmap(slotKey));
                        } else {
                            entry.sprite = new TexturedSprite(backImage.loadBitmap(slotKey));
                        }
                        entry.sprite.setOwnsBitmap(true);
                        entry.sprite.setAnchor(0.5F, 0.5F);
                        entry.sprite.setKey(entry.index);
                        this.slots.put(slotKey, entry);
                        board.addChild(entry.sprite, this.cardTint(entry.value));
                        CardNumberDrawer fx = MahjongGameScreen.sharedEffect;
                        if (fx != null) {
                            fx.decorate(entry.sprite, this.cards[cardIdx], slotPos);
                        }
                    }
                    entry.locked = true;
                    entry.type = this.baseCards[meld];
                    entry.value = slotPos;
                    entry.count = this.cards[cardIdx];
                    if (entry.sprite.getBitmap() != null) {
                        entry.sprite.setVisible(false);
                        entry.sprite.setPosition(this.slotPositions[0][slotPos]);
                        entry.sprite.setZOrder(this.cardTint(entry.value));
                    } else {
                        this.logState();
                    }
                    baseTileX = this.slotPositions[0][slotPos].x;
                    ++cardIdx;
                    ++slotPos;
                }
                continue;
            }
            // Types 3 and 4 have four tiles but use three places. The place advances after the
            // first, third and fourth tiles only, so the second and third share a place; the
            // second is shifted 30 along y and drawn 3 deeper.
            if (this.baseCards[meld] == 3 || this.baseCards[meld] == 4) {
                for (int sub = 0; sub < 4; ++sub) {
                    String texKey;
                    boolean concealed;
                    int code = this.cards[cardIdx];
                    // Outside event type 1, a type 4 meld shows only its second tile face up. The
                    // others use the shared hc000 texture of their place, which the sprite does
                    // not own.
                    if (eventType == 1 || this.baseCards[meld] == 3 || sub == 1) {
                        concealed = false;
                        if (code > 100) {
                            code -= 100;
                        }
                        texKey = String.format(Locale.US, "hc0%02d%02d.png", code, slotPos);
                    } else {
                        texKey = String.format(Locale.US, "hc000%02d.png", slotPos);
                        concealed = true;
                    }
                    // the fourth tile of a kong lies on top of the second one
                    String slotKey = texKey;
                    // The second and third tiles can share a texture key, so the second gets a "_"
                    // suffix to keep its own slot.
                    if (sub == 1) {
                        slotKey = texKey + "_";
                    }
                    FlowerGame.CardSlot entry = this.slots.get(slotKey);
                    if (entry == null) {
                        entry = new FlowerGame.CardSlot();
                        entry.index = this.nextPosition(1000);
                        if (concealed) {
                            entry.sprite = new TexturedSprite(AppHelper.adSlotA.loadBitmap(texKey));
                        } else if (code < 31) {
                            entry.sprite = new TexturedSprite(frontImage.loadBitmap(texKey));
                        } else {
                            entry.sprite = new TexturedSprite(backImage.loadBitmap(texKey));
                        }
                        entry.sprite.setOwnsBitmap(!concealed);
                        entry.sprite.setAnchor(0.5F, 0.5F);
                        entry.sprite.setKey(entry.index);
                        this.slots.put(slotKey, entry);
                        board.addChild(entry.sprite, this.cardTint(entry.value) + (sub == 1 ? 3 : 0));
                        if (!concealed) {
                            CardNumberDrawer fx = MahjongGameScreen.sharedEffect;
                            if (fx != null) {
                                fx.decorate(entry.sprite, code, slotPos);
                            }
                        }
                    }
                    entry.locked = true;
                    entry.type = this.baseCards[meld];
                    entry.value = slotPos;
                    entry.count = this.cards[cardIdx];
                    if (entry.sprite.getBitmap() != null) {
                        entry.sprite.setVisible(false);
                        if (sub == 1) {
                            entry.sprite.setPosition(this.slotPositions[0][slotPos].x, this.slotPositions[0][slotPos].y + 30.0F);
                        } else {
                            entry.sprite.setPosition(this.slotPositions[0][slotPos]);
                        }
                        entry.sprite.setZOrder(this.cardTint(entry.value) + (sub == 1 ? 3 : 0));
                    } else {
                        this.logState();
                    }
                    baseTileX = this.slotPositions[0][slotPos].x;
                    ++cardIdx;
                    if (sub == 1) continue;
                    ++slotPos;
                }
            }
        }
        // Hand x offset: event type 2 after melds starts 20 past the last meld tile; event types 0
        // and 1 add 20 to the row 0 points; event type 2 with no melds adds nothing.
        if (this.baseCards[0] != 0 && eventType == 2) {
            baseTileX += 20.0F;
        } else if (eventType == 1 || eventType == 0) {
            baseTileX = 20.0F;
        }
        switch (eventType) {
            case 1: {
                for (int handPos = this.cardStart; handPos <= this.cardEnd; ++handPos) {
                    String slotKey;
                    boolean concealed;
                    int code = this.cards[cardIdx];
                    // Codes above 60, and 0, are drawn face down.
                    if (code > 60 || code == 0) {
                        slotKey = String.format(Locale.US, "hc000%02d.png", slotPos);
                        concealed = true;
                    } else {
                        concealed = false;
                        if (code > 100) {
                            code -= 100;
                        }
                        slotKey = String.format(Locale.US, "hc0%02d%02d.png", code, slotPos);
                    }
                    FlowerGame.CardSlot entry = this.slots.get(slotKey);
                    if (entry == null) {
                        entry = new FlowerGame.CardSlot();
                        entry.index = this.nextPosition(1000);
                        if (concealed) {
                            entry.sprite = new TexturedSprite(AppHelper.adSlotA.loadBitmap(slotKey));
                        } else if (this.cards[cardIdx] < 31) {
                            entry.sprite = new TexturedSprite(frontImage.loadBitmap(slotKey));
                        } else {
                            entry.sprite = new TexturedSprite(backImage.loadBitmap(slotKey));
                        }
                        entry.sprite.setOwnsBitmap(!concealed);
                        entry.sprite.setAnchor(0.5F, 0.5F);
                        entry.sprite.setKey(entry.index);
                        this.slots.put(slotKey, entry);
                        board.addChild(entry.sprite, this.cardTint(entry.value));
                        if (!concealed) {
                            CardNumberDrawer fx = MahjongGameScreen.sharedEffect;
                            if (fx != null) {
                                fx.decorate(entry.sprite, code, slotPos);
                            }
                        }
                    }
                    entry.locked = true;
                    entry.type = 0;
                    entry.value = slotPos;
                    entry.count = this.cards[cardIdx];
                    if (entry.sprite.getBitmap() != null) {
                        entry.sprite.setVisible(false);
                        entry.sprite.setPosition(this.slotPositions[0][slotPos].x + baseTileX, this.slotPositions[0][slotPos].y);
                        entry.sprite.setZOrder(this.cardTint(entry.value));
                    } else {
                        this.logState();
                    }
                    ++cardIdx;
                    ++slotPos;
                }
                break;
            }
            case 0: {
                for (int handPos = this.cardStart; handPos <= this.cardEnd; ++handPos) {
                    // Each hand tile is keyed by place alone, so it is never drawn face up and its
                    // sprite is reused from one call to the next.
                    String slotKey = String.format(Locale.US, "hc000%02d.png", slotPos);
                    FlowerGame.CardSlot entry = this.slots.get(slotKey);
                    if (entry == null) {
                        entry = new FlowerGame.CardSlot();
                        entry.index = this.nextPosition(1000);
                        entry.sprite = new TexturedSprite(AppHelper.adSlotA.loadBitmap(slotKey));
                        entry.sprite.setOwnsBitmap(false);
                        entry.sprite.setAnchor(0.5F, 0.5F);
                        entry.sprite.setKey(entry.index);
                        this.slots.put(slotKey, entry);
                        board.addChild(entry.sprite, this.cardTint(entry.value));
                    }
                    entry.locked = true;
                    entry.type = 0;
                    entry.value = slotPos;
                    entry.count = this.cards[cardIdx];
                    if (entry.sprite.getBitmap() != null) {
                        entry.sprite.setVisible(false);
                        entry.sprite.setPosition(this.slotPositions[0][slotPos].x + baseTileX, this.slotPositions[0][slotPos].y);
                        entry.sprite.setZOrder(this.cardTint(entry.value));
                    } else {
                        this.logState();
                    }
                    ++cardIdx;
                    ++slotPos;
                }
                break;
            }
            case 2: {
                // Counts copies of each code below 69 so equal tiles get distinct keys: two 13s
                // become "0_hcs13.png" and "1_hcs13.png" and share the texture "hcs13.png".
                int[] tileCounts = new int[69];
                for (int handPos = this.cardStart; handPos <= this.cardEnd; ++handPos) {
                    int instanceIdx = 0;
                    int code = this.cards[cardIdx];
                    if (code < 69) {
                        instanceIdx = tileCounts[code]++;
                    }
                    String texKey = String.format(Locale.US, "hcs%02d.png", this.cards[cardIdx]);
                    String slotKey = String.format(Locale.US, "%d_hcs%02d.png", instanceIdx, this.cards[cardIdx]);
                    FlowerGame.CardSlot entry = this.slots.get(slotKey);
                    if (entry == null) {
                        entry = new FlowerGame.CardSlot();
                        entry.index = this.nextPosition(1000);
                        entry.sprite = new TexturedSprite(AppHelper.adSlotA.loadBitmap(texKey));
                        entry.sprite.setOwnsBitmap(false);
                        entry.sprite.setAnchor(0.5F, 0.5F);
                        entry.sprite.setKey(entry.index);
                        this.slots.put(slotKey, entry);
                        board.addChild(entry.sprite, this.cardTint(entry.value));
                        CardNumberDrawer fx = MahjongGameScreen.sharedEffect;
                        if (fx != null) {
                            fx.decorate(entry.sprite, this.cards[cardIdx], 17);
                        }
                    }
                    entry.locked = true;
                    entry.type = 0;
                    entry.value = slotPos;
                    entry.count = this.cards[cardIdx];
                    if (entry.sprite.getBitmap() != null) {
                        entry.sprite.setVisible(false);
                        float extraGap = 0.0F;
                        // When the hand count is 2 mod 3, e.g. 5 tiles with a difference of 4, the
                        // last tile sits 5 further right.
                        if (handPos == this.cardEnd && (this.cardEnd - this.cardStart) % 3 == 1) {
                            extraGap = 5.0F;
                        }
                        // Example: with no melds the tiles sit at 35, 90, 145 and so on. After a
                        // pong ending at x 144, baseTileX is 164 and the first hand tile sits at
                        // 199.
                        entry.sprite.setPosition(baseTileX + 35.0F + 55.0F * (float)(handPos - this.cardStart) + extraGap, 70.0F);
                        entry.sprite.setZOrder(this.cardTint(entry.value));
                    } else {
                        this.logState();
                    }
                    ++cardIdx;
                    ++slotPos;
                }
                break;
            }
        }
        // Sweeps out sprites this pass did not mark and finds the highest slot value still
        // present.
        int maxCardValue = 0;
        Iterator<String> keyIterator = this.slots.keySet().iterator();
        while (keyIterator.hasNext()) {
            FlowerGame.CardSlot entry = this.slots.get(keyIterator.next());
            if (entry == null) continue;
            if (!entry.locked && !entry.selected) {
                entry.sprite.destroy();
                keyIterator.remove();
                continue;
            }
            if (entry.value <= maxCardValue) continue;
            maxCardValue = entry.value;
        }
        for (String key : this.slots.keySet()) {
            FlowerGame.CardSlot entry = this.slots.get(key);
            if (entry == null || entry.sprite == null) continue;
            // Barred hand tiles are greyed out by full desaturation; clearSelection removes that
            // matrix.
            if (eventType == 2 && entry.type == 0 && (entry.count == this.selectedValues[0] || entry.count == this.selectedValues[1])) {
                ColorMatrix grey = new ColorMatrix();
                grey.setSaturation(0.0F);
                entry.sprite.setColorMatrix(grey);
            }
            // The armed flag is consumed on the first match, so only one sprite goes to
            // controller.start, and that sprite is not made visible here.
            if (maxCardValue == entry.value && this.listening && this.waitingOutput && eventType == 2) {
                this.waitingOutput = false;
                this.controller.start(entry.sprite);
            } else {
                entry.sprite.setVisible(true);
            }
            // Pop-in: scale 1.3x and alpha 0 return to normal together over 300 ms.
            if (animate) {
                entry.sprite.setScale(1.3F, 1.3F);
                entry.sprite.applyAlpha(0, false);
                ArrayList pops = new ArrayList();
                pops.add(new ScaleAction(1.0F, 1.0F, 300));
                pops.add(new AlphaAction(255, 300, false));
                entry.sprite.addComponent(new ParallelAction(pops));
            }
        }
        this.spare = eventType;
    }

    /**
     * Confirms the hand tile whose slot value is sceneIndex, as a tap on a raised tile would; does
     * nothing if no hand tile has that value.
     */
    public synchronized void selectTile(int sceneIndex) {
        this.controller.stop();
        if (!this.canSelect || this.listening) {
            return;
        }
        for (String key : this.slots.keySet()) {
            FlowerGame.CardSlot entry = this.slots.get(key);
            if (entry == null || entry.type != 0 || entry.value != sceneIndex || entry.sprite == null) continue;
            entry.done = false;
            entry.selected = true;
            this.selectSprite(entry.sprite, entry.count);
            return;
        }
    }

    /**
     * Runs from deferredRunnable after the discard slide; sorting first keeps cards in the order
     * the new layout shows.
     */
    public final void refreshHand() {
        this.sortTiles();
        this.refresh(2, false);
    }

    /**
     * Shared end of every confirmation: hides the selector, stores the sprite's spot for
     * getSelectedPosition, blocks further picking until setDiscardMode(true), and posts 8004 with
     * the tile code.
     */
    public final void selectSprite(TexturedSprite sprite, int tIndex) {
        TexturedSprite selector = (TexturedSprite) board.findChildByKey(9004L);
        if (selector != null) {
            selector.setVisible(false);
        }
        this.lastPosition.set(sprite.getX(), sprite.getY());
        this.canSelect = false;
        Mj16App.sendMessage(8004, tIndex, 0);
    }

    /**
     * Returns a new PointF, so callers cannot change lastPosition through it.
     */
    public synchronized PointF getSelectedPosition() {
        return new PointF(this.lastPosition.x, this.lastPosition.y);
    }

    /**
     * Screen point of a hand tile, looked up by code. While listening, it is always the row 1,
     * place 16 point; if no hand tile has the code, it is (0,0). With duplicates, the first match
     * in map order wins.
     */
    public synchronized PointF getTilePosition(int tIndex) {
        if (this.listening) {
            return new PointF(this.slotPositions[1][16].x, this.slotPositions[1][16].y);
        }
        for (String key : this.slots.keySet()) {
            FlowerGame.CardSlot entry = this.slots.get(key);
            if (entry == null || entry.type != 0 || entry.count != tIndex) continue;
            return entry.sprite.getPosition();
        }
        return new PointF(0.0F, 0.0F);
    }

    /**
     * Moves keyboard focus along the hand and confirms it, returning true when the key is handled.
     * minSlot and maxSlot span the unbarred hand tiles, and allSelected stays true when there are
     * none.
     */
    public synchronized boolean onKey(int keyCode) {
        this.controller.stop();
        if (!this.canSelect || this.listening) {
            return false;
        }
        FlowerGame.CardSlot focused = null;
        int maxSlot = -1;
        int minSlot = 255;
        boolean allSelected = true;
        // focused ends as the last raised slot seen in map order.
        for (String key : this.slots.keySet()) {
            FlowerGame.CardSlot entry = this.slots.get(key);
            if (entry == null) continue;
            if (entry.done) {
                focused = entry;
            }
            if (entry.type != 0 || this.selectedValues[0] == entry.count || this.selectedValues[1] == entry.count) continue;
            if (entry.value > maxSlot) {
                maxSlot = entry.value;
            }
            if (entry.value < minSlot) {
                minSlot = entry.value;
            }
            allSelected = false;
        }
        switch (keyCode) {
            // 21 and 29 step left, wrapping from minSlot to maxSlot; the first press starts at
            // maxSlot.
            case 21: 
            case 29: {
                if (this.hoverIndex == -1) {
                    this.hoverIndex = maxSlot;
                    break;
                }
                this.hoverIndex = this.hoverIndex - 1;
                if (this.hoverIndex >= minSlot) break;
                this.hoverIndex = maxSlot;
                break;
            }
            // 22 and 32 step right, wrapping the other way; the first press starts at minSlot.
            case 22: 
            case 32: {
                if (this.hoverIndex == -1) {
                    this.hoverIndex = minSlot;
                    break;
                }
                this.hoverIndex = this.hoverIndex + 1;
                if (this.hoverIndex <= maxSlot) break;
                this.hoverIndex = minSlot;
                break;
            }
            // 20 and 47 drop the preview and the focus index, then confirm like the keys below.
            case 20: 
            case 47: {
                if (this.hoverSprite != null) {
                    this.hoverSprite.destroy();
                    this.hoverSprite = null;
                }
                this.hoverIndex = -1;
            }
            // fall through
            case 19: 
            case 23: 
            case 51: 
            case 62: 
            case 66: {
                // Confirms the raised tile if there is one; the key counts as handled either way.
                if (focused != null) {
                    focused.selected = true;
                    this.selectSprite(focused.sprite, focused.count);
                }
                return true;
            }
            default: {
                return false;
            }
        }
        // Only the step keys get here. Finds the hand tile at hoverIndex; a slot value with no
        // hand tile ends in false.
        Iterator<String> keyIterator = this.slots.keySet().iterator();
        while (keyIterator.hasNext()) {
            FlowerGame.CardSlot entry = this.slots.get(keyIterator.next());
            if (entry == null || entry.type != 0 || entry.value != this.hoverIndex) continue;
            if ((!allSelected && this.selectedValues[0] == entry.count) || this.selectedValues[1] == entry.count) {
                // this card may not be discarded: move on in the key's direction and search again
                switch (keyCode) {
                    case 21:
                    case 29: {
                        --this.hoverIndex;
                        if (this.hoverIndex >= minSlot) break;
                        this.hoverIndex = maxSlot;
                        break;
                    }
                    case 22:
                    case 32: {
                        ++this.hoverIndex;
                        if (this.hoverIndex <= maxSlot) break;
                        this.hoverIndex = minSlot;
                        break;
                    }
                }
                // A fresh iterator searches the whole map again for the new hoverIndex.
                keyIterator = this.slots.keySet().iterator();
                continue;
            }
            // The previous raised tile slides back to y 70 while the new one rises to 90, both
            // over 200 ms.
            if (focused != null) {
                focused.done = false;
                if (focused.sprite != null) {
                    focused.sprite.addComponent(new MoveToAction(focused.sprite.getX(), 70.0F, 200));
                }
            }
            if (this.hoverSprite != null) {
                this.hoverSprite.destroy();
                this.hoverSprite = null;
            }
            if (entry.sprite == null) {
                return false;
            }
            entry.sprite.addComponent(new MoveToAction(entry.sprite.getX(), 90.0F, 200));
            entry.done = true;
            // The selector sprite keyed 9004 is moved onto the new tile and shown.
            TexturedSprite selector = (TexturedSprite) board.findChildByKey(9004L);
            if (selector != null) {
                selector.setPosition(entry.sprite.getPosition());
                selector.setVisible(true);
            }
            TexturedSprite hover = new TexturedSprite(entry.sprite.getBitmap());
            hover.setScale(1.5F, 1.5F);
            // The preview sits 140 past the tile's current y, at 1.5x and depth 255.
            hover.setPosition(entry.sprite.getX(), entry.sprite.getY() + 140.0F);
            hover.setAnchor(0.5F, 0.5F);
            hover.setOwnsBitmap(false);
            hover.setKey(500);
            board.addChild(hover, 255);
            this.hoverSprite = hover;
            this.hoverIndex = entry.value;
            return true;
        }
        return false;
    }

    /**
     * Removes the first hand copy of tIndex, shifts later tiles left and zeroes the freed place.
     * Example: hand 5,7,9 at positions 1 to 3; removing 7 gives 5,9,0 and cardEnd 2. A missing
     * code is logged and nothing changes.
     */
    public void removeTile(int tIndex, boolean warn) {
        int idx;
        // With warn, a hand count before removal that is not 2 mod 3 is logged; 17 tiles, a
        // difference of 16, pass.
        if (warn && (this.cardEnd - this.cardStart) % 3 != 1) {
            AppUtil.logDebug(String.format(Locale.US, "Error Put Card:%d [%d-%d]", tIndex, this.cardEnd, this.cardStart));
        }
        for (idx = this.cardStart; idx <= this.cardEnd; ++idx) {
            if (this.cards[idx] != tIndex) continue;
            break;
        }
        if (idx > this.cardEnd) {
            AppUtil.logDebug(String.format(Locale.US, "Error Put Card(no found):%d", tIndex));
            this.logState();
            return;
        }
        while (idx < this.cardEnd) {
            this.cards[idx] = this.cards[idx + 1];
            ++idx;
        }
        this.cards[idx] = 0;
        --this.cardEnd;
        // pendingCard is reset on any successful removal.
        this.pendingCard = 0;
        // Codes below 61 lift the barred codes; higher codes keep them.
        if (tIndex < 61) {
            this.clearSelection();
        }
    }

    /**
     * Replaces the rightmost hand copy of fromTile with toTile without re-sorting; does nothing if
     * fromTile is absent.
     */
    public void replaceFlower(int fromTile, int toTile) {
        for (int idx = this.cardEnd; idx >= this.cardStart; --idx) {
            if (this.cards[idx] != fromTile) continue;
            this.cards[idx] = toTile;
            return;
        }
    }

    /**
     * Appends gID to the hand and stores it as pendingCard. With warn, a count before adding that
     * is not 1 mod 3 is logged; 16 tiles pass. The tile is refused, with a log line, when cardEnd
     * is above 22 or SeatUtil.isValidCode rejects the code.
     */
    public void addTile(int gID, boolean warn) {
        if (warn && (this.cardEnd - this.cardStart) % 3 != 0) {
            AppUtil.logDebug(String.format(Locale.US, "Error Get Card:%d [%d-%d]", gID, this.cardEnd, this.cardStart));
        }
        if (this.cardEnd > 22 || !SeatUtil.isValidCode(gID)) {
            AppUtil.logDebug(String.format(Locale.US, "Error: Bottom GetCard Error!! > %d:%d", gID, this.cardEnd));
        } else {
            this.pendingCard = gID;
            this.cards[this.cardEnd + 1] = gID;
            ++this.cardEnd;
        }
    }

    /**
     * After the base handling, spawns the flower tile using discardPositions.
     */
    @Override
    public void addFlower(int tIndex) {
        super.addFlower(tIndex);
        super.spawnCard((byte)0, tIndex, 1980, 140, this.discardPositions);
    }

    /**
     * Empty override, so this table does nothing here.
     */
    @Override
    public void onDraw() {
    }

    /**
     * Empty override, so this table does nothing here.
     */
    @Override
    public void onDiscard() {
    }

}
