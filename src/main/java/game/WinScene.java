/*
 * Plays end-of-game banners and a four-glyph round indicator as sprites on a shared BaseScene,
 * drawing every bitmap from an IndexedBitmapLoader whose package is chosen in the constructor.
 * Each sprite carries a tag from 60 to 68, so an effect can clear the nodes of an earlier one by
 * tag. show maps an integer code to one effect, and most effects refuse to start while busy is
 * true. The last action in each effect's chain is a CallbackAction that clears busy and removes
 * that effect's tags through removeTagged. Layout math assumes a 960-wide stage centred on (480,
 * 320).
 */
package game;

import android.graphics.Point;

import com.ralvenex.itw.itwmj16.R;

import animation.AlphaAction;
import animation.CallbackAction;
import animation.DelayAction;
import animation.MoveToAction;
import animation.ParallelAction;
import animation.SequenceAction;
import app.core.IndexedBitmapLoader;
import app.core.AppUtil;
import easing.EaseInAction;
import easing.EaseOutAction;
import easing.RateEaseInAction;
import easing.RateEaseOutAction;
import app.gfx.GameHost;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.lobby.BaseScene;

import java.util.ArrayList;
import java.util.Locale;

public class WinScene {
    /**
     * Scene that receives every sprite made here; all additions and removals go through it by tag.
     */
    public BaseScene scene;
    /**
     * Source of every bitmap used here; it is opened once in the constructor and reused by all
     * effects.
     */
    public IndexedBitmapLoader loader;
    /**
     * Monitor taken from GameHost and held by hide and removeTagged while they remove nodes, so
     * removals run under the same lock GameHost hands out.
     */
    public final Object lock;
    public final float scale = 0.4f;
    /**
     * Centre of the first small round glyph; the other three are placed to its right at the same
     * y.
     */
    public final Point origin = new Point(666, 135);
    /**
     * True while an effect is running; showDraw, showFlower and both banner methods return at once
     * when it is set, and their final callbacks reset it.
     */
    public boolean busy = false;

    /**
     * Any networkType outside 0..2 falls back to 0, so the package opened is always misc0.pkg,
     * misc1.pkg or misc2.pkg; for example, a value of 5 opens misc0.pkg.
     */
    public WinScene(BaseScene scene) {
        this.scene = scene;
        lock = GameHost.getLock();
        loader = new IndexedBitmapLoader();
        loader.setFallbackResourceId(R.drawable.empty);
        int deviceType = AppUtil.networkType;
        if (deviceType < 0 || deviceType > 2) deviceType = 0;
        String assetPath = "misc" + deviceType + ".pkg";
        loader.open2(assetPath);
    }

    /**
     * Lets callers check whether an effect is still running.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Clears busy before taking the lock, then removes the round and banner tags 61 to 68; tag 60,
     * the banner board, is not in this list.
     */
    public void hide() {
        busy = false;
        synchronized(lock) {
            scene.removeByTag(61L);
            scene.removeByTag(62L);
            scene.removeByTag(63L);
            scene.removeByTag(64L);
            scene.removeByTag(65L);
            scene.removeByTag(66L);
            scene.removeByTag(67L);
            scene.removeByTag(68L);
        }
    }

    /**
     * Shows a two-digit code as four glyphs: the tens glyph, a wind glyph, the ones glyph and a ju
     * glyph. For example, 23 loads big2/small2, bigwind/smallwind, big3/small3 and bigju/smallju.
     * With animate true, large copies fly in, then shrink onto the small row. With animate false,
     * only the small row appears. The busy flag is not checked here, so a new call replaces any
     * round display that is already on screen.
     */
    public final void showRound(int code, boolean animate) {
        scene.removeByTag(61L);
        scene.removeByTag(62L);
        scene.removeByTag(63L);
        scene.removeByTag(64L);
        scene.removeByTag(65L);
        scene.removeByTag(66L);
        scene.removeByTag(67L);
        scene.removeByTag(68L);
        // The tags are cleared before validation, so an invalid code still removes the previous
        // indicator.
        int tens = code / 10;
        int ones = code % 10;
        // Both digits must be 1..4, and the method returns before busy is set; 15 fails on the
        // ones digit, and 5 fails because its tens digit is 0.
        if (ones < 1 || ones > 4) return;
        if (tens < 1 || tens > 4) return;

        busy = true;
        TexturedSprite sprite1 = null;
        TexturedSprite sprite2 = null;
        TexturedSprite sprite3 = null;
        TexturedSprite sprite4 = null;

        // The large sprites take tags 61 to 64 and z 300, so they draw above the small row.
        // Sprites 2 to 4 start at scale 10 so they sweep in from very large.
        if (animate) {
            sprite1 = new TexturedSprite(loader.loadBitmap(String.format(Locale.US, "big%d.png", tens)));
            sprite1.setKey(61L);
            sprite1.setAnchor(0.5f, 0.5f);
            sprite1.setOwnsBitmap(true);

            sprite2 = new TexturedSprite(loader.loadBitmap("bigwind.png"));
            sprite2.setKey(62L);
            sprite2.setAnchor(0.5f, 0.5f);
            sprite2.setOwnsBitmap(true);
            sprite2.setScale(10, 10);

            sprite3 = new TexturedSprite(loader.loadBitmap(String.format(Locale.US, "big%d.png", ones)));
            sprite3.setKey(63L);
            sprite3.setAnchor(0.5f, 0.5f);
            sprite3.setOwnsBitmap(true);
            sprite3.setScale(10, 10);

            sprite4 = new TexturedSprite(loader.loadBitmap("bigju.png"));
            sprite4.setKey(64L);
            sprite4.setAnchor(0.5f, 0.5f);
            sprite4.setOwnsBitmap(true);
            sprite4.setScale(10, 10);

            scene.addChild(sprite1, 300);
            scene.addChild(sprite2, 300);
            scene.addChild(sprite3, 300);
            scene.addChild(sprite4, 300);
        }

        // The small glyphs take tags 65 to 68 and are hidden while animating; the final callback
        // reveals them only after the large sprites have landed on them.
        TexturedSprite small1 = new TexturedSprite(loader.loadBitmap(String.format(Locale.US, "small%d.png", tens)));
        small1.setKey(65L);
        small1.setAnchor(0.5f, 0.5f);
        small1.setOwnsBitmap(true);
        small1.setVisible(!animate);

        TexturedSprite small2 = new TexturedSprite(loader.loadBitmap("smallwind.png"));
        small2.setKey(66L);
        small2.setAnchor(0.5f, 0.5f);
        small2.setOwnsBitmap(true);
        small2.setVisible(!animate);

        TexturedSprite small3 = new TexturedSprite(loader.loadBitmap(String.format(Locale.US, "small%d.png", ones)));
        small3.setKey(67L);
        small3.setAnchor(0.5f, 0.5f);
        small3.setOwnsBitmap(true);
        small3.setVisible(!animate);

        TexturedSprite small4 = new TexturedSprite(loader.loadBitmap("smallju.png"));
        small4.setKey(68L);
        small4.setAnchor(0.5f, 0.5f);
        small4.setOwnsBitmap(true);
        small4.setVisible(!animate);

        // Neighbouring centres are spaced by the sum of their half widths so the glyph edges
        // touch; for example, widths 40 and 30 put the second centre at 666 + 20 + 15 = 701.
        float x = origin.x;
        small1.setPosition(origin);
        x += small1.getBitmap().getWidth() / 2.0f + small2.getBitmap().getWidth() / 2.0f;
        small2.setPosition(x, origin.y);
        x += small2.getBitmap().getWidth() / 2.0f + small3.getBitmap().getWidth() / 2.0f;
        small3.setPosition(x, origin.y);
        x += small3.getBitmap().getWidth() / 2.0f + small4.getBitmap().getWidth() / 2.0f;
        small4.setPosition(x, origin.y);

        // z 221 keeps the small row under the large sprites (z 300) while they shrink onto it.
        scene.addChild(small1, 221);
        scene.addChild(small2, 221);
        scene.addChild(small3, 221);
        scene.addChild(small4, 221);

        // Without animation the small row is already visible, so the work is done and busy is
        // cleared right away.
        if (!animate) {
            busy = false;
            return;
        }

        // Centres the row of large glyphs across 960 units; for example, four widths of 100 give a
        // total of 400, a margin of 280, and centres 330, 430, 530 and 630.
        int totalWidth = sprite1.getBitmap().getWidth() + sprite2.getBitmap().getWidth() + sprite3.getBitmap().getWidth() + sprite4.getBitmap().getWidth();
        int leftMargin = (960 - totalWidth) / 2;
        int center1 = leftMargin + sprite1.getBitmap().getWidth() / 2;
        int center2 = center1 + sprite1.getBitmap().getWidth() / 2 + sprite2.getBitmap().getWidth() / 2;
        int center3 = center2 + sprite2.getBitmap().getWidth() / 2 + sprite3.getBitmap().getWidth() / 2;
        int center4 = center3 + sprite3.getBitmap().getWidth() / 2 + sprite4.getBitmap().getWidth() / 2;

        // The large sprites rise from startY to endY; each starts below y 640 by half its height
        // times 10, so it begins off the bottom edge.
        float startY = 640;
        float endY = 320;

        // Sprite 1 starts off the left edge and sprites 3 and 4 start at or past x 960, so they
        // converge on the row from both sides.
        sprite1.setPosition(-sprite1.getBitmap().getWidth() * 10.0f / 2, startY + sprite1.getBitmap().getHeight() * 10.0f / 2);
        sprite2.setPosition(0, startY + sprite2.getBitmap().getHeight() * 10.0f / 2);
        sprite3.setPosition(960, startY + sprite3.getBitmap().getHeight() * 10.0f / 2);
        sprite4.setPosition(960 + sprite4.getBitmap().getWidth() * 10.0f / 2, startY + sprite4.getBitmap().getHeight() * 10.0f / 2);

        // First glyph: over 300 ms it scales to 1 and moves to its row centre, waits 800 ms, then
        // over 300 ms it scales, moves and fades onto its small counterpart.
        ArrayList props = new ArrayList<>();
        props.add(new animation.ScaleAction(1, 1, 300));
        props.add(new animation.MoveToAction(center1, endY, 300));
        ParallelAction parallel = new ParallelAction(props);
        DelayAction delay1 = new DelayAction(800);
        props = new ArrayList<>();
        // The target scale is the small-to-large size ratio, so the large sprite ends exactly the
        // size of the small one; for example, widths 40 and 160 give 0.25.
        props.add(new animation.ScaleAction((float) small1.getBitmap().getWidth() / sprite1.getBitmap().getWidth(), (float) small1.getBitmap().getHeight() / sprite1.getBitmap().getHeight(), 300));
        props.add(new animation.MoveToAction(small1.getPosition(), 300));
        props.add(new AlphaAction(0, 300, false));
        ParallelAction parallel2 = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(parallel);
        props.add(delay1);
        props.add(parallel2);
        SequenceAction seq1 = new SequenceAction(props);

        // The later glyphs start 160, 320 and 480 ms late while their holds shrink to 640, 480 and
        // 320 ms. So every glyph starts shrinking at 1100 ms: 0+300+800 = 160+300+640 =
        // 320+300+480 = 480+300+320.
        DelayAction delay2 = new DelayAction(160);
        props = new ArrayList<>();
        props.add(new animation.ScaleAction(1, 1, 300));
        props.add(new animation.MoveToAction(center2, endY, 300));
        parallel = new ParallelAction(props);
        DelayAction delay3 = new DelayAction(640);
        props = new ArrayList<>();
        props.add(new animation.ScaleAction((float) small2.getBitmap().getWidth() / sprite2.getBitmap().getWidth(), (float) small2.getBitmap().getHeight() / sprite2.getBitmap().getHeight(), 300));
        props.add(new animation.MoveToAction(small2.getPosition(), 300));
        props.add(new AlphaAction(0, 300, false));
        parallel2 = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(delay2);
        props.add(parallel);
        props.add(delay3);
        props.add(parallel2);
        SequenceAction seq2 = new SequenceAction(props);

        DelayAction delay4 = new DelayAction(320);
        props = new ArrayList<>();
        props.add(new animation.ScaleAction(1, 1, 300));
        props.add(new animation.MoveToAction(center3, endY, 300));
        parallel = new ParallelAction(props);
        DelayAction delay5 = new DelayAction(480);
        props = new ArrayList<>();
        props.add(new animation.ScaleAction((float) small3.getBitmap().getWidth() / sprite3.getBitmap().getWidth(), (float) small3.getBitmap().getHeight() / sprite3.getBitmap().getHeight(), 300));
        props.add(new animation.MoveToAction(small3.getPosition(), 300));
        props.add(new AlphaAction(0, 300, false));
        parallel2 = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(delay4);
        props.add(parallel);
        props.add(delay5);
        props.add(parallel2);
        SequenceAction seq3 = new SequenceAction(props);

        DelayAction delay6 = new DelayAction(480);
        props = new ArrayList<>();
        props.add(new animation.ScaleAction(1, 1, 300));
        props.add(new animation.MoveToAction(center4, endY, 300));
        parallel = new ParallelAction(props);
        DelayAction delay7 = new DelayAction(320);
        props = new ArrayList<>();
        props.add(new animation.ScaleAction((float) small4.getBitmap().getWidth() / sprite4.getBitmap().getWidth(), (float) small4.getBitmap().getHeight() / sprite4.getBitmap().getHeight(), 300));
        props.add(new animation.MoveToAction(small4.getPosition(), 300));
        props.add(new AlphaAction(0, 300, false));
        parallel2 = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(delay6);
        props.add(parallel);
        props.add(delay7);
        props.add(parallel2);
        // Appended only to the fourth glyph's chain, which ends at 1400 ms along with the others.
        // It clears busy, removes the large tags 61 to 64 and reveals the small row that stays on
        // screen.
        props.add(new animation.CallbackAction(new animation.Callback() {
            @Override
            public void invoke(SceneNode sceneNode) {
                busy = false;
                removeTagged(tagBit(61) | tagBit(62) | tagBit(63) | tagBit(64));
                small1.setVisible(true);
                small2.setVisible(true);
                small3.setVisible(true);
                small4.setVisible(true);
            }
        }));
        SequenceAction seq4 = new SequenceAction(props);

        // The chains are attached last, after every start position and target has been computed
        // from the bitmap sizes.
        sprite1.addComponent(seq1);
        sprite2.addComponent(seq2);
        sprite3.addComponent(seq3);
        sprite4.addComponent(seq4);
    }

    /**
     * Four-glyph banner with the gameover_9th background.
     */
    public final void showNinth() {
        showFourTileBanner("gameover_9th.png", "w_jiu.png", "w_yao.png", "w_jiu.png", "w_he.png");
    }

    /**
     * Shows draw.png at the centre under tag 61. It shrinks from scale 10 to 2 while rotating to
     * 720 over 400 ms, holds for 400 ms, then shrinks to 0.1 while rotating to 1440 and fading
     * over 400 ms. The callback runs at 1200 ms.
     */
    public final void showDraw() {
        if (busy) return;
        busy = true;
        // Only tag 61 is cleared, because this effect uses that single tag.
        scene.removeByTag(61L);
        TexturedSprite sprite = new TexturedSprite(loader.loadBitmap("draw.png"));
        sprite.setPosition(480, 320);
        sprite.setAnchor(0.5f, 0.5f);
        sprite.setKey(61L);
        sprite.setOwnsBitmap(true);
        
        scene.addChild(sprite, 300);

        DelayAction delay = new DelayAction(400);
        CallbackAction callback = new CallbackAction(new animation.Callback() {
            @Override
            public void invoke(SceneNode sceneNode) {
                busy = false;
                removeTagged(tagBit(61));
            }
        });

        ArrayList props = new ArrayList<>();
        sprite.setScale(10, 10);
        props.add(new animation.ScaleAction(2, 2, 400));
        props.add(new animation.RotateToAction(720, 400));
        ParallelAction parallel = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new animation.ScaleAction(0.1f, 0.1f, 400));
        props.add(new animation.RotateToAction(1440, 400));
        props.add(new AlphaAction(0, 400, false));
        ParallelAction parallel2 = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(parallel);
        props.add(delay);
        props.add(parallel2);
        props.add(callback);
        SequenceAction seq = new SequenceAction(props);
        sprite.addComponent(seq);
    }

    /**
     * Slides flower.png in from the left, eased out over 200 ms to the centre. It holds for 400
     * ms, then eases in over 200 ms to half its width past the right edge. The callback at 800 ms
     * clears busy and tag 61.
     */
    public final void showFlower() {
        if (busy) return;
        busy = true;
        scene.removeByTag(61L);
        TexturedSprite sprite = new TexturedSprite(loader.loadBitmap("flower.png"));
        sprite.setPosition(-sprite.getWidth(), 320);
        sprite.setAnchor(0.5f, 0.5f);
        sprite.setScale(2, 2);
        sprite.setOwnsBitmap(true);
        sprite.setKey(61L);

        scene.addChild(sprite, 300);

        DelayAction delay = new DelayAction(400);
        CallbackAction callback = new CallbackAction(new animation.Callback() {
            @Override
            public void invoke(SceneNode sceneNode) {
                busy = false;
                removeTagged(tagBit(61));
            }
        });


        ArrayList props = new ArrayList<>();
        MoveToAction moveToAction = new MoveToAction(480, 320, 200);
        // RateEaseOutAction wraps the move with rate 0.8, and the exit uses RateEaseInAction with
        // rate 1.6, so entry and exit follow different curves.
        props.add(new RateEaseOutAction(moveToAction, 0.8f));
        props.add(delay);
        moveToAction = new MoveToAction(960 + sprite.getWidth() / 2.0f, 320, 200);
        props.add(new RateEaseInAction(moveToAction, 1.6f));
        props.add(callback);
        SequenceAction seq = new SequenceAction(props);
        sprite.addComponent(seq);
    }

    /**
     * Three-glyph banner with the gameover_3winner background.
     */
    public final void showThreeWinners() {
        showThreeTileBanner("gameover_3winner.png", "w_san.png", "w_jia.png", "w_hu.png");
    }

    /**
     * Shared three-glyph banner. A translucent board (tag 60) stretches across the stage; then
     * either only the background image (networkType 2) or three spinning tiles (tags 61 to 63)
     * pass across it. Returns at once if another guarded effect is running.
     */
    public final void showThreeTileBanner(String background, String tile1, String tile2, String tile3) {
        if (busy) return;
        busy = true;

        // Tags 60 to 63 are exactly the ones this banner creates, so a leftover banner is removed
        // before the new one is built.
        scene.removeByTag(61L);
        scene.removeByTag(62L);
        scene.removeByTag(63L);
        scene.removeByTag(60L);

        TexturedSprite board = new TexturedSprite(loader.loadBitmap("frame.png"));
        board.setKey(60L);
        board.setAnchor(0.5f, 0.5f);
        // Alpha 168 leaves the board partly see-through over the table.
        board.applyAlpha(168, false);
        board.setOwnsBitmap(true);
        board.setPosition(480, 320);
        scene.addChild(board, 300);

        ArrayList props = new ArrayList<>();
        // The board squashes to 0.5 by 1.5 over 80 ms, then stretches to 960 / board width by 1
        // over 80 ms; for example, a 320-wide board ends at scale 3, spanning the full stage.
        props.add(new animation.ScaleAction(0.5f, 1.5f, 80));
        props.add(new animation.ScaleAction(960.0f / board.getWidth(), 1, 80));

        SequenceAction emergeSeq = new SequenceAction(props);
        board.addComponent(emergeSeq);
        // Reads the global networkType, not the show argument, to pick the variant; with value 2
        // the tiles are never created.
        final boolean showSpecialDesc = (AppUtil.networkType == 2);
        if (showSpecialDesc) {
            TexturedSprite desc = new TexturedSprite(loader.loadBitmap(background));
            final float centerY = 320;
            desc.setPosition(-desc.getBitmap().getWidth(), centerY);
            desc.setAnchor(0.5f, 0.5f);
            desc.setScale(2, 2);
            desc.setOwnsBitmap(true);
            desc.setKey(61L);

            // Waits 200 ms, eases to (480, 480) over 400 ms, eases off the right edge over 400 ms,
            // then waits 800 ms. The callback runs at 1800 ms and removes only tag 61, so the
            // board under tag 60 is not removed here.
            props = new ArrayList<>();
            final int duration = 400;
            props.add(new DelayAction(200));
            props.add(new EaseOutAction(new MoveToAction(480, 480, duration)));
            props.add(new EaseInAction(new MoveToAction(960 + desc.getBitmap().getWidth() / 2.0f, centerY, duration)));
            props.add(new DelayAction(800));
            props.add(new animation.CallbackAction(new animation.Callback() {
                @Override
                public void invoke(SceneNode sceneNode) {
                    busy = false;
                    removeTagged(tagBit(61));
                }
            }));
            SequenceAction duplicateSeq = new SequenceAction(props);
            scene.addChild(desc, 300);
            desc.addComponent(duplicateSeq);
            return;
        }

        // Each tile starts half its width off the left edge at y 320, all three under z 300.
        TexturedSprite tile11 = new TexturedSprite(loader.loadBitmap(tile1));
        tile11.setKey(61L);
        tile11.setAnchor(0.5f, 0.5f);
        tile11.setOwnsBitmap(true);
        tile11.setPosition(-tile11.getBitmap().getWidth() / 2.0f, 320);

        TexturedSprite tile22 = new TexturedSprite(loader.loadBitmap(tile2));
        tile22.setKey(62L);
        tile22.setAnchor(0.5f, 0.5f);
        tile22.setOwnsBitmap(true);
        tile22.setPosition(-tile22.getBitmap().getWidth() / 2.0f, 320);

        TexturedSprite tile33 = new TexturedSprite(loader.loadBitmap(tile3));
        tile33.setKey(63L);
        tile33.setAnchor(0.5f, 0.5f);
        tile33.setOwnsBitmap(true);
        tile33.setPosition(-tile33.getBitmap().getWidth() / 2.0f, 320);

        scene.addChild(tile11, 300);
        scene.addChild(tile22, 300);
        scene.addChild(tile33, 300);
        // The outer tiles sit one tile33 width either side of centre; for example, a width of 100
        // gives 380 and 580, with tile 2 at 480.
        float x1 = 480 - tile33.getWidth();
        float x2 = 480 + tile33.getWidth();

        // Tile 1 spins and eases in for 400 ms, holds for 1000 ms, then spins and eases out past
        // 960 plus its width, ending at 1800 ms.
        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        MoveToAction move = new MoveToAction(x1, 320, 400);
        props.add(new EaseOutAction(move));
        ParallelAction parallelAction = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(960 + tile11.getBitmap().getWidth(), 320, 400);
        props.add(new EaseInAction(move));
        ParallelAction parallelAction2 = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(parallelAction);
        props.add(new DelayAction(1000));
        props.add(parallelAction2);
        SequenceAction seq1 = new SequenceAction(props);

        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(480, 320, 400);
        props.add(new EaseOutAction(move));
        parallelAction = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(960 + tile22.getBitmap().getWidth(), 320, 400);
        props.add(new EaseInAction(move));
        parallelAction2 = new ParallelAction(props);
        props = new ArrayList<>();
        // Tile 2 starts 200 ms later and tile 3 starts 400 ms later, so they arrive left to right
        // and tile 3 finishes last, at 400+400+1000+400 = 2200 ms.
        props.add(new DelayAction(200));
        props.add(parallelAction);
        props.add(new DelayAction(1000));
        props.add(parallelAction2);
        SequenceAction seq2 = new SequenceAction(props);

        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(x2, 320, 400);
        props.add(new EaseOutAction(move));
        parallelAction = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(960 + tile33.getBitmap().getWidth(), 320, 400);
        props.add(new EaseInAction(move));
        parallelAction2 = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new DelayAction(400));
        props.add(parallelAction);
        props.add(new DelayAction(1000));
        props.add(parallelAction2);
        // Placed on the last tile to finish, so the board and all three tiles (tags 60 to 63) are
        // removed only after every tile has left the screen.
        props.add(new animation.CallbackAction(new animation.Callback() {
            @Override
            public void invoke(SceneNode sceneNode) {
                busy = false;
                removeTagged(tagBit(60) | tagBit(61) | tagBit(62) | tagBit(63));
            }
        }));

        SequenceAction seq3 = new SequenceAction(props);
        tile11.addComponent(seq1);
        tile22.addComponent(seq2);
        tile33.addComponent(seq3);
    }

    /**
     * Four-tile version of the banner, using tags 60 to 64; the board, the networkType 2 variant
     * and the callback scheme match the three-tile method.
     */
    public final void showFourTileBanner(String background, String tile1, String tile2, String tile3, String tile4) {
        if (busy) return;
        busy = true;

        scene.removeByTag(61L);
        scene.removeByTag(62L);
        scene.removeByTag(63L);
        scene.removeByTag(64L);
        scene.removeByTag(60L);

        TexturedSprite board = new TexturedSprite(loader.loadBitmap("frame.png"));
        board.setKey(60L);
        board.setAnchor(0.5f, 0.5f);
        board.applyAlpha(168, false);
        board.setOwnsBitmap(true);
        board.setPosition(480, 320);

        scene.addChild(board, 300);

        ArrayList props = new ArrayList<>();
        props.add(new animation.ScaleAction(0.5f, 1.5f, 80));
        props.add(new animation.ScaleAction(960.0f / board.getWidth(), 1, 80));

        SequenceAction emergeSeq = new SequenceAction(props);

        board.addComponent(emergeSeq);
        // As in the three-tile banner, value 2 shows only the background image, and its callback
        // removes only tag 61.
        final boolean showSpecialDesc = (AppUtil.networkType == 2);
        final int duration = 400;
        if (showSpecialDesc) {
            TexturedSprite desc = new TexturedSprite(loader.loadBitmap(background));
            desc.setPosition(-desc.getBitmap().getWidth(), 320);
            desc.setAnchor(0.5f, 0.5f);
            desc.setScale(2, 2);
            desc.setOwnsBitmap(true);
            desc.setKey(61L);

            props = new ArrayList<>();
            props.add(new DelayAction(200));
            MoveToAction move = new MoveToAction(480, 480, duration);
            props.add(new EaseOutAction(move));
            move = new MoveToAction(960.0f + desc.getBitmap().getWidth() / 2.0f, 320, duration);
            props.add(new EaseInAction(move));
            props.add(new DelayAction(800));
            props.add(new animation.CallbackAction(new animation.Callback() {
                @Override
                public void invoke(SceneNode sceneNode) {
                    busy = false;
                    removeTagged(tagBit(61));
                }
            }));
            SequenceAction duplicateSeq = new SequenceAction(props);

            scene.addChild(desc, 300);
            desc.addComponent(duplicateSeq);
            return;
        }

        // All four tiles start half their width off the left edge at y 320 under z 300.
        TexturedSprite tile11 = new TexturedSprite(loader.loadBitmap(tile1));
        tile11.setKey(61L);
        tile11.setAnchor(0.5f, 0.5f);
        tile11.setOwnsBitmap(true);
        tile11.setPosition(-tile11.getBitmap().getWidth() / 2.0f, 320);

        TexturedSprite tile22 = new TexturedSprite(loader.loadBitmap(tile2));
        tile22.setKey(62L);
        tile22.setAnchor(0.5f, 0.5f);
        tile22.setOwnsBitmap(true);
        tile22.setPosition(-tile22.getBitmap().getWidth() / 2.0f, 320);

        TexturedSprite tile33 = new TexturedSprite(loader.loadBitmap(tile3));
        tile33.setKey(63L);
        tile33.setAnchor(0.5f, 0.5f);
        tile33.setOwnsBitmap(true);
        tile33.setPosition(-tile33.getBitmap().getWidth() / 2.0f, 320);

        TexturedSprite tile44 = new TexturedSprite(loader.loadBitmap(tile4));
        tile44.setKey(64L);
        tile44.setAnchor(0.5f, 0.5f);
        tile44.setOwnsBitmap(true);
        tile44.setPosition(-tile44.getBitmap().getWidth() / 2.0f, 320);

        scene.addChild(tile11, 300);
        scene.addChild(tile22, 300);
        scene.addChild(tile33, 300);
        scene.addChild(tile44, 300);

        // Targets sit around x 480 using the inner tiles' widths; for example, all widths 100 give
        // 330, 430, 530 and 630. The int cast drops any fractional half width.
        int x1, x2, x3, x4;
        x1 = (int) (480 - tile11.getBitmap().getWidth() / 2.0f - tile22.getBitmap().getWidth());
        x2 = (int) (480 - tile22.getBitmap().getWidth() / 2.0f);
        x3 = (int) (480 + tile33.getBitmap().getWidth() / 2.0f);
        x4 = (int) (480 + tile33.getBitmap().getWidth() / 2.0f + tile44.getBitmap().getWidth());

        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        MoveToAction move = new MoveToAction(x1, 320, 400);
        props.add(new EaseOutAction(move));
        ParallelAction parallelAction = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(960 + tile11.getBitmap().getWidth(), 320, 400);
        props.add(new EaseInAction(move));
        ParallelAction parallelAction2 = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(parallelAction);
        props.add(new DelayAction(1000));
        props.add(parallelAction2);
        SequenceAction seq1 = new SequenceAction(props);

        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(x2, 320, 400);
        props.add(new EaseOutAction(move));
        parallelAction = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(960 + tile22.getBitmap().getWidth(), 320, 400);
        props.add(new EaseInAction(move));
        parallelAction2 = new ParallelAction(props);
        props = new ArrayList<>();
        // Entry is staggered by 0, 200, 400 and 600 ms, so the tiles arrive in reading order.
        props.add(new DelayAction(200));
        props.add(parallelAction);
        props.add(new DelayAction(1000));
        props.add(parallelAction2);
        SequenceAction seq2 = new SequenceAction(props);

        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(x3, 320, 400);
        props.add(new EaseOutAction(move));
        parallelAction = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(960 + tile33.getBitmap().getWidth(), 320, 400);
        props.add(new EaseInAction(move));
        parallelAction2 = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new DelayAction(400));
        props.add(parallelAction);
        props.add(new DelayAction(1000));
        props.add(parallelAction2);
        SequenceAction seq3 = new SequenceAction(props);

        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(x4, 320, 400);
        props.add(new EaseOutAction(move));
        parallelAction = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new animation.RotateToAction(720, 400));
        move = new MoveToAction(960 + tile44.getBitmap().getWidth(), 320, 400);
        props.add(new EaseInAction(move));
        parallelAction2 = new ParallelAction(props);
        props = new ArrayList<>();
        props.add(new DelayAction(600));
        props.add(parallelAction);
        props.add(new DelayAction(1000));
        props.add(parallelAction2);
        // The fourth tile finishes last, at 600+400+1000+400 = 2400 ms, so its callback removes
        // the board and every tile (tags 60 to 64).
        props.add(new animation.CallbackAction(new animation.Callback() {
            @Override
            public void invoke(SceneNode sceneNode) {
                busy = false;
                removeTagged(tagBit(60) | tagBit(61) | tagBit(62) | tagBit(63) | tagBit(64));
            }
        }));
        SequenceAction seq4 = new SequenceAction(props);
        tile11.addComponent(seq1);
        tile22.addComponent(seq2);
        tile33.addComponent(seq3);
        tile44.addComponent(seq4);
    }

    /**
     * Four-glyph banner with the gameover_4wind background.
     */
    public final void showFourWinds() {
        showFourTileBanner("gameover_4wind.png", "w_si.png", "w_feng.png", "w_lian.png", "w_da.png");

    }

    /**
     * Three-glyph banner with the gameover_4gong background.
     */
    public final void showFourKongs() {
        showThreeTileBanner("gameover_4gong.png", "w_si.png", "w_gang.png", "w_he.png");
    }

    /**
     * Three-glyph banner with the gameover_4waiting background.
     */
    public final void showFourWaiting() {
        showThreeTileBanner("gameover_4waiting.png", "w_si.png", "w_li.png", "w_zhi.png");
    }

    /**
     * Codes 1 to 7 pick a fixed effect, codes 11 to 44 whose digits are both 1..4 go to showRound,
     * and any other code does nothing. The second argument reaches only showRound, where it
     * selects animation; the banners choose their variant from networkType instead.
     */
    public void show(int code, boolean showSpecialDesc) {
        switch (code) {
            case 1:
                showFourWinds();
                break;
            case 2:
                showFourKongs();
                break;
            case 3:
                showThreeWinners();
                break;
            case 4:
                showNinth();
                break;
            case 5:
                showFourWaiting();
                break;
            case 6:
                showDraw();
                break;
            case 7:
                showFlower();
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 21:
            case 22:
            case 23:
            case 24:
            case 31:
            case 32:
            case 33:
            case 34:
            case 41:
            case 42:
            case 43:
            case 44:
                showRound(code, showSpecialDesc);
                break;
            default:
                break;
        }
    }

    // Removes every node whose tag bit (see tagBit) is set in the mask.
    public void removeTagged(int mask) {
        // Tests bits 0 to 8, which covers tags 60 to 68; for example, the mask tagBit(60) |
        // tagBit(63) = 1 | 8 = 9 removes tags 60 and 63 and leaves the rest.
        synchronized (lock) {
            for (int bit = 0; bit < 9; ++bit) {
                if ((tagBit(bit + 60) & mask) > 0)
                    scene.removeByTag(bit + 60);
            }
        }
    }

    // Node tags start at 60; each maps to one bit of a removal mask.
    public final int tagBit(int tag) {
        // For example, tag 68 gives 1 << 8 = 256; the tags used here, 60 to 68, all map to
        // positive single bits.
        return 1 << (tag - 60);
    }
}
