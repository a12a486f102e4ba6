/*
 * Draws a button from up to three bitmaps, one per touch state, and uploads each one to the
 * renderer's texture cache in stages. setImages stores the bitmaps and marks every slot as state 1
 * (waiting). onStop uploads the slot for the current state through loadTexture and builds its
 * texture-coordinate buffer and position quad. drawSelf draws only slots at state 2. With feedback
 * enabled the arrays hold a single slot, and the inherited color matrix shows the state instead of
 * separate images. dispose and setImages hand uploaded bitmaps back to the cache before optionally
 * recycling them.
 */
package button;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Locale;

import app.debug.BitmapCache;
import app.gfx.GameHost;
import app.gfx.TextureCache;

public class ImageButton extends TouchButton {
    public boolean stretchToFit = false;
    public boolean recycleOnDestroy = true;

    public Bitmap[] bitmaps = null;
    public Rect clipRect = new Rect();

    // Per-image load state: 0 unused, 1 waiting for upload, 2 uploaded and drawable.
    public int[] bitmapStates = null;
    public TextureCache.Texture[] textures = null;
    public FloatBuffer[] vertexBuffers = null;

    /**
     * Position quad shared by every slot. updateVertices rebuilds it whenever the size, the
     * stretch mode or an upload changes.
     */
    public FloatBuffer vertexBuffer = null;

    public ImageButton(Bitmap defaultBitmap) {
        this(defaultBitmap, null, null, true);
    }

    public ImageButton(Bitmap defaultBitmap, Bitmap pressedBitmap, Bitmap disabledBitmap, boolean feedbackEnabled) {
        super(new RectF(0, 0, defaultBitmap.getWidth(), defaultBitmap.getHeight()));
        setFeedbackEnabled(feedbackEnabled);
        // With feedback, currentIndex always returns NORMAL, so one slot is enough. Otherwise the
        // slots are indexed by NORMAL, PRESSED and DISABLED.
        allocateArrays(feedbackEnabled ? 1 : 3);
        setStretchToFit(true);
        setRecycleOnDestroy(true);
        setImages(defaultBitmap, pressedBitmap, disabledBitmap);
    }

    private void updateVertices() {
        TextureCache textureCache = GameHost.getRenderer();
        // Without a renderer, vertexBuffer keeps its previous value.
        if (textureCache != null) {
            if (stretchToFit) {
                vertexBuffer = textureCache.createQuadBuffer(0, 0, getWidth(), getHeight());
            }
            else {
                // In fixed mode the clipRect-sized quad is offset by the spare space times the
                // anchor: a width of 100, a clip width of 60 and an anchor.x of 0.5 give x = 20,
                // which centers the image.
                vertexBuffer = textureCache.createQuadBuffer(
                                (getWidth()  - clipRect.width()) * anchor.x,
                                (getHeight() - clipRect.height()) * anchor.y,
                                clipRect.width(), clipRect.height());
            }
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // The TouchButton constructor calls this override before this class's field initializers
        // run, so clipRect is still null at that point and the update is skipped; setImages sizes
        // the button again afterwards.
        if (clipRect == null) return;
        // In fixed mode clipRect keeps its bounds and only the quad moves.
        if (stretchToFit) clipRect.set(0, 0, (int)width, (int)height);
        updateVertices();
    }

    @Override
    public void setSize(RectF rect) {
        setSize(rect.width(), rect.height());
    }

    @Override
    public void drawSelf() {
        int index = currentIndex();
        if (bitmaps[index] == null) return;

        TextureCache.Texture texture = textures[index];
        // Nothing is drawn until the current slot has been uploaded (state 2) and has a nonzero
        // texture id.
        if (texture == null || texture.textureId == 0 || bitmapStates[index] != 2) return;

        GameHost.getRenderer().drawTexture(textures[index].textureId,
                vertexBuffers[index], vertexBuffer,
                clip, alphaFraction, combinedColorMatrix);
    }

    @Override
    public boolean isTouchable() {
        int index = currentIndex();
        // Touches are blocked while the current slot's image waits for upload. With no image for
        // that state, or no renderer, touches pass.
        return bitmaps[index] == null || GameHost.getRenderer() == null || bitmapStates[index] == 2;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Without feedback and without a disabled bitmap, the DISABLED slot is null and drawSelf
        // would draw nothing. Disabling is ignored here so the button stays visible.
        if (!enabled && !isFeedbackEnabled() && bitmaps[DISABLED] == null) return;
        super.setEnabled(enabled);
    }

    @Override
    public void dispose() {
        TextureCache textureCache = GameHost.getRenderer();

        if (textureCache != null) {
            for (int i = 0; i < bitmaps.length; ++i) {
                // Only uploaded slots go to the cache. Every state drops to 0, so nothing draws
                // after disposal.
                if (bitmapStates[i] == 2)
                    textureCache.scheduleRecycle(bitmaps[i]);
                bitmapStates[i] = 0;
            }
        }

        // When this flag is false, the bitmaps are left unrecycled for their owner.
        if (recycleOnDestroy) {
            for (int i = 0; i < bitmaps.length; ++i) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
        }

        super.dispose();
    }

    public void allocateArrays(int size) {
        bitmaps = new Bitmap[size];
        bitmapStates = new int[size];
        textures = new TextureCache.Texture[size];
        vertexBuffers = new FloatBuffer[size];
    }

    public int currentIndex() {
        // With feedback, the single slot serves every state.
        return isFeedbackEnabled() ? NORMAL : getState();
    }

    public void setRecycleOnDestroy(boolean state) {
        recycleOnDestroy = state;
    }

    @Override
    public String getDebugLabel() {
        return BitmapCache.getLabel(bitmaps[currentIndex()]);
    }

    public void setImages(Bitmap newDefaultBitmap,
                          Bitmap newPressedBitmap,
                          Bitmap newDisabledBitmap) {
        TextureCache textureCache = GameHost.getRenderer();

        if (textureCache != null) {
            // The old textures are released before the bitmaps they came from are replaced.
            for (int i = 0; i < bitmaps.length; ++i) {
                if (bitmapStates[i] == 2)
                    textureCache.scheduleRecycle(bitmaps[i]);
            }
        }

        if (recycleOnDestroy) {
            for (int i = 0; i < bitmaps.length; ++i) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
        }

        bitmaps[NORMAL] = newDefaultBitmap;
        if (!isFeedbackEnabled()) {
            bitmaps[PRESSED] = newPressedBitmap;
            bitmaps[DISABLED] = newDisabledBitmap;
        }

        // Resizes the button to the default bitmap, which also resets clipRect in stretch mode and
        // rebuilds the quad.
        setSize(newDefaultBitmap.getWidth(), newDefaultBitmap.getHeight());

        // Every slot, including empty ones, is marked as waiting, so the next onStop uploads
        // whichever slot is current.
        for (int i = 0; i < bitmaps.length; ++i)
            bitmapStates[i] = 1;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bitmaps[NORMAL] == null) return;
        // Marks every slot as waiting again so that onStop uploads them anew.
        Arrays.fill(bitmapStates, 1);
    }

    public void setStretchToFit(boolean value) {
        stretchToFit = value;
        updateVertices();
    }

    public final void createVertexBuffer(int index) {
        TextureCache textureCache = GameHost.getRenderer();
        if (textureCache != null) {
            vertexBuffers[index] = textureCache.createTexCoordBuffer(clipRect, textures[index]);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        int index = currentIndex();
        // Only a slot that is waiting for upload is processed.
        if (bitmapStates[index] != 1) return;

        // A recycled bitmap cannot be uploaded. The slot is reset to 0, and the error names the
        // class and the debug label.
        if (bitmaps[index].isRecycled()) {
            bitmapStates[index] = 0;
            throw new RuntimeException(String.format(Locale.US, "Use recycled image at %s( %s )", this.getClass().getSimpleName(), getDebugLabel()));
        }

        // the renderer reports the new load state through the array
        int[] loadState = {bitmapStates[index]};
        // loadTexture starts from state 1. The state it writes back decides whether drawSelf and
        // isTouchable treat the slot as ready.
        textures[index] = GameHost.getRenderer().loadTexture(bitmaps[index], loadState);
        bitmapStates[index] = loadState[0];
        // The texture-coordinate buffer depends on the texture just loaded and on clipRect, so it
        // is built after loadTexture.
        createVertexBuffer(index);
        updateVertices();
    }
}
