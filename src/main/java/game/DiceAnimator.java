/*
 * Plays a three-dice roll on a BaseScene. Each die starts as a sprite showing a random one of nine
 * tumbling frames, fades in above its slot and makes three shrinking Bezier hops. It is then
 * swapped for a hidden sprite showing the requested face. The constructor loads the nine shared
 * frames once, and roll builds fresh sprites and action sequences on each call. hide removes both
 * sprite sets by the numbers 40–45, and recycleFrames frees the shared frames. The swap works
 * because rolling sprite i has key 40+i and its result sprite has key 43+i, so the end callback
 * finds the result by adding 3.
 */
package game;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ralvenex.itw.itwmj16.R;

import java.util.ArrayList;
import java.util.Locale;

import animation.AlphaAction;
import animation.BezierFollow;
import animation.Callback;
import animation.CallbackAction;
import animation.DelayAction;
import animation.DiceBounds;
import animation.MoveToAction;
import animation.ParallelAction;
import animation.SequenceAction;
import app.core.IndexedBitmapLoader;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;

public class DiceAnimator {

    public BaseScene stage;
    public final float scale = 0.4f;
    /**
     * Slot points for the three dice, 69 px apart. Sprites are anchored at 0.5, 0.5, so these mark
     * the middle of each die.
     */
    public final Point[] positions = new Point[]{
            new Point(411, 500),
            new Point(480, 500),
            new Point(549, 500)
    };
    public IndexedBitmapLoader resources;
    /**
     * Nine tumbling frames shared by every rolling sprite of every roll. Rolling sprites are
     * flagged as not owning them, so only recycleFrames releases them.
     */
    public Bitmap[] frames = new Bitmap[9];
    /**
     * Result-face sprites of the latest roll. Each roll overwrites these entries, and each sprite
     * is flagged as owning its bitmap.
     */
    public TexturedSprite[] diceSprites = new TexturedSprite[3];

    public DiceAnimator(BaseScene stage) {
        this.stage = stage;
        this.resources = new IndexedBitmapLoader();
        this.resources.setFallbackResourceId(R.drawable.empty);
        // The tumbling frames here and the result faces in roll are both read from this package,
        // with R.drawable.empty set as the loader's fallback.
        this.resources.open2("dice.pkg");

        for (int i = 0; i < 9; i++) {
            this.frames[i] = this.resources.loadBitmap(String.format(Locale.US, "diceanim%d.png", i));
        }

    }

    /**
     * Static accessor that the anonymous end callback in roll uses to reach the stage.
     */
    public static BaseScene getStage(DiceAnimator d) {
        return d.stage;
    }

    /**
     * Removes rolling sprites 40–42 and result sprites 43–45 alike, whichever phase the animation
     * has reached.
     */
    public void hide() {
        for (int i = 0; i < 3; i++) {
            stage.removeByTag(i + 40);
            stage.removeByTag(i + 43);
        }
    }

    /**
     * Each value must be 1 to 6. Otherwise the call returns before adding anything to the stage.
     */
    public void roll(int die1Value, int die2Value, int die3Value) {
        if (die1Value < 1 || die1Value > 6) return;
        if (die2Value < 1 || die2Value > 6) return;
        if (die3Value < 1 || die3Value > 6) return;

        TexturedSprite[] sprites = new TexturedSprite[3];

        /* Initialize the sprites with a random non-result frame, set their
        * critical properties (position, anchor, sort-key, manual-memory-management),
        * and add them to the stage. */
        for (int i = 0; i < 3; i++) {
            int randomFrameIndex = AppHelper.random.nextInt(9);
            sprites[i] = new TexturedSprite(this.frames[randomFrameIndex]);
            sprites[i].setPosition(positions[i]);
            sprites[i].setAnchor(0.5f, 0.5f);
            sprites[i].setKey(i + 40);
            // the frame bitmaps are shared and released in recycleFrames()
            sprites[i].setOwnsBitmap(false);
            stage.addChild(sprites[i], 253);
        }

        // File names of the result faces
        String[] diceFrameFiles = new String[]{
                String.format(Locale.US, "dice%d.png", die1Value),
                String.format(Locale.US, "dice%d.png", die2Value),
                String.format(Locale.US, "dice%d.png", die3Value)
        };

        // Initialize the hidden result sprites and add them to the stage
        for (int i = 0; i < 3; i++) {
            diceSprites[i] = new TexturedSprite(this.resources.loadBitmap(diceFrameFiles[i]));
            diceSprites[i].setVisible(false);
            diceSprites[i].setAnchor(0.5f, 0.5f);
            diceSprites[i].setOwnsBitmap(true);
            // i + 4 + 39 equals i + 43, exactly 3 above the rolling sprite's key i + 40. The end
            // callback depends on that gap.
            diceSprites[i].setKey(i + 4 + 39);
            stage.addChild(diceSprites[i], 253);
        }

        /* Trajectory arcs for each dice */
        class Trajectory {
            public Trajectory(float dx, float midDy, float dy, float duration) {
                this.dx = dx;
                this.midDy = midDy;
                this.dy = dy;
                this.duration = duration;
            }

            float dx, midDy, dy, duration;
        }

        Trajectory[] trajectories = new Trajectory[]{
                new Trajectory(-40, 35, -35, 400),
                new Trajectory(-25, 25, -30, 350),
                new Trajectory(30, 35, -45, 300)
        };

        // Introduce some randomness
        for (int i = 0; i < 3; i++) {
            // midDy grows by 0–100%, so 35 becomes anything from 35 up to just under 70.
            trajectories[i].midDy += trajectories[i].midDy * AppHelper.random.nextFloat();
            // dy keeps its sign but loses up to all of its size. With dy = -35 and a random 0.5,
            // dy becomes -35 + 17.5 = -17.5.
            trajectories[i].dy -= trajectories[i].dy * AppHelper.random.nextFloat();
        }

        // Animate each die
        for (int i = 0; i < 3; i++) {
            // num of bezier segments for this trajectory
            final int M = 3;

            // setup parameters for the trajectory
            DiceBounds[] path = new DiceBounds[M];
            for (int m = 0; m < M; m++) path[m] = new DiceBounds();
            // Starts at alpha 0 so the AlphaAction below fades it in to 255.
            sprites[i].applyAlpha(0, false);

            ArrayList seq = new ArrayList<>();
            ArrayList par = new ArrayList<>();

            // fade in while moving 150 px above the die's slot
            par.add(new AlphaAction(255, 200, false));
            par.add(new MoveToAction(positions[i].x, positions[i].y - 150, 200));
            ParallelAction fadeInAndMoveToCollectionPoint = new ParallelAction(par);

            /* Build three shrinking bezier hops starting above the slot */
            int cp = positions[i].x;
            int sp = (int) (positions[i].y - 150);
            for (int j = 0; j < M; j++) {
                path[j].control1.set(cp, sp);
                // control1 is the hop's start point, control2 is offset dx/2 across and midDy
                // down, and end is offset dx and dy. cp and sp are ints, so each += truncates the
                // float step.
                path[j].control2.set((int) (cp + trajectories[i].dx / 2), (int) (sp + trajectories[i].midDy));
                path[j].end.set((int) (cp + trajectories[i].dx), (int) (sp + trajectories[i].dy));
                cp += trajectories[i].dx;
                sp += trajectories[i].dy;
                // Each hop shrinks to 80% of the previous one. For die 0 without randomness, the x
                // ends fall at 371, then 339, then 313 (339 - 25.6, truncated).
                trajectories[i].dx *= 0.8f;
                trajectories[i].midDy *= 0.8f;
                trajectories[i].dy *= 0.8f;
            }

            // delay start randomly
            int dly = (int) (300 * AppHelper.random.nextFloat());
            // Hop durations are read from the table by hop index, not by die. Every die therefore
            // hops for 160, 140 and 120 time units, after a random delay of 0–299.
            int collectionTime = (int) (trajectories[0].duration * 0.4f);
            seq.add(new DelayAction(dly));
            seq.add(fadeInAndMoveToCollectionPoint);
            seq.add(new BezierFollow(path[0], collectionTime));
            seq.add(new BezierFollow(path[1], (int) (trajectories[1].duration * 0.4f)));
            seq.add(new BezierFollow(path[2], (int) (trajectories[2].duration * 0.4f)));
            // hide the rolling sprite and show the result face in its place
            seq.add(new CallbackAction(new Callback() {
                @Override
                public void invoke(SceneNode sender) {
                    sender.setVisible(false);
                    int key = sender.getKeyInt();
                    // key + 3 maps rolling sprite 40+i to result sprite 43+i. If it is not found,
                    // only the rolling sprite is hidden.
                    TexturedSprite dice = (TexturedSprite) getStage(DiceAnimator.this).findChildByKey(key + 3);
                    if (dice != null) {
                        dice.setPosition(sender.getPosition());
                        dice.setVisible(true);
                    }
                }
            }));
            sprites[i].addComponent(new SequenceAction(seq));
        }
    }

    /**
     * Frees only the shared tumbling frames. Result sprites are flagged as owning their bitmaps
     * and are not touched here.
     */
    public void recycleFrames() {
        for (int i = 0; i < 9; i++) {
            if (this.frames[i] != null) {
                this.frames[i].recycle();
                this.frames[i] = null;
            }
        }
    }
}
