/*
 * Robolectric tests on a Host driven frame by frame. An ease-out move must be partway after 500
 * frames and at its target after 800 more, and a tap must click a button only inside it. Reading
 * zero bytes from a pack must give an empty array.
 */
package app.gfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import animation.MoveToAction;
import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.lobby.BaseScene;
import easing.EaseOutAction;
import host.Host;
import host.ShadowGl2ActivityManager;
import host.ShadowXml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h640dp-land-mdpi", shadows = {ShadowXml.class, ShadowGl2ActivityManager.class})
public class EngineTest {
    @Test
    public void easedMoveRunsWithFramesAndButtonTapCallsListener() {
        Host host = new Host().start();
        host.frames(1500);
        BaseScene scene = host.scene();
        TexturedSprite sprite = new TexturedSprite(AppUtil.loadAssetBitmap("pointer.png"));
        sprite.setPosition(100, 100);
        boolean[] clicked = {false};
        Button2 button = new Button2(new TexturedSprite(AppUtil.loadAssetBitmap("fill0.png")),
                new TexturedSprite(AppUtil.loadAssetBitmap("fill1.png")));
        button.setPosition(600, 100);
        button.setListener(b -> clicked[0] = true);
        // The children and the action are added inside one block synchronized on
        // GameHost.getLock(), so other holders of that lock wait until all three are in place.
        synchronized (GameHost.getLock()) {
            scene.addChild(sprite);
            scene.addChild(button);
            // EaseOutAction turns elapsed fraction t into 1-(1-t)², so at t 0.5 the move action
            // gets progress 0.75.
            sprite.addComponent(new EaseOutAction(new MoveToAction(400, 100, 1000)));
        }
        host.frames(500);
        // After 500 frames the move must have begun but not ended.
        assertTrue(sprite.getX() > 100 && sprite.getX() < 400);
        host.frames(800);
        // After 1300 frames in all, x must equal the target 400 within 0.01.
        assertEquals(400f, sprite.getX(), 0.01f);

        // This tap is 20 pixels right of the button's right edge at its vertical middle, so it
        // must miss.
        host.tap(600 + button.getWidth() + 20, 100 + button.getHeight() / 2);
        assertFalse(clicked[0]);
        // The button's centre, so the listener must set the flag.
        host.tap(600 + button.getWidth() / 2, 100 + button.getHeight() / 2);
        assertTrue(clicked[0]);
    }

    @Test
    public void aPackEntryOfNoBytesReadsAsNone() throws Exception {
        BufferedInputStream pack = new BufferedInputStream(new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Asks readBytes for 0 bytes from a three-byte stream.
        FutureTask<byte[]> read = new FutureTask<>(() -> new IndexedBitmapLoader().readBytes(pack, 0));
        Thread reader = new Thread(read);
        reader.setDaemon(true); // a read that never ends is left behind
        reader.start();
        // If the read blocks, get throws after 30 seconds and the test fails.
        assertEquals(0, read.get(30, TimeUnit.SECONDS).length);
    }
}
