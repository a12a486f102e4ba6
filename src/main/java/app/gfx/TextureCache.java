/*
 * Keeps OpenGL ES 1.0 textures made from Android bitmaps, counts their references, and draws
 * textured quads with them. loadTexture uploads a bitmap once and returns the same Texture on
 * later calls, raising its count; retain also raises the count. scheduleRecycle queues a bitmap,
 * and on every 600th call evictUnused lowers the count of each queued bitmap and deletes textures
 * that reach zero. createTexCoordBuffer and createQuadBuffer build four-vertex buffers in matching
 * order, which drawTexture and drawSprites draw as one triangle strip. textureMap is the one lock
 * for both the map and the pending list, and methods that make GL calls need the thread whose GL
 * context is current.
 */
package app.gfx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import app.debug.ImageMath;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TextureCache {
    /**
     * Flat array of x,y pairs with every coordinate between -0.5 and 0.5; the first and last pair
     * are both (0.0, 0.5), so the outline ends where it starts.
     */
    public final double[] circleVertices = {0.0, 0.5, 0.008727532464108793, 0.5, 0.017460384745873865, 0.5, 0.0262038896415206, 0.5,
            0.03496340597175521, 0.5, 0.043744331762962, 0.5, 0.05255211763283823, 0.5, 0.0613922804514523, 0.5,
            0.07027041735119571, 0.5, 0.07919222016226814, 0.5, 0.08816349035423249, 0.5, 0.09719015456885924, 0.5,
            0.10627828083501105, 0.5, 0.11543409556278156, 0.5, 0.12466400142159036, 0.5, 0.13397459621556135, 0.5,
            0.14337269287940396, 0.5, 0.1528653407293302, 0.5, 0.16245984811645314, 0.5, 0.1721638066448326, 0.5,
            0.18198511713310117, 0.5, 0.1919320175177079, 0.5, 0.2020131129175784, 0.5, 0.21223740810480235, 0.5,
            0.22261434265426805, 0.5, 0.23315382907749932, 0.5, 0.2438662942829307, 0.5, 0.2547627247472144, 0.5,
            0.2658547158307394, 0.5, 0.2771545257263845, 0.5, 0.2886751345948128, 0.5, 0.30043030951378014, 0.5,
            0.31243467595466373, 0.5, 0.32470379659875526, 0.5, 0.33725425842121337, 0.5, 0.35010376910485486, 0.5,
            0.36327126400268045, 0.5, 0.3767770250513971, 0.5, 0.3906428132533586, 0.5, 0.4048920165975035, 0.5,
            0.41954981558863996, 0.5, 0.43464336890811317, 0.5, 0.45020202214891997, 0.5, 0.46625754306883077, 0.5,
            0.48284438740353697, 0.5, 0.5, 0.5, 0.5, 0.48284438740353713, 0.5, 0.4662575430688308, 0.5,
            0.4502020221489201, 0.5, 0.43464336890811334, 0.5, 0.41954981558864, 0.5, 0.4048920165975037, 0.5,
            0.3906428132533587, 0.5, 0.37677702505139715, 0.5, 0.36327126400268045, 0.5, 0.3501037691048549, 0.5,
            0.33725425842121326, 0.5, 0.32470379659875537, 0.5, 0.31243467595466373, 0.5, 0.3004303095137803, 0.5,
            0.288675134594813, 0.5, 0.27715452572638455, 0.5, 0.26585471583073944, 0.5, 0.25476272474721445, 0.5,
            0.24386629428293072, 0.5, 0.23315382907749932, 0.5, 0.22261434265426808, 0.5, 0.2122374081048025, 0.5,
            0.20201311291757837, 0.5, 0.19193201751770794, 0.5, 0.18198511713310125, 0.5, 0.1721638066448327, 0.5,
            0.16245984811645317, 0.5, 0.1528653407293302, 0.5, 0.14337269287940396, 0.5, 0.13397459621556135, 0.5,
            0.12466400142159044, 0.5, 0.11543409556278152, 0.5, 0.10627828083501113, 0.5, 0.0971901545688593, 0.5,
            0.08816349035423253, 0.5, 0.07919222016226816, 0.5, 0.07027041735119585, 0.5, 0.06139228045145231, 0.5,
            0.05255211763283823, 0.5, 0.04374433176296198, 0.5, 0.03496340597175528, 0.5, 0.02620388964152067, 0.5,
            0.01746038474587392, 0.5, 0.008727532464108725, 0.5, 0.0, 0.5, -0.008727532464108725, 0.5,
            -0.01746038474587392, 0.5, -0.02620388964152067, 0.5, -0.03496340597175528, 0.5, -0.04374433176296198, 0.5,
            -0.05255211763283823, 0.5, -0.06139228045145231, 0.5, -0.07027041735119585, 0.5, -0.07919222016226816, 0.5,
            -0.08816349035423253, 0.5, -0.0971901545688593, 0.5, -0.10627828083501113, 0.5, -0.11543409556278152, 0.5,
            -0.12466400142159044, 0.5, -0.13397459621556135, 0.5, -0.14337269287940396, 0.5, -0.1528653407293302, 0.5,
            -0.16245984811645317, 0.5, -0.1721638066448327, 0.5, -0.18198511713310125, 0.5, -0.19193201751770794, 0.5,
            -0.20201311291757837, 0.5, -0.2122374081048025, 0.5, -0.22261434265426808, 0.5, -0.23315382907749932, 0.5,
            -0.24386629428293072, 0.5, -0.25476272474721445, 0.5, -0.26585471583073944, 0.5, -0.27715452572638455, 0.5,
            -0.288675134594813, 0.5, -0.3004303095137803, 0.5, -0.31243467595466373, 0.5, -0.32470379659875537, 0.5,
            -0.33725425842121326, 0.5, -0.3501037691048549, 0.5, -0.36327126400268045, 0.5, -0.37677702505139715, 0.5,
            -0.3906428132533587, 0.5, -0.4048920165975037, 0.5, -0.41954981558864, 0.5, -0.43464336890811334, 0.5,
            -0.4502020221489201, 0.5, -0.4662575430688308, 0.5, -0.48284438740353713, 0.5, -0.5, 0.48284438740353697,
            -0.5, 0.46625754306883077, -0.5, 0.45020202214891997, -0.5, 0.43464336890811317, -0.5, 0.41954981558863996,
            -0.5, 0.4048920165975035, -0.5, 0.3906428132533586, -0.5, 0.3767770250513971, -0.5, 0.36327126400268045,
            -0.5, 0.35010376910485486, -0.5, 0.33725425842121337, -0.5, 0.32470379659875526, -0.5, 0.31243467595466373,
            -0.5, 0.30043030951378014, -0.5, 0.2886751345948128, -0.5, 0.2771545257263845, -0.5, 0.2658547158307394,
            -0.5, 0.2547627247472144, -0.5, 0.2438662942829307, -0.5, 0.23315382907749932, -0.5, 0.22261434265426805,
            -0.5, 0.21223740810480235, -0.5, 0.2020131129175784, -0.5, 0.1919320175177079, -0.5, 0.18198511713310117,
            -0.5, 0.1721638066448326, -0.5, 0.16245984811645314, -0.5, 0.1528653407293302, -0.5, 0.14337269287940396,
            -0.5, 0.13397459621556135, -0.5, 0.12466400142159036, -0.5, 0.11543409556278156, -0.5, 0.10627828083501105,
            -0.5, 0.09719015456885924, -0.5, 0.08816349035423249, -0.5, 0.07919222016226814, -0.5, 0.07027041735119571,
            -0.5, 0.0613922804514523, -0.5, 0.05255211763283823, -0.5, 0.043744331762962, -0.5, 0.03496340597175521,
            -0.5, 0.0262038896415206, -0.5, 0.017460384745873865, -0.5, 0.008727532464108793, -0.5, 0.0, -0.5,
            -0.008727532464108793, -0.5, -0.017460384745873865, -0.5, -0.0262038896415206, -0.5, -0.03496340597175521,
            -0.5, -0.043744331762962, -0.5, -0.05255211763283823, -0.5, -0.0613922804514523, -0.5, -0.07027041735119571,
            -0.5, -0.07919222016226814, -0.5, -0.08816349035423249, -0.5, -0.09719015456885924, -0.5,
            -0.10627828083501105, -0.5, -0.11543409556278156, -0.5, -0.12466400142159036, -0.5, -0.13397459621556135,
            -0.5, -0.14337269287940396, -0.5, -0.1528653407293302, -0.5, -0.16245984811645314, -0.5,
            -0.1721638066448326, -0.5, -0.18198511713310117, -0.5, -0.1919320175177079, -0.5, -0.2020131129175784, -0.5,
            -0.21223740810480235, -0.5, -0.22261434265426805, -0.5, -0.23315382907749932, -0.5, -0.2438662942829307,
            -0.5, -0.2547627247472144, -0.5, -0.2658547158307394, -0.5, -0.2771545257263845, -0.5, -0.2886751345948128,
            -0.5, -0.30043030951378014, -0.5, -0.31243467595466373, -0.5, -0.32470379659875526, -0.5,
            -0.33725425842121337, -0.5, -0.35010376910485486, -0.5, -0.36327126400268045, -0.5, -0.3767770250513971,
            -0.5, -0.3906428132533586, -0.5, -0.4048920165975035, -0.5, -0.41954981558863996, -0.5,
            -0.43464336890811317, -0.5, -0.45020202214891997, -0.5, -0.46625754306883077, -0.5, -0.48284438740353697,
            -0.5, -0.5, -0.5, -0.5, -0.48284438740353713, -0.5, -0.4662575430688308, -0.5, -0.4502020221489201, -0.5,
            -0.43464336890811334, -0.5, -0.41954981558864, -0.5, -0.4048920165975037, -0.5, -0.3906428132533587, -0.5,
            -0.37677702505139715, -0.5, -0.36327126400268045, -0.5, -0.3501037691048549, -0.5, -0.33725425842121326,
            -0.5, -0.32470379659875537, -0.5, -0.31243467595466373, -0.5, -0.3004303095137803, -0.5, -0.288675134594813,
            -0.5, -0.27715452572638455, -0.5, -0.26585471583073944, -0.5, -0.25476272474721445, -0.5,
            -0.24386629428293072, -0.5, -0.23315382907749932, -0.5, -0.22261434265426808, -0.5, -0.2122374081048025,
            -0.5, -0.20201311291757837, -0.5, -0.19193201751770794, -0.5, -0.18198511713310125, -0.5,
            -0.1721638066448327, -0.5, -0.16245984811645317, -0.5, -0.1528653407293302, -0.5, -0.14337269287940396,
            -0.5, -0.13397459621556135, -0.5, -0.12466400142159044, -0.5, -0.11543409556278152, -0.5,
            -0.10627828083501113, -0.5, -0.0971901545688593, -0.5, -0.08816349035423253, -0.5, -0.07919222016226816,
            -0.5, -0.07027041735119585, -0.5, -0.06139228045145231, -0.5, -0.05255211763283823, -0.5,
            -0.04374433176296198, -0.5, -0.03496340597175528, -0.5, -0.02620388964152067, -0.5, -0.01746038474587392,
            -0.5, -0.008727532464108725, -0.5, 0.0, -0.5, 0.008727532464108725, -0.5, 0.01746038474587392, -0.5,
            0.02620388964152067, -0.5, 0.03496340597175528, -0.5, 0.04374433176296198, -0.5, 0.05255211763283823, -0.5,
            0.06139228045145231, -0.5, 0.07027041735119585, -0.5, 0.07919222016226816, -0.5, 0.08816349035423253, -0.5,
            0.0971901545688593, -0.5, 0.10627828083501113, -0.5, 0.11543409556278152, -0.5, 0.12466400142159044, -0.5,
            0.13397459621556135, -0.5, 0.14337269287940396, -0.5, 0.1528653407293302, -0.5, 0.16245984811645317, -0.5,
            0.1721638066448327, -0.5, 0.18198511713310125, -0.5, 0.19193201751770794, -0.5, 0.20201311291757837, -0.5,
            0.2122374081048025, -0.5, 0.22261434265426808, -0.5, 0.23315382907749932, -0.5, 0.24386629428293072, -0.5,
            0.25476272474721445, -0.5, 0.26585471583073944, -0.5, 0.27715452572638455, -0.5, 0.288675134594813, -0.5,
            0.3004303095137803, -0.5, 0.31243467595466373, -0.5, 0.32470379659875537, -0.5, 0.33725425842121326, -0.5,
            0.3501037691048549, -0.5, 0.36327126400268045, -0.5, 0.37677702505139715, -0.5, 0.3906428132533587, -0.5,
            0.4048920165975037, -0.5, 0.41954981558864, -0.5, 0.43464336890811334, -0.5, 0.4502020221489201, -0.5,
            0.4662575430688308, -0.5, 0.48284438740353713, -0.5, 0.5, -0.48284438740353697, 0.5, -0.46625754306883077,
            0.5, -0.45020202214891997, 0.5, -0.43464336890811317, 0.5, -0.41954981558863996, 0.5, -0.4048920165975035,
            0.5, -0.3906428132533586, 0.5, -0.3767770250513971, 0.5, -0.36327126400268045, 0.5, -0.35010376910485486,
            0.5, -0.33725425842121337, 0.5, -0.32470379659875526, 0.5, -0.31243467595466373, 0.5, -0.30043030951378014,
            0.5, -0.2886751345948128, 0.5, -0.2771545257263845, 0.5, -0.2658547158307394, 0.5, -0.2547627247472144, 0.5,
            -0.2438662942829307, 0.5, -0.23315382907749932, 0.5, -0.22261434265426805, 0.5, -0.21223740810480235, 0.5,
            -0.2020131129175784, 0.5, -0.1919320175177079, 0.5, -0.18198511713310117, 0.5, -0.1721638066448326, 0.5,
            -0.16245984811645314, 0.5, -0.1528653407293302, 0.5, -0.14337269287940396, 0.5, -0.13397459621556135, 0.5,
            -0.12466400142159036, 0.5, -0.11543409556278156, 0.5, -0.10627828083501105, 0.5, -0.09719015456885924, 0.5,
            -0.08816349035423249, 0.5, -0.07919222016226814, 0.5, -0.07027041735119571, 0.5, -0.0613922804514523, 0.5,
            -0.05255211763283823, 0.5, -0.043744331762962, 0.5, -0.03496340597175521, 0.5, -0.0262038896415206, 0.5,
            -0.017460384745873865, 0.5, -0.008727532464108793, 0.5, 0.0, 0.5};

    /**
     * Cache entry for one uploaded bitmap; the same instance is returned to every caller that
     * loads that bitmap.
     */
    public static class Texture {
        /**
         * Zero means the entry has no live GL texture: releaseAll and evictUnused set it to 0
         * after deleting, and evictUnused skips entries already at 0.
         */
        public int textureId = 0;
        /**
         * Padded upload size, not the bitmap's own size; createTexCoordBuffer divides pixel
         * coordinates by this and by height.
         */
        public int width = 0;
        public int height = 0;
        /**
         * Starts at 1 on upload and is raised by each cache hit in loadTexture and each retain;
         * only evictUnused lowers it.
         */
        public int refCount = 0;
    }

    // Maps source bitmaps to textures; also used as the lock for the pending list.
    public final Map textureMap = new HashMap();
    /**
     * Bitmaps waiting for evictUnused; guarded by textureMap, and duplicates are kept, so a bitmap
     * queued twice loses two references in one pass.
     */
    public List pendingRecycle = new LinkedList();
    /**
     * Counts evictUnused calls since the last eviction pass and is reset to 0 when it reaches 600.
     */
    public int frameCounter = 0;
    /**
     * Must be set through setViewport before drawTexture or drawSprites is given a non-null clip,
     * since the scissor box is computed from it.
     */
    public SceneRenderer viewport = null;
    public boolean paused = false;
    /**
     * Base for elapsedTime, in System.nanoTime units.
     */
    public long startTime = 0;

    /**
     * Deletes each live texture with its own glDeleteTextures call and zeroes its id, so Texture
     * objects still held by callers show that the GL name is gone, then empties the map and the
     * pending list.
     */
    public void releaseAll() {
        synchronized (textureMap) {
            pendingRecycle.clear();
            for (Iterator it = textureMap.values().iterator(); it.hasNext(); ) {
                Texture tex = (Texture)it.next();
                if (tex.textureId != 0) {
                    deleteTextures(new int[] { tex.textureId });
                    tex.textureId = 0;
                }
            }
            textureMap.clear();
        }
    }

    /**
     * The flush after the delete pushes the command to the GL driver at once instead of leaving it
     * in the command queue.
     */
    public void deleteTextures(int[] textures) {
        GLES10.glDeleteTextures(textures.length, textures, 0);
        GLES10.glFlush();
    }

    /**
     * Draws one quad of four vertices from the given buffers with the bound texture. Blending with
     * GL_ONE and GL_ONE_MINUS_SRC_ALPHA treats texels as premultiplied.
     */
    public void drawTexture(int textureId, FloatBuffer texCoords, FloatBuffer vertices, Rect2 clip, float alpha, ColorMatrix matrix) {
        if (texCoords == null || vertices == null) {
            return;
        }

        GLES10.glEnable(GLES10.GL_BLEND);
        // With GL_ONE as the source factor, the source color is not scaled by its alpha again, so
        // a premultiplied texel is not darkened twice.
        GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        // Back faces are culled. A quad from createQuadBuffer with positive width and height winds
        // counter-clockwise in a y-up space and is drawn, but a negative width or height flips the
        // winding and the quad disappears.
        GLES10.glEnable(GLES10.GL_CULL_FACE);
        GLES10.glCullFace(GLES10.GL_BACK);
        GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureId);
        // loadTexture sets GL_MODULATE as the texture environment, so this color multiplies all
        // four channels; alpha 0.5 halves both the premultiplied color and its coverage, a uniform
        // fade.
        GLES10.glColor4f(alpha, alpha, alpha, alpha);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoords);
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices);

        // The clip is a fraction of the viewport. For example, with the viewport at x 0 and 800
        // wide, clip.x 0.25 and clip.width 0.5 give a scissor from 200 that is 400 wide. A null
        // clip leaves scissoring off and never reads viewport.
        if (clip != null) {
            GLES10.glEnable(GLES10.GL_SCISSOR_TEST);
            GLES10.glScissor(
                (int)(viewport.getViewportX() + clip.x * viewport.getViewportWidth()),
                (int)(viewport.getViewportY() + clip.y * viewport.getViewportHeight()),
                (int)(clip.width * viewport.getViewportWidth()),
                (int)(clip.height * viewport.getViewportHeight())
            );
        }

        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);

        // States are switched off again so the next draw starts with blending, culling and
        // scissoring disabled; the texture binding and current color are left as they are.
        GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glDisable(GLES10.GL_SCISSOR_TEST);
        GLES10.glDisable(GLES10.GL_CULL_FACE);
        GLES10.glDisable(GLES10.GL_BLEND);
    }

    /**
     * Draws the same quad once for each visible SceneNode in sprites, each under its own transform
     * and alpha. Every element must be a SceneNode or the cast fails, and a null list throws at
     * isEmpty.
     */
    public void drawSprites(int textureId, FloatBuffer texCoords, FloatBuffer vertices, Rect2 clip, List sprites) {
        if (texCoords == null || vertices == null || sprites.isEmpty()) {
            return;
        }

        GLES10.glEnable(GLES10.GL_BLEND);
        GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        GLES10.glEnable(GLES10.GL_CULL_FACE);
        GLES10.glCullFace(GLES10.GL_BACK);
        GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureId);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoords);
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices);

        if (clip != null) {
            GLES10.glEnable(GLES10.GL_SCISSOR_TEST);
            GLES10.glScissor(
                (int)(viewport.getViewportX() + clip.x * viewport.getViewportWidth()),
                (int)(viewport.getViewportY() + clip.y * viewport.getViewportHeight()),
                (int)(clip.width * viewport.getViewportWidth()),
                (int)(clip.height * viewport.getViewportHeight())
            );
        }

        for (Iterator it = sprites.iterator(); it.hasNext(); ) {
            SceneNode sprite = (SceneNode)it.next();
            if (!sprite.isVisible()) continue;

            // Push and pop keep each sprite's transform from adding onto the next sprite's, and
            // leave the caller's matrix unchanged after the loop.
            GLES10.glPushMatrix();
            sprite.applyTransform();

            // The alpha is applied per sprite through the same GL_MODULATE color as in
            // drawTexture.
            float alpha = sprite.getAlphaFraction();
            GLES10.glColor4f(alpha, alpha, alpha, alpha);
            GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);

            GLES10.glPopMatrix();
        }

        GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glDisable(GLES10.GL_SCISSOR_TEST);
        GLES10.glDisable(GLES10.GL_CULL_FACE);
        GLES10.glDisable(GLES10.GL_BLEND);
    }

    /**
     * Nanoseconds since startTime; before setStartTime is called, startTime is 0 and this returns
     * the raw nanoTime value.
     */
    public long elapsedTime() { return System.nanoTime() - startTime; }

    // Every 600 calls, drops one reference from each pending bitmap and deletes textures no longer referenced.
    public void evictUnused() {
        // Calls in between do no GL work, so a queued bitmap can wait up to 600 calls before its
        // reference is dropped.
        synchronized (textureMap) {
            frameCounter++;
            if (frameCounter >= 600) {
                frameCounter = 0;
                for (Iterator it = pendingRecycle.iterator(); it.hasNext(); ) {
                    Bitmap bmp = (Bitmap)it.next();
                    Texture tex = (Texture)textureMap.get(bmp);
                    // Entries whose texture is already gone, or bitmaps that were never loaded,
                    // are skipped without touching their count.
                    if (tex == null || tex.textureId == 0) continue;
                    if (tex.refCount > 0) tex.refCount--;
                    // Checked after the decrement, so a texture with one reference left is deleted
                    // in this pass and removed from the map; a later loadTexture of the same
                    // bitmap uploads it again.
                    if (tex.refCount <= 0) {
                        deleteTextures(new int[] { tex.textureId });
                        tex.textureId = 0;
                        textureMap.remove(bmp);
                    }
                }
                // The whole queue is emptied, including bitmaps whose texture survived with a
                // count still above zero; they have to be queued again to lose another reference.
                pendingRecycle.clear();
            }
        }
    }

    public int getUnitCount() { return 1; }
    public void onStart() {}
    /**
     * Raises the count only for a bitmap that already has a texture and returns false otherwise;
     * unlike loadTexture it never uploads. Each successful call needs a matching scheduleRecycle
     * before evictUnused can free the texture.
     */
    public boolean retain(Bitmap source) {
        synchronized (textureMap) {
            Texture tex = (Texture)textureMap.get(source);
            if (tex == null) return false;
            tex.refCount++;
        }
        return true;
    }
    public void recycle() { releaseAll(); }
    public void setViewport(SceneRenderer renderer) { this.viewport = renderer; }
    public void setStartTime(long st) { startTime = st; }
    public void setPaused(boolean paused) { this.paused = paused; }

    // outStatus[0] is set to 2 on success and 0 on failure.
    public Texture loadTexture(Bitmap source, int[] outStatus) {
        // A null bitmap leaves status 0 and makes no GL call.
        if (source == null) {
            outStatus[0] = 0;
            return null;
        }

        Texture tex;
        // On a cache hit the existing texture is returned with its count raised, and no GL call is
        // made.
        synchronized (textureMap) {
            tex = (Texture)textureMap.get(source);
            if (tex != null) {
                tex.refCount++;
                outStatus[0] = 2;
                return tex;
            }
        }

        int[] newTex = new int[1];
        GLES10.glGenTextures(1, newTex, 0);
        // A name of 0 from glGenTextures means no texture was created, so the method reports
        // failure before touching the cache.
        if (newTex[0] == 0) {
            outStatus[0] = 0;
            return null;
        }

        tex = new Texture();
        tex.refCount++;
        tex.textureId = newTex[0];
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, tex.textureId);
        // Linear filtering without mipmaps; a min filter that uses mipmaps would leave the texture
        // incomplete, because only level 0 is uploaded.
        GLES10.glTexParameterf(
            GLES10.GL_TEXTURE_2D,
            GLES10.GL_TEXTURE_MIN_FILTER,
            GLES10.GL_LINEAR
        );

        GLES10.glTexParameterf(
            GLES10.GL_TEXTURE_2D,
            GLES10.GL_TEXTURE_MAG_FILTER,
            GLES10.GL_LINEAR
        );
        // Clamping keeps samples at the quad's edges from wrapping around to the opposite side of
        // the texture.
        GLES10.glTexParameterf(
            GLES10.GL_TEXTURE_2D,
            GLES10.GL_TEXTURE_WRAP_S,
            GLES10.GL_CLAMP_TO_EDGE
        );
        GLES10.glTexParameterf(
            GLES10.GL_TEXTURE_2D,
            GLES10.GL_TEXTURE_WRAP_T,
            GLES10.GL_CLAMP_TO_EDGE
        );
        GLES10.glTexEnvf(
            GLES10.GL_TEXTURE_ENV,
            GLES10.GL_TEXTURE_ENV_MODE,
            GLES10.GL_MODULATE
        );

        // When the rounded size differs from the bitmap's size, the bitmap is drawn at the
        // top-left of a larger ARGB_8888 bitmap, and the remainder stays transparent.
        tex.width = ImageMath.nextPowerOfTwo(source.getWidth());
        tex.height = ImageMath.nextPowerOfTwo(source.getHeight());
        Bitmap tempBitmap = null;
        if (tex.width != source.getWidth() ||
            tex.height != source.getHeight()) {
            tempBitmap = Bitmap.createBitmap(
                tex.width,
                tex.height,
                Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(tempBitmap);
            canvas.drawBitmap(source, 0f, 0f, null);
        }

        if (tempBitmap != null) {
            // texImage2D copies the pixels into GL, so the temporary bitmap can be recycled right
            // after; the caller's source bitmap is never recycled here.
            GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, tempBitmap, 0);
            tempBitmap.recycle();
        } else {
            GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, source, 0);
        }

        // The lookup and the insert are locked, and the entry appears only after the upload.
        synchronized (textureMap) {
            textureMap.put(source, tex);
        }

        outStatus[0] = 2;
        return tex;
    }

    /**
     * Unlike releaseAll, this makes no GL call, so it can run without a current context; GL names
     * of the dropped entries are not deleted, and their Texture objects keep their textureId.
     */
    public void clear() {
        synchronized (textureMap) {
            pendingRecycle.clear();
            textureMap.clear();
        }
    }

    /**
     * Only queues the bitmap; its reference is dropped on evictUnused's next pass, and a null
     * bitmap is ignored.
     */
    public void scheduleRecycle(Bitmap source) {
        synchronized (textureMap) {
            if (source != null) {
                pendingRecycle.add(source);
            }
        }
    }

    /**
     * Turns a pixel rectangle of the source bitmap into texture coordinates over the padded
     * texture. For example, with a padded width of 128, rect.right 100 gives 0.78125. Returns null
     * when either argument is null, and drawTexture and drawSprites then draw nothing.
     */
    public FloatBuffer createTexCoordBuffer(Rect source, Texture tex) {
        if (source == null || tex == null) {
            return null;
        }

        float left = (float)source.left / tex.width;
        float top = (float)source.top / tex.height;
        float right = (float)source.right / tex.width;
        float bottom = (float)source.bottom / tex.height;

        // Pairs follow the vertex order of createQuadBuffer: the rect's bottom goes on the quad's
        // lower y edge and its top on y + height, so the image appears upright when y points up.
        float[] texCoords = new float[] {
            left,  bottom,
            right, bottom,
            left,  top,
            right, top
        };

        // Eight floats of four bytes each; GL reads this memory directly, so the buffer is direct
        // and in native byte order.
        ByteBuffer buf = ByteBuffer.allocateDirect(8 * 4);
        buf.order(ByteOrder.nativeOrder());

        FloatBuffer texBuffer = buf.asFloatBuffer();
        texBuffer.put(texCoords);
        ((Buffer) texBuffer).position(0);
        return texBuffer;
    }

    /**
     * Builds four vertices for a GL_TRIANGLE_STRIP. For example, x 0, y 0, width 2 and height 1
     * give (0,0), (2,0), (0,1), (2,1), which makes two triangles that share the diagonal from
     * (2,0) to (0,1).
     */
    public FloatBuffer createQuadBuffer(float x,
                                        float y,
                                        float width,
                                        float height) {
        float[] vertices = new float[] {
            x,         y,
            x + width, y,
            x,         y + height,
            x + width, y + height
        };

        // Same layout and reasons as the buffer in createTexCoordBuffer: 32 direct bytes in native
        // order, rewound before it is returned.
        ByteBuffer buf = ByteBuffer.allocateDirect(8 * 4);
        buf.order(ByteOrder.nativeOrder());

        FloatBuffer vertexBuffer = buf.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
        return vertexBuffer;
    }
}
