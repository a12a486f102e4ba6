/*
 * Draws and animates per-seat overlay sprites on a table scene: turn arrows, two-frame computer
 * indicators, listen tags, action tags, say bubbles, discard card frames and a no-signal badge.
 * The constructor opens three bitmap packages and then calls createSprites, which adds the
 * long-lived sprites hidden and starts two self-reposting Handler tickers. Both tickers take the
 * shared GameHost lock before advancing the arrow and computer frames. Seats are indices 0 to 3
 * into parallel anchor arrays, and a stored seat above 3 (initially 99) means no seat. The public
 * setters compare against stored state and rebuild sprites only when it changes.
 */
package game;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;

import com.ralvenex.itw.itwmj16.R;

import animation.AlphaAction;
import animation.CallbackAction;
import animation.Callback;
import animation.CircleAction;
import animation.DelayAction;
import animation.MoveToAction;
import animation.ParallelAction;
import animation.RepeatAction;
import animation.ScaleAction;
import animation.SequenceAction;

import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.gfx.GameHost;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.lobby.BaseScene;

import java.util.ArrayList;
import java.util.Locale;

public class TableOverlay {
    /**
     * Maps an arrow group's state (0 to 4) to the one sprite of three that is visible, so the
     * arrow steps 0,1,2,1,0 and back.
     */
    private static final int[] ARROW_FRAME_ORDER = {0, 1, 2, 1, 0};
    /**
     * All anchor arrays below are indexed by seat 0 to 3; these are the centres of each seat's
     * three arrow sprites.
     */
    public final Point[] arrowAnchors = new Point[]{new Point(480, 155), new Point(773, 373), new Point(480, 466), new Point(187, 373)};
    /**
     * Starting point of a seat's discard frame when showDiscard receives a leftFrac of (0,0).
     */
    public final Point[] discardAnchors = new Point[]{new Point(480, 91), new Point(783, 433), new Point(480, 500), new Point(178, 433)};
    /**
     * Point each seat's discard frame slides to over 200 ms in showDiscard.
     */
    public final Point[] hcsAnchors = new Point[]{new Point(480, 270), new Point(685, 373), new Point(480, 373), new Point(272, 373)};
    /**
     * Centre of each seat's pair of computer-indicator sprites.
     */
    public final Point[] computerAnchors = new Point[]{new Point(550, 142), new Point(935, 301), new Point(618, 497), new Point(22, 301)};
    /**
     * Shared by the flower tag and by the action frames in showAction; the frame shake swings 8 px
     * either side of the x value here.
     */
    public final Point[] flowerTagAnchors = new Point[]{new Point(281, 208), new Point(773, 467), new Point(609, 467), new Point(188, 467)};
    /**
     * Position of the card sprite inside its discard frame, in the frame's own coordinates rather
     * than scene coordinates.
     */
    public final Point hcsOrigin = new Point(60, 71);
    public final Point noSignalPosition = new Point(160, 220);
    public final Point[] listenAnchors = new Point[]{new Point(820, 142), new Point(928, 237), new Point(560, 505), new Point(27, 237)};
    public final Point[] sayAnchors = new Point[]{new Point(480, 175), new Point(620, 440), new Point(480, 450), new Point(340, 380)};
    /**
     * Text position inside each seat's say bubble, relative to the bubble.
     */
    public final Point[] messageAnchors = new Point[]{new Point(165, 28), new Point(170, 14), new Point(165, 15), new Point(170, 14)};
    /**
     * Scene layer used for each seat's listen tag; seat 2 goes on layer 7, while the other seats
     * use layers in the 250s.
     */
    public final int[] listenLayers = new int[]{253, 254, 7, 256};
    /**
     * Lock obtained from GameHost and held by both tickers while they change sprite visibility.
     */
    public final Object lock;
    /**
     * Seat whose arrow group cycleArrows animates; any value above 3 means no arrow is animating.
     */
    public int arrowPhase = 99;
    public ArrowGroup[] arrowGroups = new ArrowGroup[4];
    /**
     * Seat whose discard frame is currently shown; 99 (any value above 3) means none, so the next
     * showDiscard has nothing to fade out.
     */
    public int turnSeat = 99;
    public TexturedSprite[] cardFrames = new TexturedSprite[4];
    public ComputerFrame[] computerFrames = new ComputerFrame[4];
    /**
     * Per-seat listening flags that setListening keeps in step with listenTags.
     */
    public boolean[] listening = new boolean[]{false, false, false, false};
    public TexturedSprite[] sayBubbles = new TexturedSprite[4];
    public IndexedBitmapLoader commonAssets;
    public IndexedBitmapLoader tableAssets;
    public IndexedBitmapLoader cardAssets;
    public boolean noSignalShown = false;
    public TexturedSprite noSignalSprite = null;
    /**
     * Listen tag sprite per seat, or null while that seat is not listening.
     */
    public TexturedSprite[] listenTags = new TexturedSprite[]{null, null, null, null};
    public Handler handler;
    /**
     * Posted first from createSprites, this advances the active arrow group under the lock and
     * then reposts itself every 300 ms until stopAnimations removes it.
     */
    public Runnable arrowTicker = new Runnable() {
        @Override
        public void run() {
            synchronized(TableOverlay.this.lock) {
                TableOverlay.this.cycleArrows();
            }

            // Reposting happens after the lock is released, so the wait for the next tick does not
            // hold the lock.
            TableOverlay.this.handler.postDelayed(this, 300L);
        }
    };
    /**
     * Flips every active computer indicator under the lock and reposts itself every 250 ms; its
     * first run comes 500 ms after createSprites.
     */
    public Runnable cardTicker = new Runnable() {
        @Override
        public void run() {
            synchronized(TableOverlay.this.lock) {
                TableOverlay.this.flipComputerFrames();
            }

            TableOverlay.this.handler.postDelayed(this, 250L);
        }
    };
    public BaseScene scene;

    /**
     * Opens common, table and card packages, each with an empty drawable as fallback, before
     * createSprites loads bitmaps from them; the handler also drives the tickers.
     */
    public TableOverlay(BaseScene targetScene, Handler eventLoop) {
        this.scene = targetScene;
        this.handler = eventLoop;
        this.lock = GameHost.getLock();
        this.commonAssets = new IndexedBitmapLoader();
        this.commonAssets.setFallbackResourceId(R.drawable.empty);
        this.commonAssets.open2("misc.pkg");
        this.tableAssets = new IndexedBitmapLoader();
        this.tableAssets.setFallbackResourceId(R.drawable.empty);
        int tableIndex = 0;
        // Network types 0 to 2 select misc0 to misc2.pkg; anything else, for example -1 or 5,
        // falls back to misc0.pkg.
        if (AppUtil.networkType >= 0 && AppUtil.networkType <= 2) {
            tableIndex = AppUtil.networkType;
        }

        this.tableAssets.open2("misc" + tableIndex + ".pkg");
        this.cardAssets = new IndexedBitmapLoader();
        this.cardAssets.setFallbackResourceId(R.drawable.empty);
        this.cardAssets.open2("cards.pkg");
        this.createSprites();
    }

    /**
     * Builds the four arrow groups (keys 80 to 91, layer 253), four say bubbles (keys 4 to 7,
     * layer 255), four card frames (keys 50 to 53, layer 253) and the no-signal badge (key 92,
     * layer 602), all hidden, then starts both tickers.
     */
    public final void createSprites() {
        this.arrowGroups[0] = new ArrowGroup();
        this.arrowGroups[1] = new ArrowGroup();
        this.arrowGroups[2] = new ArrowGroup();
        this.arrowGroups[3] = new ArrowGroup();
        this.computerFrames[0] = new ComputerFrame();
        this.computerFrames[1] = new ComputerFrame();
        this.computerFrames[2] = new ComputerFrame();
        this.computerFrames[3] = new ComputerFrame();
        TableOverlay.ArrowGroup selfGroup = this.arrowGroups[0];
        // Reset to no seat so cycleArrows does nothing until setArrowPhase picks one.
        this.arrowPhase = 99;
        selfGroup.state = 0;

        int r;
        for(r = 0; r < 3; ++r) {
            this.arrowGroups[0].sprites[r] = new TexturedSprite(this.commonAssets.loadBitmap(String.format(Locale.US, "arrowself%d.png", r + 1)));
            this.arrowGroups[0].sprites[r].setVisible(false);
            this.arrowGroups[0].sprites[r].setAnchor(0.5F, 0.5F);
            this.arrowGroups[0].sprites[r].setPosition(arrowAnchors[0]);
            // Each group takes three consecutive keys from r + base: seat 0 gets 80 to 82, seat 1
            // 83 to 85, seat 2 86 to 88 and seat 3 89 to 91.
            this.arrowGroups[0].sprites[r].setKey((long)(r + 80));
            this.arrowGroups[0].sprites[r].setOwnsBitmap(true);
            this.scene.addChild(this.arrowGroups[0].sprites[r], 253);
        }

        this.arrowGroups[1].state = 0;

        for(r = 0; r < 3; ++r) {
            this.arrowGroups[1].sprites[r] = new TexturedSprite(this.commonAssets.loadBitmap(String.format(Locale.US, "arrowside%d.png", r + 1)));
            this.arrowGroups[1].sprites[r].setVisible(false);
            this.arrowGroups[1].sprites[r].setAnchor(0.5F, 0.5F);
            this.arrowGroups[1].sprites[r].setPosition(arrowAnchors[1]);
            this.arrowGroups[1].sprites[r].setKey((long)(r + 83));
            this.arrowGroups[1].sprites[r].setOwnsBitmap(true);
            this.scene.addChild(this.arrowGroups[1].sprites[r], 253);
        }

        this.arrowGroups[2].state = 0;

        for(r = 0; r < 3; ++r) {
            this.arrowGroups[2].sprites[r] = new TexturedSprite(this.commonAssets.loadBitmap(String.format(Locale.US, "arrowup%d.png", r + 1)));
            this.arrowGroups[2].sprites[r].setVisible(false);
            this.arrowGroups[2].sprites[r].setAnchor(0.5F, 0.5F);
            this.arrowGroups[2].sprites[r].setPosition(arrowAnchors[2]);
            this.arrowGroups[2].sprites[r].setKey((long)(r + 86));
            this.arrowGroups[2].sprites[r].setOwnsBitmap(true);
            this.scene.addChild(this.arrowGroups[2].sprites[r], 253);
        }

        this.arrowGroups[3].state = 0;

        for(r = 0; r < 3; ++r) {
            // Seat 3 reuses the same arrowside images that seat 1 loads.
            this.arrowGroups[3].sprites[r] = new TexturedSprite(this.commonAssets.loadBitmap(String.format(Locale.US, "arrowside%d.png", r + 1)));
            this.arrowGroups[3].sprites[r].setVisible(false);
            this.arrowGroups[3].sprites[r].setAnchor(0.5F, 0.5F);
            this.arrowGroups[3].sprites[r].setPosition(arrowAnchors[3]);
            this.arrowGroups[3].sprites[r].setKey((long)(r + 89));
            this.arrowGroups[3].sprites[r].setOwnsBitmap(true);
            // mirrored side arrow
            this.arrowGroups[3].sprites[r].setScale(-1.0F, 1.0F);
            this.scene.addChild(this.arrowGroups[3].sprites[r], 253);
        }

        // First arrow tick comes 300 ms after the sprites exist; later ticks are scheduled by the
        // runnable itself.
        this.handler.postDelayed(this.arrowTicker, 300L);
        // No discard frame is shown yet, so the first showDiscard skips the fade-out step.
        this.turnSeat = 99;

        // One say bubble and one discard card frame per seat; the frames get their position later,
        // in showDiscard.
        for(r = 0; r < 4; ++r) {
            String sayPath = String.format(Locale.US, "say%d.png", r);
            this.sayBubbles[r] = new TexturedSprite(this.commonAssets.loadBitmap(sayPath));
            this.sayBubbles[r].setVisible(false);
            this.sayBubbles[r].setScale(1.5F, 1.5F);
            this.sayBubbles[r].setAnchor(0.5F, 0.5F);
            this.sayBubbles[r].setPosition(sayAnchors[r]);
            this.sayBubbles[r].setKey((long)(4 + r));
            this.sayBubbles[r].setOwnsBitmap(true);
            this.scene.addChild(this.sayBubbles[r], 255);
            // Each frame makes its own loadBitmap call for the same image and owns that bitmap.
            this.cardFrames[r] = new TexturedSprite(this.commonAssets.loadBitmap("putcardframe.png"));
            this.cardFrames[r].setVisible(false);
            this.cardFrames[r].setAnchor(0.5F, 0.5F);
            this.cardFrames[r].setKey((long)(50 + r));
            this.cardFrames[r].setOwnsBitmap(true);
            this.scene.addChild(this.cardFrames[r], 253);
        }

        // Loaded from the network-dependent table package, so the badge image follows the package
        // chosen in the constructor.
        this.noSignalSprite = new TexturedSprite(this.tableAssets.loadBitmap("nosignal.png"));
        this.noSignalSprite.setPosition(noSignalPosition);
        this.noSignalSprite.setVisible(false);
        // Starts fully transparent; setNoSignal fades it in when it is first shown.
        this.noSignalSprite.applyAlpha(0, false);
        this.noSignalSprite.setOwnsBitmap(true);
        this.noSignalSprite.setKey(92L);
        this.noSignalSprite.setAnchor(0.5F, 0.5F);
        this.scene.addChild(this.noSignalSprite, 602);
        this.handler.postDelayed(this.cardTicker, 500L);
    }

    /**
     * Only ids above 3 are rejected; ids 0 to 3 report whether setComputerActive has switched the
     * seat on.
     */
    public boolean isComputerFramed(int playerId) {
        return playerId > 3 ? false : this.computerFrames[playerId].active;
    }

    public boolean isListening(int playerId) {
        return playerId > 3 ? false : this.listening[playerId];
    }

    /**
     * Shows a short-lived tag over a seat: code 5 gives a flower tag, and the other known codes
     * give a framed label or a full action image, each of which destroys itself when its fade-out
     * ends.
     */
    public void showAction(int showId, int actionCode) {
        if (showId > 3) {
            return;
        }
        // Nothing is built while the app is paused.
        if (MahjongGameScreen.appPaused) {
            return;
        }
        // Removes any tag still on screen for this seat, so repeated calls for one seat do not
        // stack tags.
        this.scene.removeByTag((long)(850 + showId));
        // Flower timeline: fade in over 200 ms, hold 800 ms, fade out over 600 ms, then destroy,
        // 1600 ms in all.
        if (actionCode == 5) {
            TexturedSprite action$flower = new TexturedSprite(this.tableAssets.loadBitmap("flower_tag.png"));
            action$flower.setOwnsBitmap(true);
            action$flower.setPosition(flowerTagAnchors[showId]);
            action$flower.applyAlpha(0, false);
            action$flower.setAnchor(0.5F, 0.5F);
            action$flower.setKey((long)(850 + showId));
            this.scene.addChild(action$flower, 254);
            ArrayList s = new ArrayList();
            s.add(new AlphaAction(255, 200, false));
            s.add(new DelayAction(800));
            s.add(new AlphaAction(0, 600, false));
            s.add(new CallbackAction(new Callback() {
                @Override
                public void invoke(SceneNode act) {
                    act.destroy();
                }
            }));
            action$flower.addComponent(new SequenceAction(s));
            return;
        }

        TexturedSprite actionLabel = null;
        String resName;
        // Codes 0 to 4 and 6 pick a label to draw on the shared action frame; 7 to 9 use a full
        // image chosen below; code 5 was handled above, so here it falls with unknown codes and
        // returns.
        switch(actionCode) {
            case 0:
                resName = "actiontag_eat.png";
                break;
            case 1:
                resName = "actiontag_pon.png";
                break;
            case 2:
                resName = "actiontag_win.png";
                break;
            case 3:
                resName = "actiontag_zhimo.png";
                break;
            case 4:
                resName = "actiontag_gang.png";
                break;
            case 5:
            default:
                return;
            case 6:
                resName = "actiontag_listen.png";
                break;
            case 7:
                // The empty name only gives resName a value; codes 7 to 9 load their own images
                // below and never use it.
                resName = "";
                break;
            case 8:
                resName = "";
                break;
            case 9:
                resName = "";
        }

        TexturedSprite action$frame;
        if (actionCode == 7) {
            action$frame = new TexturedSprite(this.tableAssets.loadBitmap("actiontag_lose.png"));
        } else if (actionCode == 8) {
            action$frame = new TexturedSprite(this.tableAssets.loadBitmap("actiontag_8flower.png"));
        } else if (actionCode == 9) {
            action$frame = new TexturedSprite(this.tableAssets.loadBitmap("actiontag_7get1.png"));
        } else {
            action$frame = new TexturedSprite(this.tableAssets.loadBitmap("actionframe.png"));
            actionLabel = new TexturedSprite(this.tableAssets.loadBitmap(resName));
        }

        // Centres the label in the frame's local coordinates; for example, a 200×80 frame puts it
        // at (100, 40).
        if (actionLabel != null) {
            actionLabel.setOwnsBitmap(true);
            actionLabel.setAnchor(0.5F, 0.5F);
            actionLabel.setPosition((float)action$frame.getWidth() / 2.0F, (float)action$frame.getHeight() / 2.0F);
            actionLabel.applyAlpha(0, false);
            ArrayList labelActions = new ArrayList();
            labelActions.add(new AlphaAction(255, 400, false));
            // After a 400 ms fade-in, the next two steps target the label's current position and
            // full alpha, so it stays in place and opaque while they run.
            labelActions.add(new MoveToAction(actionLabel.getPosition(), 1500));
            labelActions.add(new AlphaAction(255, 1000, false));
            actionLabel.addComponent(new SequenceAction(labelActions));
            action$frame.addChild(actionLabel);
        }

        // The frame starts 1.4× size and transparent; the intro runs the fade-in and the shrink
        // back to 1.0 side by side over 400 ms.
        action$frame.setScale(1.4F, 1.4F);
        action$frame.applyAlpha(0, false);
        action$frame.setPosition(flowerTagAnchors[showId]);
        action$frame.setOwnsBitmap(true);
        action$frame.setAnchor(0.5F, 0.5F);
        action$frame.setKey((long)(850 + showId));
        this.scene.addChild(action$frame, 254);
        ArrayList frameIntro = new ArrayList();
        frameIntro.add(new AlphaAction(255, 400, true));
        frameIntro.add(new ScaleAction(1.0F, 1.0F, 400));
        action$frame.addComponent(new ParallelAction(frameIntro));
        // The shake moves to x−8 and then x+8, 400 ms each; for seat 0 (x = 281) that is 273 then
        // 289. Two repeats take 1600 ms, followed by a 1000 ms fade-out and destroy.
        ArrayList shakeMoves = new ArrayList();
        shakeMoves.add(new MoveToAction(flowerTagAnchors[showId].x - 8, flowerTagAnchors[showId].y, 400));
        shakeMoves.add(new MoveToAction(flowerTagAnchors[showId].x + 8, flowerTagAnchors[showId].y, 400));
        ArrayList frameActions = new ArrayList();
        frameActions.add(new RepeatAction(new SequenceAction(shakeMoves), 2));
        frameActions.add(new AlphaAction(0, 1000, true));
        frameActions.add(new CallbackAction(new Callback() {
            @Override
            public void invoke(SceneNode act) {
                act.destroy();
            }
        }));
        action$frame.addComponent(new SequenceAction(frameActions));
    }

    /**
     * Switching seats fades the previous group's three sprites out over 1000 ms and then hides
     * them; the new group is made opaque, and cycleArrows decides which of its frames shows. A
     * phase above 3 only fades out the old group.
     */
    public void setArrowPhase(int phase) {
        int prev = this.arrowPhase;
        if (phase != prev) {
            this.arrowPhase = phase;
            if (prev < 4) {
                for(int ri = 0; ri < 3; ++ri) {
                    ArrayList arrows = new ArrayList();
                    arrows.add(new AlphaAction(0, 1000, false));
                    arrows.add(new CallbackAction(new Callback() {
                        @Override
                        public void invoke(SceneNode owner) {
                            // The seat index was stored as user data on the sprite before the
                            // sequence was attached, so the callback knows which group to hide.
                            byte routeHandle = ((Integer)owner.getUserData()).byteValue();
                            if (routeHandle < 4) {
                                for(int i = 0; i < 3; ++i) {
                                    TableOverlay.this.arrowGroups[routeHandle].sprites[i].setVisible(false);
                                }
                            }

                        }
                    }));
                    this.arrowGroups[prev].sprites[ri].setUserData(prev);
                    // Drops any earlier sequence on the sprite before the fade-out is attached.
                    this.arrowGroups[prev].sprites[ri].clearComponents();
                    this.arrowGroups[prev].sprites[ri].addComponent(new SequenceAction(arrows));
                }
            }

            if (this.arrowPhase <= 3) {
                for(int i = 0; i < 3; ++i) {
                    // Clears any fade-out left from an earlier switch away from this seat, so its
                    // hide callback cannot run after the seat becomes active again.
                    this.arrowGroups[this.arrowPhase].sprites[i].clearComponents();
                    this.arrowGroups[this.arrowPhase].sprites[i].applyAlpha(255, false);
                }
            }

        }
    }

    /**
     * Turning a seat on creates two overlapping sprites with the first one visible, which
     * flipComputerFrames then alternates; turning it off destroys both. Keys run 10 to 17, two per
     * seat, and the layers are 147, 256, 6 and 256 for seats 0 to 3.
     */
    public void setComputerActive(int i, boolean active) {
        if (i > 3) {
            return;
        }
        TableOverlay.ComputerFrame frame = this.computerFrames[i];
        if (frame.active == active) {
            return;
        }
        if (active) {
            TexturedSprite ds1;
            switch(i) {
                case 0:
                    ds1 = new TexturedSprite(this.commonAssets.loadBitmap("computerup1.png"));
                    ds1.setOwnsBitmap(true);
                    ds1.setPosition(computerAnchors[0]);
                    ds1.setAnchor(0.5F, 0.5F);
                    ds1.setVisible(true);
                    ds1.setKey(10L);
                    this.scene.addChild(ds1, 147);
                    this.computerFrames[0].sprites[0] = ds1;
                    ds1 = new TexturedSprite(this.commonAssets.loadBitmap("computerup2.png"));
                    ds1.setOwnsBitmap(true);
                    ds1.setPosition(computerAnchors[0]);
                    ds1.setAnchor(0.5F, 0.5F);
                    ds1.setVisible(false);
                    ds1.setKey(11L);
                    this.scene.addChild(ds1, 147);
                    this.computerFrames[0].sprites[1] = ds1;
                    this.computerFrames[0].frame = 0;
                    this.computerFrames[0].active = true;
                    break;
                case 1:
                    ds1 = new TexturedSprite(this.commonAssets.loadBitmap("computerside1.png"));
                    ds1.setOwnsBitmap(true);
                    ds1.setPosition(computerAnchors[1]);
                    ds1.setAnchor(0.5F, 0.5F);
                    ds1.setVisible(true);
                    ds1.setKey(12L);
                    this.scene.addChild(ds1, 256);
                    this.computerFrames[1].sprites[0] = ds1;
                    ds1 = new TexturedSprite(this.commonAssets.loadBitmap("computerside2.png"));
                    ds1.setOwnsBitmap(true);
                    ds1.setPosition(computerAnchors[1]);
                    ds1.setAnchor(0.5F, 0.5F);
                    ds1.setVisible(false);
                    ds1.setKey(13L);
                    this.scene.addChild(ds1, 256);
                    this.computerFrames[1].sprites[1] = ds1;
                    this.computerFrames[1].frame = 0;
                    this.computerFrames[1].active = true;
                    break;
                case 2:
                    ds1 = new TexturedSprite(this.commonAssets.loadBitmap("computerup1.png"));
                    ds1.setOwnsBitmap(true);
                    ds1.setPosition(computerAnchors[2]);
                    ds1.setAnchor(0.5F, 0.5F);
                    ds1.setVisible(true);
                    ds1.setKey(14L);
                    this.scene.addChild(ds1, 6);
                    this.computerFrames[2].sprites[0] = ds1;
                    ds1 = new TexturedSprite(this.commonAssets.loadBitmap("computerup2.png"));
                    ds1.setOwnsBitmap(true);
                    ds1.setPosition(computerAnchors[2]);
                    ds1.setAnchor(0.5F, 0.5F);
                    ds1.setVisible(false);
                    ds1.setKey(15L);
                    this.scene.addChild(ds1, 6);
                    this.computerFrames[2].sprites[1] = ds1;
                    this.computerFrames[2].frame = 0;
                    this.computerFrames[2].active = true;
                    break;
                case 3:
                    ds1 = new TexturedSprite(this.commonAssets.loadBitmap("computerside1.png"));
                    ds1.setOwnsBitmap(true);
                    ds1.setPosition(computerAnchors[3]);
                    ds1.setAnchor(0.5F, 0.5F);
                    ds1.setVisible(true);
                    ds1.setKey(16L);
                    // Seat 3 mirrors the side images horizontally, in the same way as its arrows.
                    ds1.setScale(-1.0F, 1.0F);
                    this.scene.addChild(ds1, 256);
                    this.computerFrames[3].sprites[0] = ds1;
                    ds1 = new TexturedSprite(this.commonAssets.loadBitmap("computerside2.png"));
                    ds1.setOwnsBitmap(true);
                    ds1.setPosition(computerAnchors[3]);
                    ds1.setAnchor(0.5F, 0.5F);
                    ds1.setVisible(false);
                    ds1.setKey(17L);
                    ds1.setScale(-1.0F, 1.0F);
                    this.scene.addChild(ds1, 256);
                    this.computerFrames[3].sprites[1] = ds1;
                    this.computerFrames[3].frame = 0;
                    this.computerFrames[3].active = true;
            }
        } else {
            // The destroyed sprites stay referenced in the array, but flipComputerFrames skips
            // them because active is now false.
            frame.active = false;
            frame.sprites[0].destroy();
            this.computerFrames[i].sprites[1].destroy();
        }

    }

    /**
     * The listen tag gets key 96 + seat and the seat's layer from listenLayers; turning listening
     * off destroys the tag and nulls its slot.
     */
    public void setListening(int i, boolean active) {
        if (i > 3) {
            return;
        }
        if (this.listening[i] == active) {
            return;
        }
        this.listening[i] = active;
        if (!active) {
            if (this.listenTags[i] != null) {
                this.listenTags[i].destroy();
                this.listenTags[i] = null;
            }

        } else {
            TexturedSprite listen$tag = new TexturedSprite(this.tableAssets.loadBitmap("listen_tag.png"));
            listen$tag.setOwnsBitmap(true);
            listen$tag.setAnchor(0.5F, 0.5F);
            listen$tag.setPosition(listenAnchors[i]);
            listen$tag.setKey((long)(96 + i));
            this.scene.addChild(listen$tag, listenLayers[i]);
            this.listenTags[i] = listen$tag;
        }
    }

    /**
     * Marks seat i as the discard seat. The previous seat's frame waits 600 ms, fades out over 300
     * ms, then empties and hides itself. If the seat is 0 to 3 and the card code is accepted, the
     * new card is placed in that seat's frame and animated.
     */
    public void showDiscard(int i, int cardCode, PointF leftFrac) {
        if (MahjongGameScreen.appPaused) {
            return;
        }
        int prevCard = this.turnSeat;
        this.turnSeat = i;
        if (prevCard < 4) {
            DelayAction d = new DelayAction(600);
            AlphaAction a = new AlphaAction(0, 300, false);
            CallbackAction cb = new CallbackAction(new Callback() {
                @Override
                public void invoke(SceneNode parent) {
                    byte id = ((Integer) parent.getUserData()).byteValue();
                    if (id < 4) {
                        TableOverlay.this.cardFrames[id].removeAllChildren();
                        TableOverlay.this.cardFrames[id].setVisible(false);
                    }
                }
            });
            ArrayList acts = new ArrayList();
            acts.add(d);
            acts.add(a);
            acts.add(cb);
            // The seat index goes into user data so the callback can find the frame; if i equals
            // the previous seat, this fade is cleared again before the new card is set up.
            this.cardFrames[prevCard].setUserData(prevCard);
            this.cardFrames[prevCard].clearComponents();
            this.cardFrames[prevCard].addComponent(new SequenceAction(acts));
        }

        // leftFrac is only read inside this branch, where it must not be null.
        if (this.turnSeat <= 3 && SeatUtil.isValidCode(cardCode)) {
            String resName = String.format(Locale.US, "hcs%d.png", cardCode);
            TexturedSprite ds = new TexturedSprite(this.cardAssets.getBitmap(resName));
            ds.setAnchor(0.5F, 0.5F);
            ds.setKey(54L);
            // Unlike every other sprite here, the card does not own its bitmap; it comes from
            // getBitmap rather than loadBitmap.
            ds.setOwnsBitmap(false);
            ds.setScale(1.25F);
            ds.setPosition(hcsOrigin);
            if (MahjongGameScreen.sharedEffect != null) {
                MahjongGameScreen.sharedEffect.decorate(ds, cardCode, 17);
            }

            this.cardFrames[this.turnSeat].clearComponents();
            this.cardFrames[this.turnSeat].removeAllChildren();
            this.cardFrames[this.turnSeat].addChild(ds, 0);
            this.cardFrames[this.turnSeat].setVisible(true);
            // Card and frame both start transparent, so the frame's fade-in controls when they
            // appear.
            ds.applyAlpha(0, false);
            this.cardFrames[this.turnSeat].applyAlpha(0, false);
            // A leftFrac of exactly (0,0) falls back to the seat's discard anchor as the starting
            // point.
            if (leftFrac.x == 0.0F && leftFrac.y == 0.0F) {
                this.cardFrames[this.turnSeat].setPosition(discardAnchors[this.turnSeat]);
            } else {
                this.cardFrames[this.turnSeat].setPosition(leftFrac);
            }

            // The frame fades to 220 alpha while it slides to the seat's hcsAnchors point, both
            // over 200 ms.
            AlphaAction ai = new AlphaAction(220, 200, true);
            MoveToAction mt = new MoveToAction(hcsAnchors[this.turnSeat], 200);
            ArrayList parAcs = new ArrayList();
            parAcs.add(ai);
            parAcs.add(mt);
            ArrayList seqAcs = new ArrayList();
            seqAcs.add(new ParallelAction(parAcs));
            seqAcs.add(new CallbackAction(new Callback() {
                @Override
                public void invoke(SceneNode act) {
                    // Once the slide ends, the card child (key 54) is made fully opaque.
                    TexturedSprite ds = (TexturedSprite)act.findChildByKey(54L);
                    if (ds != null) {
                        ds.setAlpha(255);
                    }

                    byte fi = ((Integer) act.getUserData()).byteValue();
                    if (fi < 4) {
                        // The pulse moves the frame's alpha between 150 and 230 in 2000 ms steps;
                        // it is passed a repeat count of -1 and is removed by clearComponents the
                        // next time showDiscard handles this frame.
                        ArrayList s = new ArrayList();
                        s.add(new AlphaAction(150, 2000, false));
                        s.add(new AlphaAction(230, 2000, false));
                        s.add(new AlphaAction(150, 2000, false));
                        TableOverlay.this.cardFrames[fi].addComponent(new RepeatAction(new SequenceAction(s), -1));
                    }

                }
            }));
            // Read by the completion callback to find which frame should start pulsing.
            this.cardFrames[this.turnSeat].setUserData(this.turnSeat);
            this.cardFrames[this.turnSeat].addComponent(new SequenceAction(seqAcs));
        }

    }

    /**
     * Only a change of state does anything. Showing resets the position, fades in over 2000 ms and
     * then repeats a circular motion (5, 5 over 5000 ms); hiding clears the motion and makes the
     * badge invisible.
     */
    public void setNoSignal(boolean noSignal) {
        if (this.noSignalShown != noSignal) {
            this.noSignalShown = noSignal;
            if (noSignal) {
                this.noSignalSprite.clearComponents();
                this.noSignalSprite.setVisible(true);
                // The position is reset because the circle motion moves the badge away from its
                // anchor.
                this.noSignalSprite.setPosition(noSignalPosition);
                this.noSignalSprite.applyAlpha(0, false);
                ArrayList seq = new ArrayList();
                seq.add(new AlphaAction(255, 2000, false));
                seq.add(new RepeatAction(new CircleAction(5, 5, 5000), -1));
                this.noSignalSprite.addComponent(new SequenceAction(seq));
            } else {
                this.noSignalSprite.clearComponents();
                this.noSignalSprite.setVisible(false);
            }

        }
    }

    /**
     * Empty names and seats outside 0 to 3 are ignored. Otherwise the bubble and its text fade in
     * and out together.
     */
    public void showMessage(int lookupKey, String name) {
        if (!"".equals(name)) {
            if (lookupKey > 3) {
                return;
            }
            if (lookupKey < 0) {
                return;
            }
            this.sayBubbles[lookupKey].clearComponents();
            this.sayBubbles[lookupKey].setVisible(true);
            // The text child (key 4) is created once per bubble and reused for later messages.
            TextSprite saySpr = (TextSprite)this.sayBubbles[lookupKey].findChildByKey(4L);
            if (saySpr == null) {
                saySpr = new TextSprite(name);
                saySpr.setPosition(messageAnchors[lookupKey]);
                saySpr.setAnchor(0.5F, 0.5F);
                // Black text with a white outline, using standard Android ARGB colour ints.
                saySpr.setTextColor(-16777216);
                saySpr.setOutline(0.25F, -1);
                saySpr.setKey(4L);
                this.sayBubbles[lookupKey].addChild(saySpr, 1);
            } else {
                // Drops the previous message's fade so the new sequence starts cleanly.
                saySpr.clearComponents();
                saySpr.setText(name);
            }

            // Text timeline: 500 ms fade in, 2800 ms hold, 500 ms fade out (3800 ms). The bubble
            // below uses a 3000 ms hold (4000 ms), so the text is gone 200 ms before the bubble.
            ArrayList seqAc = new ArrayList();
            seqAc.add(new AlphaAction(255, 500, false));
            seqAc.add(new DelayAction(2800));
            seqAc.add(new AlphaAction(0, 500, false));
            saySpr.addComponent(new SequenceAction(seqAc));
            seqAc = new ArrayList();
            seqAc.add(new AlphaAction(255, 500, false));
            seqAc.add(new DelayAction(3000));
            seqAc.add(new AlphaAction(0, 500, false));
            // The bubble is left visible after this sequence and ends at alpha 0.
            this.sayBubbles[lookupKey].applyAlpha(0, false);
            this.sayBubbles[lookupKey].addComponent(new SequenceAction(seqAc));
        }

    }

    /**
     * Removes both pending tickers and hides the bubbles and card frames; arrow and computer
     * sprites keep whatever visibility they last had.
     */
    public void stopAnimations() {
        this.handler.removeCallbacks(this.arrowTicker);
        this.handler.removeCallbacks(this.cardTicker);
        this.sayBubbles[0].setVisible(false);
        this.sayBubbles[1].setVisible(false);
        this.sayBubbles[2].setVisible(false);
        this.sayBubbles[3].setVisible(false);
        this.cardFrames[0].setVisible(false);
        this.cardFrames[1].setVisible(false);
        this.cardFrames[2].setVisible(false);
        this.cardFrames[3].setVisible(false);
    }

    /**
     * Advances the active group's state modulo 5 and shows the matching frame. For example, states
     * 1,2,3,4,0 show sprites 1,2,1,0,0, giving a 1500 ms cycle at 300 ms per tick. Each group
     * keeps its own state across phase switches.
     */
    public final void cycleArrows() {
        if (this.arrowPhase <= 3) {
            TableOverlay.ArrowGroup group = this.arrowGroups[this.arrowPhase];
            group.state = ++group.state % 5;
            TableOverlay.ArrowGroup active = this.arrowGroups[this.arrowPhase];

            for(int i = 0; i < 3; ++i) {
                active.sprites[i].setVisible(i == ARROW_FRAME_ORDER[active.state]);
            }

        }
    }

    /**
     * Each active seat's frame toggles between 0 and 1, showing exactly one of its two sprites and
     * completing a full cycle every 500 ms.
     */
    public final void flipComputerFrames() {
        for(int i = 0; i < 4; ++i) {
            TableOverlay.ComputerFrame frame = this.computerFrames[i];
            if (frame.active) {
                frame.frame = ++frame.frame % 2;
                frame.sprites[0].setVisible(frame.frame == 0);
                this.computerFrames[i].sprites[1].setVisible(this.computerFrames[i].frame == 1);
            }
        }

    }

    /**
     * Three frame sprites for one seat's arrow, plus a state from 0 to 4 that indexes
     * ARROW_FRAME_ORDER.
     */
    public static class ArrowGroup {
        public TexturedSprite[] sprites;
        public int state;

        public ArrowGroup() {
            this.sprites = new TexturedSprite[3];
            this.state = 0;
        }
    }

    /**
     * One seat's computer indicator: two alternating sprites, the index (0 or 1) of the visible
     * sprite, and whether the pair currently exists.
     */
    public static class ComputerFrame {
        public TexturedSprite[] sprites;
        public int frame;
        public boolean active;

        public ComputerFrame() {
            this.frame = 0;
            this.active = false;
            this.sprites = new TexturedSprite[2];
        }
    }
}
