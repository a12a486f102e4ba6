/*
 * Keeps the on-screen wall of 144 tiles (4 sides, 2 layers, 18 stacks) in step with the game. init
 * creates one sprite per slot and setDice places the break. Tiles then leave from two ends:
 * takeFromFront walks the wall one way and takeFromBack the other. Both clear tileState, destroy
 * the sprite and call updateHighlight, which tints the 17 slots nearest the tail. setShown starts
 * a Handler loop whose dealTask calls dealStep every tickDelay, moving front tiles into the seat
 * hands from gameScene until one last tile goes to the active seat. release stops the loop and
 * clears scene, so methods that check scene return early.
 */
package game;

import android.graphics.ColorMatrix;
import android.graphics.Point;
import android.os.Handler;

import animation.AlphaAction;
import animation.DelayAction;
import animation.ParallelAction;
import animation.ScaleAction;
import animation.SequenceAction;
import app.gfx.GameHost;
import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;

import java.util.ArrayList;
import java.util.Locale;

public class BoardController {
    // Screen positions of every wall tile, indexed by side, layer and stack.
    public final Point[][][] tilePositions = {{{new Point(207, 180), new Point(239, 180), new Point(271, 180),
            new Point(303, 180), new Point(335, 180), new Point(367, 180), new Point(400, 180), new Point(433, 180),
            new Point(466, 180), new Point(499, 180), new Point(531, 180), new Point(563, 180), new Point(595, 180),
            new Point(627, 180), new Point(659, 180), new Point(689, 180), new Point(721, 180), new Point(752, 180)},
            {new Point(207, 195), new Point(239, 195), new Point(271, 195), new Point(303, 195), new Point(335, 195),
            new Point(367, 195), new Point(400, 195), new Point(433, 195), new Point(466, 195), new Point(499, 195),
            new Point(531, 195), new Point(563, 195), new Point(595, 195), new Point(627, 195), new Point(659, 195),
            new Point(689, 195), new Point(721, 195), new Point(752, 195)}},
            {{new Point(710, 400), new Point(716, 389), new Point(720, 379), new Point(724, 368), new Point(729, 356),
            new Point(734, 344), new Point(739, 332), new Point(745, 318), new Point(752, 305), new Point(758, 291),
            new Point(765, 276), new Point(771, 260), new Point(779, 242), new Point(786, 224), new Point(793, 207),
            new Point(802, 187), new Point(811, 168), new Point(820, 147)},
            {new Point(713, 413), new Point(719, 402), new Point(723, 392), new Point(728, 380), new Point(732, 369),
            new Point(737, 358), new Point(742, 346), new Point(748, 334), new Point(753, 320), new Point(759, 307),
            new Point(765, 292), new Point(773, 276), new Point(780, 260), new Point(788, 243), new Point(795, 226),
            new Point(804, 206), new Point(813, 187), new Point(822, 167)}},
            {{new Point(278, 381), new Point(302, 381), new Point(326, 381), new Point(349, 381), new Point(373, 381),
            new Point(398, 381), new Point(421, 381), new Point(445, 381), new Point(469, 381), new Point(494, 381),
            new Point(518, 381), new Point(542, 381), new Point(565, 381), new Point(590, 381), new Point(614, 381),
            new Point(637, 381), new Point(661, 381), new Point(684, 381)},
            {new Point(278, 393), new Point(302, 393), new Point(326, 393), new Point(349, 393), new Point(373, 393),
            new Point(398, 393), new Point(421, 393), new Point(445, 393), new Point(469, 393), new Point(494, 393),
            new Point(518, 393), new Point(542, 393), new Point(565, 393), new Point(590, 393), new Point(614, 393),
            new Point(637, 393), new Point(661, 393), new Point(684, 393)}},
            {{new Point(250, 400), new Point(244, 389), new Point(240, 379), new Point(236, 368), new Point(231, 356),
            new Point(226, 344), new Point(221, 332), new Point(215, 318), new Point(208, 305), new Point(203, 291),
            new Point(195, 276), new Point(189, 260), new Point(181, 242), new Point(174, 224), new Point(167, 207),
            new Point(158, 187), new Point(149, 168), new Point(140, 147)},
            {new Point(247, 413), new Point(241, 402), new Point(237, 392), new Point(232, 380), new Point(228, 369),
            new Point(223, 358), new Point(218, 346), new Point(212, 334), new Point(207, 320), new Point(201, 307),
            new Point(195, 292), new Point(187, 276), new Point(180, 260), new Point(172, 243), new Point(165, 226),
            new Point(156, 206), new Point(147, 187), new Point(138, 167)}}};
    /**
     * Milliseconds between deal ticks. A full deal of 16 batch ticks plus one final tick therefore
     * spans about 850 ms.
     */
    public final int tickDelay;
    public TexturedSprite[][][] tiles;
    /**
     * 1 while a tile stands in the slot (set by init), 0 once it is taken or reset runs.
     */
    public int[][][] tileState;
    /**
     * Rebuilt in full by updateHighlight as a copy of tileState with 2 written into the 17 slots
     * nearest the tail.
     */
    public int[][][] highlightState;
    /**
     * Slot of the next front draw. Stacks are 1-based (1 to 18) and indexed with stack - 1, so
     * setDice must set this before any take; init and the constructor leave it 0.
     */
    public int frontSide;
    public int frontStack;
    public int tailSide;
    public int tailStack;
    /**
     * Tiles drawn from the front so far; its parity picks the layer of the next front slot.
     */
    public int frontCount;
    /**
     * Index of the last remaining tile. setDice sets it to 143 for a full wall, each back take
     * lowers it by one, and takes are refused once frontCount would pass it.
     */
    public int tailCount;
    public int dealBatch;
    public boolean dealing;
    /**
     * Seat whose hand gets the next batch; setDice sets it to the first seat with status 0.
     */
    public byte dealSeat;
    public Runnable dealTask;
    public BaseScene scene;
    public SoundManager2 gameScene;
    public Handler handler;
    /**
     * Sprite and state changes are made holding this GameHost lock, so they do not interleave with
     * other code synchronizing on the same object.
     */
    public final Object lock;

    public BoardController(BaseScene scene, SoundManager2 gameScene, Handler handler) {
        this.tickDelay = 50;
        this.tiles = new TexturedSprite[4][2][18];
        this.tileState = new int[4][2][18];
        this.highlightState = new int[4][2][18];
        this.frontSide = 0;
        this.frontStack = 0;
        this.tailSide = 0;
        this.tailStack = 0;
        this.frontCount = 0;
        this.tailCount = 0;
        this.dealBatch = 0;
        this.dealing = false;
        this.dealSeat = 0;
        // Runs dealStep under the lock and then reposts itself while dealing is true. dealStep
        // clears dealing after the final tile, which ends the chain. The nested lock taken in
        // takeFromFront is fine because Java monitors are reentrant.
        this.dealTask = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    dealStep();
                }
                if (dealing) {
                    BoardController.this.handler.postDelayed(this, tickDelay);
                }
            }
        };
        this.scene = scene;
        this.gameScene = gameScene;
        this.handler = handler;
        this.lock = GameHost.getLock();
    }

    /**
     * Destroys every sprite and zeroes both state arrays. Counters and pointers are left as they
     * are.
     */
    public void reset() {
        if (this.scene == null) {
            return;
        }
        synchronized (this.lock) {
            for (int side = 0; side < 4; side++) {
                for (int layer = 0; layer < 2; layer++) {
                    for (int stack = 0; stack < 18; stack++) {
                        TexturedSprite texturedSprite = this.tiles[side][layer][stack];
                        if (texturedSprite != null) {
                            texturedSprite.destroy();
                            this.tiles[side][layer][stack] = null;
                        }
                        this.tileState[side][layer][stack] = 0;
                        this.highlightState[side][layer][stack] = 0;
                    }
                }
            }
        }
    }

    /**
     * Removes one tile from the tail end of the wall.
     */
    public void takeFromBack() {
        if (this.scene == null) {
            return;
        }
        // A back take is allowed only while front and tail have not crossed. The decrement comes
        // first, so the new count's parity picks the layer: from 143, the first take leaves 142
        // and clears layer 1, and the second leaves 141 and clears layer 0 of the same stack.
        if (this.frontCount <= this.tailCount && this.tailStack >= 1) {
            synchronized (this.lock) {
                if (--this.tailCount % 2 == 1) {
                    this.tileState[this.tailSide][0][this.tailStack - 1] = 0;
                    TexturedSprite[] layerTiles = this.tiles[this.tailSide][0];
                    if (layerTiles[this.tailStack - 1] != null) {
                        layerTiles[this.tailStack - 1].destroy();
                        this.tiles[this.tailSide][0][this.tailStack - 1] = null;
                    }
                } else {
                    this.tileState[this.tailSide][1][this.tailStack - 1] = 0;
                    TexturedSprite[] layerTiles = this.tiles[this.tailSide][1];
                    if (layerTiles[this.tailStack - 1] != null) {
                        layerTiles[this.tailStack - 1].destroy();
                        this.tiles[this.tailSide][1][this.tailStack - 1] = null;
                    }
                }
            }
            // A whole stack is gone: move to the next stack, wrapping around the corners.
            if (this.tailCount % 2 != 0) {
                int side = this.tailSide;
                // Sides 1 and 2 walk toward stack 1; side 1 continues at side 2 stack 18, and side
                // 2 at side 3 stack 1.
                if (side == 1 || side == 2) {
                    if (--this.tailStack < 1) {
                        if (side == 1) {
                            this.tailSide = 2;
                            this.tailStack = 18;
                        } else {
                            this.tailSide = 3;
                            this.tailStack = 1;
                        }
                    }
                } else if (side == 0 || side == 3) {
                    if (++this.tailStack > 18) {
                        if (side == 0) {
                            this.tailSide = 1;
                            this.tailStack = 18;
                        } else {
                            this.tailSide = 0;
                            this.tailStack = 1;
                        }
                    }
                }
            }
            updateHighlight();
        }
    }

    /**
     * Removes tiles from the front of the wall; a negative count takes all remaining tiles.
     */
    public void takeFromFront(byte count) {
        if (this.scene == null) {
            return;
        }
        // A negative count asks for everything between front and tail: frontCount 60 and tailCount
        // 80 give 20.
        if (count < 0) {
            count = (byte) (this.tailCount - this.frontCount);
        }
        // The check is all-or-nothing, so a request that would carry the front past the tail draws
        // no tiles at all.
        int drawn = this.frontCount;
        int tail = this.tailCount;
        if (drawn > tail) {
            return;
        }
        if (drawn + count > tail) {
            return;
        }
        synchronized (this.lock) {
            for (int i = 0; i < count; i++) {
                // The count rises first and its parity picks the layer. Count 1 clears layer 1,
                // and count 2 clears layer 0 of the same stack and then moves the front to the
                // next stack.
                int next = this.frontCount + 1;
                this.frontCount = next;
                this.tileState[this.frontSide][next % 2][this.frontStack - 1] = 0;
                TexturedSprite[][] sideTiles = this.tiles[this.frontSide];
                if (sideTiles[next % 2][this.frontStack - 1] != null) {
                    sideTiles[next % 2][this.frontStack - 1].destroy();
                    this.tiles[this.frontSide][this.frontCount % 2][this.frontStack - 1] = null;
                }
                if (this.frontCount % 2 == 0) {
                    int side = this.frontSide;
                    // Sides 1 and 2 walk toward stack 18; side 1 continues at side 0 stack 18, and
                    // side 2 at side 1 stack 1.
                    if (side == 1 || side == 2) {
                        if (++this.frontStack > 18) {
                            if (side == 1) {
                                this.frontSide = 0;
                                this.frontStack = 18;
                            } else {
                                this.frontSide = 1;
                                this.frontStack = 1;
                            }
                        }
                    } else if (side == 0 || side == 3) {
                        if (--this.frontStack < 1) {
                            if (side == 0) {
                                this.frontSide = 3;
                                this.frontStack = 18;
                            } else {
                                this.frontSide = 2;
                                this.frontStack = 1;
                            }
                        }
                    }
                }
            }
        }
        updateHighlight();
    }

    /**
     * Places the break in the wall from the dice total.
     */
    public void setDice(byte die1, byte die2, byte die3) {
        int total = die1 + die2 + die3;
        int seat;
        // Find the first seat whose status is zero.
        for (seat = 0; seat < 4 && this.gameScene.getSeatStatus((byte) seat) != 0; seat++) {
        }
        // If no seat has status 0 the loop ends at 4. dealSeat keeps 4, while the break is placed
        // as for seat 0.
        this.dealSeat = (byte) seat;
        int startSide = 3;
        if (seat > 3) {
            seat = 0;
        }
        int startStack = 18;
        // On sides 1 and 2 the tail sits at stack total and the front at total + 1. For example,
        // seat 1 with total 10 gives tail 10 and front 11. A total of 18 wraps the front as
        // takeFromFront would, to side 0 stack 18 or side 1 stack 1.
        if (seat == 1 || seat == 2) {
            this.tailSide = seat;
            this.tailStack = total;
            if (total + 1 == 19) {
                if (seat == 1) {
                    startSide = 0;
                } else {
                    startSide = 1;
                    startStack = 1;
                }
            } else {
                startStack = total + 1;
                startSide = seat;
            }
        } else if (seat == 0 || seat == 3) {
            int remaining = 18 - total;
            this.tailSide = seat;
            this.tailStack = 19 - total;
            if (remaining != 0) {
                startSide = seat;
                startStack = remaining;
            } else if (seat != 0) {
                startSide = 2;
                startStack = 1;
            }
        } else {
            startSide = seat;
            startStack = 0;
        }
        this.frontCount = 0;
        this.tailCount = 143;
        this.frontSide = startSide;
        this.frontStack = startStack;
    }

    public boolean isAnimating() {
        return this.dealing;
    }

    /**
     * Builds one sprite per slot, named from side, layer and zero-padded stack (side 2, layer 1,
     * stack 5 gives w2105.png), placed at tilePositions and layered by zOrderFor. Counts and
     * pointers return to 0, so setDice must run before any take.
     */
    public void init(boolean animate) {
        if (this.scene == null) {
            return;
        }
        this.frontSide = 0;
        this.frontStack = 0;
        this.tailSide = 0;
        this.tailStack = 0;
        this.frontCount = 0;
        this.tailCount = 0;
        this.dealing = false;
        synchronized (this.lock) {
            int delayIndex = 0;
            for (int side = 0; side < 4; side++) {
                for (int layer = 0; layer < 2; layer++) {
                    for (int stack = 0; stack < 18; stack++) {
                        String name = String.format(Locale.US, "w%d%d%02d.png", Integer.valueOf(side),
                                Integer.valueOf(layer), Integer.valueOf(stack));
                        this.tiles[side][layer][stack] = new TexturedSprite(AppHelper.adSlotB.getBitmap(name));
                        this.tiles[side][layer][stack].setPosition(this.tilePositions[side][layer][stack]);
                        this.tiles[side][layer][stack].setAnchor(0.5F, 0.5F);
                        this.tiles[side][layer][stack].setInteractive(false);
                        this.tiles[side][layer][stack].setColorFilterEnabled(true);
                        this.scene.addChild(this.tiles[side][layer][stack], zOrderFor(side, layer, stack));
                        this.tileState[side][layer][stack] = 1;
                        this.highlightState[side][layer][stack] = 0;
                        // An animated tile starts invisible at scale 1.5, then grows to 1.0 while
                        // fading in over 500. Its delay grows by 10 per tile in creation order,
                        // from 100 for the first to 1530 for the 144th.
                        if (animate) {
                            this.tiles[side][layer][stack].applyAlpha(0, false);
                            this.tiles[side][layer][stack].setScale(1.5F, 1.5F);
                            ArrayList arrayList = new ArrayList<>();
                            arrayList.add(new ScaleAction(1.0F, 1.0F, 500));
                            arrayList.add(new AlphaAction(255, 500, false));
                            ParallelAction parallelAction = new ParallelAction(arrayList);
                            ArrayList arrayList2 = new ArrayList<>();
                            arrayList2.add(new DelayAction(delayIndex * 10 + 100));
                            arrayList2.add(parallelAction);
                            this.tiles[side][layer][stack].addComponent(new SequenceAction(arrayList2));
                            delayIndex++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Front draws raise frontCount to drawn, then back takes run until tailCount is at most tail.
     * For example, from 53 and 143, setRange(60, 140) draws 7 and takes 3. Targets below the
     * current counts are ignored, because tiles are never put back.
     */
    public void setRange(int drawn, int tail) {
        int current = this.frontCount;
        if (drawn > current) {
            takeFromFront((byte) (drawn - current));
        }
        while (this.tailCount > tail) {
            int before = this.tailCount;
            takeFromBack();
            // An unchanged count means the take was refused (scene gone or ends crossed), so the
            // loop stops instead of spinning.
            if (this.tailCount == before) {
                break;
            }
        }
    }

    /**
     * The animate flag is not read. A call made while a deal is already running is ignored.
     */
    public void setShown(boolean animate) {
        if (this.scene != null && !this.dealing) {
            this.dealBatch = 4;
            this.dealing = true;
            this.handler.postDelayed(this.dealTask, this.tickDelay);
        }
    }

    /**
     * reset needs scene still set to destroy the sprites. Clearing dealing keeps a running tick
     * from reposting, and removeCallbacks drops the queued one.
     */
    public void release() {
        reset();
        this.scene = null;
        this.dealing = false;
        this.handler.removeCallbacks(this.dealTask);
    }

    public final void dealStep() {
        if (this.scene != null && this.dealing) {
            // Below 64 drawn, each tick draws a batch of dealBatch. With batch 4 and a start at 0,
            // frontCount stays a multiple of 4, so every batch tick hands dealBatch * 2 tiles to
            // the current seat.
            if (this.frontCount < 64) {
                takeFromFront((byte) this.dealBatch);
                if (this.frontCount % 4 == 0) {
                    byte seat = this.dealSeat;
                    // Seats map to hands as 0 mine, 1 right, 2 opposite, 3 left; a null hand is
                    // skipped.
                    if (seat == 0) {
                        CardTable hand = this.gameScene.myHand();
                        if (hand != null) {
                            hand.addTiles((byte) (this.dealBatch * 2));
                            hand.refresh(0, false);
                        }
                    } else if (seat == 1) {
                        PlayerHand hand = this.gameScene.rightHand();
                        if (hand != null) {
                            hand.addTiles((byte) (this.dealBatch * 2));
                            hand.refresh(0, false);
                        }
                    } else if (seat == 2) {
                        PlayerHandLayout hand = this.gameScene.oppositeHand();
                        if (hand != null) {
                            hand.addTiles((byte) (this.dealBatch * 2));
                            hand.refresh(0, false);
                        }
                    } else if (seat == 3) {
                        HandBoard hand = this.gameScene.leftHand();
                        if (hand != null) {
                            hand.addTiles((byte) (this.dealBatch * 2));
                            hand.refresh(0, false);
                        }
                    }
                    this.dealSeat = (byte) ((this.dealSeat + 1) % (this.dealBatch * 2));
                }
                return;
            }
            // Past 64, one tile goes to the active seat, and clearing dealing ends the dealTask
            // chain.
            takeFromFront((byte) 1);
            byte activeSeat = this.gameScene.getActiveSeat();
            if (activeSeat == 0) {
                CardTable hand = this.gameScene.myHand();
                if (hand != null) {
                    hand.addTiles((byte) 1);
                    hand.refresh(0, false);
                }
            } else if (activeSeat == 1) {
                PlayerHand hand = this.gameScene.rightHand();
                if (hand != null) {
                    hand.addTiles((byte) 1);
                    hand.refresh(0, false);
                }
            } else if (activeSeat == 2) {
                PlayerHandLayout hand = this.gameScene.oppositeHand();
                if (hand != null) {
                    hand.addTiles((byte) 1);
                    hand.refresh(0, false);
                }
            } else if (activeSeat == 3) {
                HandBoard hand = this.gameScene.leftHand();
                if (hand != null) {
                    hand.addTiles((byte) 1);
                    hand.refresh(0, false);
                }
            }
            this.dealing = false;
        }
    }

    /**
     * Tints the 17 tiles at the tail end of the wall.
     */
    public final void updateHighlight() {
        if (this.scene == null) {
            return;
        }
        // Marks 17 slots starting at the tail, in the order back takes would remove them. For
        // example, from count 143 at stack s the order is layer 1 and layer 0 of s, then the next
        // stack, using takeFromBack's wrap rules.
        int count = this.tailCount;
        int side = this.tailSide;
        int stack = this.tailStack;
        for (int s = 0; s < 4; s++) {
            for (int layer = 0; layer < 2; layer++) {
                for (int st = 0; st < 18; st++) {
                    this.highlightState[s][layer][st] = this.tileState[s][layer][st];
                }
            }
        }
        // The layer follows the parity of the count, and the stack moves on after each layer-0
        // position.
        int layer = count % 2;
        this.highlightState[side][layer][stack - 1] = 2;
        if (this.tiles[side][layer][stack - 1] != null) {
            ColorMatrix matrix = new ColorMatrix();
            // setScale multiplies red and blue by 0.71 and green by 0.65 and leaves alpha as is,
            // darkening the tile.
            matrix.setScale(0.71F, 0.65F, 0.71F, 1.0F);
            this.tiles[side][layer][stack - 1].setColorMatrix(matrix);
        }
        for (int i = 0; i < 16; i++) {
            if (layer == 0) {
                if (side == 1 || side == 2) {
                    if (--stack < 1) {
                        if (side == 1) {
                            side = 2;
                            stack = 18;
                        } else {
                            side = 3;
                            stack = 1;
                        }
                    }
                } else if (side == 0 || side == 3) {
                    if (++stack > 18) {
                        if (side == 0) {
                            side = 1;
                            stack = 18;
                        } else {
                            side = 0;
                            stack = 1;
                        }
                    }
                }
            }
            count--;
            layer = count % 2;
            this.highlightState[side][layer][stack - 1] = 2;
            if (this.tiles[side][layer][stack - 1] != null) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setScale(0.71F, 0.65F, 0.71F, 1.0F);
                this.tiles[side][layer][stack - 1].setColorMatrix(matrix);
            }
        }
    }

    /**
     * Layer 1 always sits 18 above layer 0 at the same stack. On sides 1 and 3, layer 0 rises from
     * 10 to 27 with the 0-based stack. On sides 0 and 2 it peaks mid-side, where stacks 8 and 9
     * both get 18 and both ends get 10. Any other side gets 0.
     */
    public final int zOrderFor(int side, int layer, int stack) {
        if (side == 1 || side == 3) {
            return layer * 18 + 10 + stack;
        }
        if (side == 0 || side == 2) {
            if (stack < 9) {
                return layer * 18 + 10 + stack;
            }
            return layer * 18 + 10 + (17 - stack);
        }
        return 0;
    }
}
