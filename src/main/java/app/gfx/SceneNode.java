/*
 * Implements a 2D scene-graph node: each node owns an ordered child list, attached Actions,
 * position/anchor/scale/rotation/skew state, alpha, color matrices and an optional clip rectangle.
 * Setters mark the node and its subtree dirty; updateMatrix rebuilds a column-major 4x4
 * localTransform on the CPU only when dirty, and computeWorldTransform chains these up the parent
 * links for hit testing. draw walks the tree: sort children by z-order then insertion serial,
 * refresh bounds, push alpha down, combine color matrices, push a GL matrix, draw negative-z
 * children, the node itself, the rest, then pop. Removal paths notify RemoveListener; dispose
 * tears down a whole subtree.
 */
package app.gfx;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES10;

import animation.Action;
import animation.ActionManager;
import app.debug.BitmapCache;
import app.debug.ImageMath;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Each node serves as the Comparator for sorting its own children list.
 */
public class SceneNode implements Comparator {
    /**
     * Shared counter behind insertOrder; it only grows, so a later add or reorder always sorts
     * after earlier siblings with the same zOrder.
     */
    public static long serial;
    public SceneNode parent = null;
    public boolean visible = true; // 可见
    public long key = 0L;
    public String name = "";
    public Object userData = null;
    public Object extra = null;
    public int zOrder = 0;
    public long insertOrder = 0L;
    public boolean sortDirty = false;
    public List children = new LinkedList();
    public List components = new LinkedList();
    public float[] inverseMatrix = new float[16];
    public float[] tempPoint = new float[4];
    public float[] mappedPoint = new float[4];
    public float[] localMatrix = new float[16];
    public float[] scratchMatrix = new float[16];
    public float[] skewMatrix = null;
    public float[] localTransform = new float[16];
    public float[] worldTransform = new float[16];
    public PointF scratchPoint = new PointF();
    public Matrix matrix = null;
    public boolean boundsDirty = false; // bounds
    /**
     * Starts true so the first updateMatrix call builds localTransform.
     */
    public boolean matrixDirty = true;// matrix
    public PointF position = new PointF();
    public PointF anchor = new PointF(0.0F, 0.0F);//锚点
    public float width = 0.0F, height = 0.0F;
    public PointF scale = new PointF(1f, 1f), scalePivot = new PointF(0.5f, 0.5f);
    public float rotation = 0.0F, rotationAxisX = 0.0F, rotationAxisY = 0.0F, rotationAxisZ = 1f;
    public PointF rotationCenter = new PointF(0.5F, 0.5F);
    public PointF skew = new PointF(0f, 0f), skewCenter = new PointF(0.5f, 0.5f);
    public boolean alphaPending = false;
    public int alpha = 0xFF;
    public float alphaFraction = 1f;

    public ColorMatrix colorMatrixA = null, colorMatrixB = null, colorMatrixC = null;
    public ColorMatrix combinedColorMatrix = null;
    public ColorMatrix ownColorMatrix = null;
    public ColorMatrixColorFilter colorFilter = null;
    public boolean autoSize = false;
    public Rect2 clip = null;
    public Rect2 tempClip = null;
    public RectF bounds = new RectF();
    public RemoveListener removeListener = null;

    /**
     * Pre-increments, so the first serial handed out is 1.
     */
    public static long nextSerial() {
        ++serial;
        return serial;
    }

    public Object getUserData() {
        return userData;
    }

    public void setRotation(float r, float fx, float fy) {
        rotation = r;
        setRotationCenter(fx, fy);
    }

    public float getHeight() {
        return height;
    }

    public void setScale(float s) {
        setScale(s, s);
    }

    public float[] getWorldTransform() {
        return computeWorldTransform(null);
    }

    public void setScale(float fx, float fy) {
        setScaleAndPivot(fx, fy, scalePivot.x, scalePivot.y);
    }

    /**
     * Fills this node's worldTransform with localTransform times the given matrix (identity if
     * null), then hands it to the parent, which multiplies its own localTransform on the left, and
     * so on up. The array returned belongs to the topmost ancestor, so a later call on any node
     * under the same root overwrites it.
     */
    public final float[] computeWorldTransform(float[] matrix) {
        computeTransform(matrix);
        if (parent != null) {
            return parent.computeWorldTransform(worldTransform);
        }
        return worldTransform;
    }

    public SceneNode getParent() {
        return parent;
    }

    public void setScaleAndPivot(float fx, float fy, float f2x, float f2y) {
        scale.set(fx, fy);
        setScalePivot(f2x, f2y);
    }

    public void setClip(float nc_x, float nc_y, float nc_width, float nc_height) {
        if (tempClip == null)
            tempClip = new Rect2();
        tempClip.set(nc_x, nc_y, nc_width, nc_height);
        applyClip(tempClip);
    }

    public PointF getPosition() {
        return position;
    }

    /**
     * A null rect clears the clip on the whole subtree; otherwise the values are copied into this
     * node's own Rect2 and that rect is pushed to every descendant.
     */
    public void applyClip(Rect2 nc_rectn) {
        if (nc_rectn == null)
            clip = null;
        else if (clip == null)
            clip = new Rect2(nc_rectn);
        else
            clip.set(nc_rectn);
        for (SceneNode node : (List<SceneNode>) children)
            node.applyClip(clip);
    }

    /**
     * Left edge is position minus the anchor share of width, shifted further by the growth scaling
     * adds before the pivot. Example: x=50, w=100, anchor 0.5, pivot 0.5, scale 2: left = 50-50-50
     * = -50, right = -50+200 = 150, so the box stays centred on 50. Rotation and skew are not
     * applied.
     */
    public RectF getLocalBounds() {
        final float w = width, h = height;
        float sx = scale.x, sy = scale.y;
        float left = position.x - w * anchor.x;
        left -= w * scalePivot.x * (sx - 1f);
        float top = position.y - h * anchor.y;
        top -= h * scalePivot.y * (sy - 1f);
        RectF b = new RectF(left, top, left + w * sx, top + h * sy);
        return b;
    }

    public void setSize(float w, float h) {
        // Marks dirty before the size changes so children rebuild their transforms as well.
        markDirty();
        width = w;
        height = h;
        bounds.set(0.0F, 0.0F, w, h);
    }

    public void setSize(RectF r) {
        setSize(r.width(), r.height());
    }

    public float getRotation() {
        return rotation;
    }

    public PointF getScale() {
        return scale;
    }

    public void setKey(long j) {
        key = j;
    }

    /**
     * Product of scale.x up the parent chain; a child at 2 under a parent at 0.5 reports 1.
     */
    public float getWorldScaleX() {
        if (parent == null) {
            return scale.x;
        } else {
            return scale.x * parent.getWorldScaleX();
        }
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public float getWorldScaleY() {
        if (parent == null)
            return scale.y;
        return scale.y * parent.getWorldScaleY();
    }

    /**
     * The parent hands out a new serial, so the node moves after siblings sharing the same zOrder.
     */
    public void setZOrder(int i) {
        zOrder = i;
        if (parent != null) {
            parent.reorderChild(this, i);
        }
    }

    public Rect2 getClip() {
        return clip;
    }

    /**
     * Sorts ascending by zOrder then insertOrder via compare; skipped when no add or reorder
     * happened since the last sort.
     */
    public final void sortChildren() {
        if (sortDirty) {
            Collections.sort(children, this);
            sortDirty = false;
        }
    }

    public int getKeyInt() {
        // Narrowing cast keeps only the low 32 bits of the key.
        return (int) key;
    }

    /**
     * Stops the action through ActionManager before dropping it; actions not in the list are left
     * alone.
     */
    public void removeComponent(Action a) {
        if (components.contains(a)) {
            ActionManager.stop(a);
            components.remove(a);
        }
    }

    public float getWidth() {
        return width;
    }

    public void clearComponents() {
        for (Action action : (List<Action>) components)
            ActionManager.stop(action);
        components.clear();
    }

    /**
     * Offsets the own local box by the sum of every ancestor's local-box top-left corner, keeping
     * the own width and height. Rotation, skew and ancestor scale are ignored.
     */
    public RectF getGlobalBounds() {
        PointF p = new PointF();
        for (SceneNode node = getParent(); node != null; node = node.getParent()) {
            RectF b = node.getLocalBounds();
            p.x += b.left;
            p.y += b.top;
        }
        RectF rf = new RectF(getLocalBounds());
        rf.left += p.x;
        rf.top += p.y;
        rf.right = rf.left + getLocalBounds().width();
        rf.bottom = rf.top + getLocalBounds().height();
        return rf;
    }

    public void clearComponentsRecursive() {
        clearComponents();
        for (SceneNode node : (List<SceneNode>) children)
            node.clearComponentsRecursive();
    }

    public float getX() {
        return position.x;
    }

    /**
     * A null parent matrix means identity; the result is localTransform multiplied on the left of
     * it, written into worldTransform.
     */
    public void computeTransform(float[] f) {
        if (f == null)
            android.opengl.Matrix.setIdentityM(localMatrix, 0);
        else
            System.arraycopy(f, 0, localMatrix, 0, 16);
        updateMatrix();
        android.opengl.Matrix.multiplyMM(worldTransform, 0, localTransform, 0, localMatrix, 0);
    }

    public float getY() {
        return position.y;
    }

    /**
     * With autoSize, maps the local origin through the world transform and sets the clip to that
     * screen point with the world-scaled size; setClip then pushes this clip to all children.
     */
    public void updateBounds() {
        bounds.set(0.0F, 0.0F, width, height);
        if (autoSize) {
            float[] matrix = getWorldTransform();
            tempPoint[0] = 0f;
            tempPoint[1] = 0f;
            ImageMath.multiplyVector(mappedPoint, matrix, tempPoint);
            setClip(mappedPoint[0], mappedPoint[1], getWidth() * getWorldScaleX(), getHeight() * getWorldScaleY());
        }
    }

    public int getZOrder() {
        return zOrder;
    }

    public void draw() {
        if (!visible)
            return;
        // Order matters: children must be sorted before the z-split loop below, and transforms and
        // alpha refreshed before anything is drawn.
        ensureSorted();
        updateTransforms();
        propagateAlpha();
        // A fresh matrix is allocated every frame while any source is set; once created it is
        // kept, so if all sources are cleared later it is reset to identity each frame.
        if (ownColorMatrix != null || colorMatrixA != null || colorMatrixB != null || colorMatrixC != null)
            combinedColorMatrix = new ColorMatrix();
        if (combinedColorMatrix != null) {
            combinedColorMatrix.reset();
            // Own matrix first, then A, B and C post-concatenated in that order.
            if (ownColorMatrix != null)
                combinedColorMatrix.set(ownColorMatrix);
            if (colorMatrixA != null)
                combinedColorMatrix.postConcat(colorMatrixA);
            if (colorMatrixB != null)
                combinedColorMatrix.postConcat(colorMatrixB);
            if (colorMatrixC != null)
                combinedColorMatrix.postConcat(colorMatrixC);
        }
        TextureCache textureCache = GameHost.getRenderer();
        // A single texture unit selects the fixed-function GLES10 matrix stack; otherwise the
        // renderer is a TexturedDrawer with its own stack, and the pop below must use the same
        // branch.
        if (textureCache.getUnitCount() == 1)
            GLES10.glPushMatrix();
        else {
            TexturedDrawer texturedDrawer = (TexturedDrawer) textureCache;
            texturedDrawer.pushMatrix();
        }
        applyTransform();
        if (children.size() == 0)
            drawSelf();
        else {
            // children with a negative z-order are drawn before the node itself
            Iterator<SceneNode> iterator = children.iterator();
            boolean flag = false;
            SceneNode node = null;
            for (; iterator.hasNext(); ) {
                node = iterator.next();
                if (node.zOrder < 0) {
                    node.draw();
                } else {
                    flag = true;
                    break;
                }
            }
            drawSelf();
            if (flag)
                node.draw();
            while (iterator.hasNext()) {
                iterator.next().draw();
            }
        }
        if (textureCache.getUnitCount() == 1)
            GLES10.glPopMatrix();
        else {
            ((TexturedDrawer) textureCache).popMatrix();
        }
    }

    /**
     * Hook for subclasses; the base node draws nothing itself.
     */
    public void drawSelf() {
    }

    public void applyTransform() {
        final float w = getWidth();
        final float h = getHeight();
        TextureCache textureCache = GameHost.getRenderer();
        // Fixed-function path, same order as getLocalBounds: move to the anchored top-left, rotate
        // about rotationCenter, then shift for the scale pivot and scale.
        if (textureCache.getUnitCount() == 1) {
            //map
            GLES10.glTranslatef(position.x - w * anchor.x, position.y - h * anchor.y, 0f);

            //rotate in map
            float cx = w * rotationCenter.x;
            float cy = h * rotationCenter.y;
            GLES10.glTranslatef(cx, cy, 0.0F);
            // Rotation runs about the negative z axis, matching the negated angle used in
            // updateMatrix.
            GLES10.glRotatef(rotation, 0, 0, -1.0F);
            GLES10.glTranslatef(-cx, -cy, 0);
            GLES10.glTranslatef(-(w * scalePivot.x * (scale.x - 1f)), -(h * scalePivot.y * (scale.y - 1f)), 0);
            GLES10.glScalef(scale.x, scale.y, 1f);
        } else {
            float[] model = ((TexturedDrawer) textureCache).getModelMatrix();
            updateMatrix();
            // Copies the model matrix first because multiplyMM may not write into an array it is
            // also reading.
            System.arraycopy(model, 0, scratchMatrix, 0, 16);
            android.opengl.Matrix.multiplyMM(model, 0, scratchMatrix, 0, localTransform, 0);
        }
    }

    public boolean isTouchable() {
        return true;
    }

    public boolean isVisible() {
        return visible;
    }

    public void markDirty() {
        // Skips when both flags are already set, so repeated setters in one frame do not walk the
        // subtree again.
        if (!matrixDirty || !boundsDirty) {
            matrixDirty = true;
            boundsDirty = true;
            for (SceneNode node : (List<SceneNode>) children)
                node.markDirty();
        }
    }

    public void translate(float x, float y) {
        setPosition(getX() + x, getY() + y);
    }

    /**
     * Default touch handling only reports whether the point lands inside the node.
     */
    public boolean onTouch(float x, float y, int act) {
        return containsPoint(x, y);
    }

    public void addChild(SceneNode node) {
        if (node == null)
            return;
        addChild(node, node.zOrder);
    }

    public void addChild(SceneNode node, int z) {
        if (node == null)
            return;
        // Only logs; the node is still re-parented here without being taken out of any other
        // parent's list.
        if (node.parent != null) {
            BitmapCache.logDebug(String.format(Locale.US,
                    "%s( %s ) already has a parent.", getClass()
                            .getSimpleName(), getDebugLabel()));
        }
        sortDirty = true;
        node.parent = this;
        // New serial puts the child after existing siblings of equal zOrder once sorted.
        node.insertOrder = nextSerial();
        node.zOrder = z;
        node.markDirty();
        children.add(node);
        // A parent clip always overwrites the child's own clip.
        if (clip != null) {
            if (node.getClip() != null) {
                BitmapCache.logDebug(String.format(Locale.US,
                        "%s( %s ) scissor overwrited by parent.", getClass()
                                .getSimpleName(), getDebugLabel()));

            }
            node.applyClip(clip);
        }
    }

    /**
     * Disposes and notifies each child without removing it through the iterator, then clears the
     * list once at the end. Since dispose calls this method on each child, the whole subtree is
     * torn down.
     */
    public void removeAllChildren() {
        Iterator<SceneNode> iterator = children.iterator();
        do {
            if (!iterator.hasNext()) {
                children.clear();
                return;
            }
            SceneNode scene_node = iterator.next();
            scene_node.dispose();
            if (scene_node.removeListener != null) {
                scene_node.removeListener.onRemoved(scene_node);
            }
        } while (true);
    }

    /**
     * Matches by identity and removes only the first match; the child is neither disposed nor has
     * its parent link cleared here.
     */
    public void removeChild(SceneNode toRemove) {
        if (toRemove != null) {
            for (Iterator<SceneNode> it = children.iterator(); it.hasNext(); ) {
                if (it.next() == toRemove) {
                    it.remove();
                    if (toRemove.removeListener != null) {
                        toRemove.removeListener.onRemoved(toRemove);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareChildren((SceneNode) obj, (SceneNode) obj1);
    }

    public void dispose() {
        clearComponents();
        removeAllChildren();
        parent = null;
    }

    /**
     * Takes out the first direct child whose key matches and notifies its listener, but does not
     * dispose it; null when none matches.
     */
    public SceneNode detachChildByKey(long k) {
        Iterator<SceneNode> iterator = children.iterator();
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            SceneNode scene_node = (SceneNode) iterator.next();
            if (scene_node.key == k) {
                iterator.remove();
                if (scene_node.removeListener != null) {
                    scene_node.removeListener.onRemoved(scene_node);
                }
                return scene_node;
            }
        } while (true);
    }

    /**
     * Example: z 1 vs z 0 gives 1; equal z with serials 3 and 7 gives -1; 0 only for the same
     * serial.
     */
    public int compareChildren(SceneNode obj, SceneNode obj1) {
        int lv = obj.zOrder;
        int rv = obj1.zOrder;
        if (lv < rv)
            return -1;
        if (lv > rv)
            return 1;
        long lo = obj.insertOrder;
        long ro = obj1.insertOrder;
        if (lo < ro)
            return -1;
        if (lo > ro) {
            return 1;
        }
        return 0;
    }

    /**
     * Detach by key, then dispose the detached subtree.
     */
    public void removeByTag(long k) {
        SceneNode scene_node = detachChildByKey(k);
        if (scene_node != null) {
            scene_node.dispose();
        }
    }

    public boolean containsPoint(float x, float y) {
        return hitTest(x, y, null);
    }

    /**
     * Clears the parent link itself, since removeChild leaves it set.
     */
    public void removeFromParent() {
        if (parent != null) {
            parent.removeChild(this);
            parent = null;
        }
    }

    /**
     * The clip test uses the raw coordinates and is half-open: x equal to clip.right() is outside.
     * The point is then mapped through the inverted world transform and tested against the local
     * bounds (0,0,width,height). Int casts truncate toward zero, so a mapped x of -0.7 is tested
     * as 0.
     */
    public boolean hitTest(float x, float y, float[] mapped) {
        if (clip != null && (x < clip.x || x >= clip.right() || y < clip.y || y >= clip.bottom()))
            return false;
        float[] matrix = getWorldTransform();
        android.opengl.Matrix.invertM(inverseMatrix, 0, matrix, 0);
        tempPoint[0] = x;
        tempPoint[1] = y;
        ImageMath.multiplyVector(mappedPoint, inverseMatrix, tempPoint);
        // When a caller passes an array, it receives all four mapped components for its own use.
        if (mapped != null) {
            mapped[0] = mappedPoint[0];
            mapped[1] = mappedPoint[1];
            mapped[2] = mappedPoint[2];
            mapped[3] = mappedPoint[3];
        }
        return bounds.contains((int) mappedPoint[0], (int) mappedPoint[1]);
    }

    public void destroy() {
        removeFromParent();
        dispose();
    }

    public String getDebugLabel() {
        return "";
    }

    /**
     * Only records the new order and flags a sort; the list is reordered at the next ensureSorted.
     */
    public void reorderChild(SceneNode node, int z) {
        if (node != null) {
            sortDirty = true;
            node.insertOrder = nextSerial();
            node.zOrder = z;
        }
    }

    /**
     * Children are handled before this node's own actions; onStop below uses the same order.
     */
    public void onStart() {
        for (SceneNode node : (List<SceneNode>) children)
            node.onStart();
        for (Action action : (List<Action>) components)
            action.onReset();
    }

    /**
     * Clears the matrices of descendants only, not this node's.
     */
    public void resetColorFilters() {
        for (SceneNode node : (List<SceneNode>) children) {
            node.clearColorMatrix();
            node.resetColorFilters();
        }
    }

    /**
     * Pushes this node's alpha to each direct child with the pending flag set, so every child
     * forwards it when it draws, overwriting descendants' own alpha. The flag is cleared even when
     * there are no children.
     */
    public void propagateAlpha() {
        if (alphaPending) {
            for (SceneNode node : (List<SceneNode>) children)
                node.applyAlpha(alpha, true);
        }
        alphaPending = false;
    }

    public void clearColorMatrix() {
        ownColorMatrix = null;
        colorFilter = null;
    }

    public void ensureSorted() {
        if (sortDirty)
            sortChildren();
    }

    /**
     * setTarget and the list add happen only the first time; ActionManager.run is called on every
     * call.
     */
    public void addComponent(Action a) {
        if (components.contains(a) == false) {
            a.setTarget(this);
            components.add(a);
        }
        ActionManager.run(a);
    }

    /**
     * Walks to the root first so ancestors refresh their bounds and clips before this node does.
     */
    public void updateTransforms() {
        if (parent != null)
            parent.updateTransforms();
        if (boundsDirty) {
            updateBounds();
            boundsDirty = false;
        }
    }

    public void setAlpha(int a) {
        applyAlpha(a, true);
    }

    public void onStop() {
        for (SceneNode node : (List<SceneNode>) children)
            node.onStop();
        for (Action action : (List<Action>) components)
            action.onLoad();
    }

    public void applyAlpha(int a, boolean pending) {
        alpha = a;
        // Maps 0..255 to 0..1; for example 128 gives about 0.502.
        alphaFraction = (alpha / 255f);
        alphaPending = pending;
    }

    // 全在cpu上算matrix算，而不是在GLES的gl里算
    public final void updateMatrix() {
        // Clearing the flag first means the rebuild below runs once per dirty change.
        if (!matrixDirty)
            return;
        matrixDirty = false;
        // Copies getWidth/getHeight into the fields so subclasses overriding those getters feed
        // the bounds.
        width = getWidth();
        height = getHeight();
        bounds.set(0.0F, 0.0F, width, height);
        float tx = 0.0F, ty = 0.0F, tz = 0.0F;
        final float px = position.x;
        tx = px;
        final float py = position.y;
        ty = py;
        // u and v hold the sine and cosine of the negated rotation angle
        double u = 0;
        double v = 1;
        // Example: rotation 90 gives u = sin(-90°) = -1 and v = cos(-90°) = 0.
        if (rotation != 0.0F) {
            double radians = Math.toRadians(rotation);
            u = 0.0f - radians;
            radians = Math.cos(u);
            u = Math.sin(u);
            v = radians;
        }
        boolean isSkew = false;
        if (skew.x != 0.0F || skew.y != 0.0F) {
            isSkew = true;
        }
        // Without skew, the translation absorbs the anchor, scale-pivot and rotation-centre
        // offsets; with skew the raw position is used and the skew branch below adjusts instead.
        if (!isSkew) {
            if (anchor.x != 0.0F || anchor.y != 0.0F) {
                final float x = px - anchor.x * getWidth();
                final float y = py - anchor.y * getHeight();
                tx = x;
                ty = y;
            }
            if (scale.x != 1.0F || scale.y != 1.0F) {
                final float cx = scalePivot.x * width;
                final float cy = scalePivot.y * height;
                final float x = tx - cx * (scale.x - 1.0F);
                final float y = ty - cy * (scale.y - 1.0F);
                tx = x;
                ty = y;
            }
            // Adds the shift that keeps the rotation centre fixed. Example: w=h=100, centre 0.5,
            // scale 1, rotation 90 about z: cx=cy=50 gives x = tx, y = ty+100; the matrix maps
            // local (50,50) to (50,-50), plus that shift lands at (tx+50, ty+50), where the
            // unrotated centre sits.
            if (rotation != 0.0F) {
                final float cx = rotationCenter.x * width * scale.x;
                final float cy = rotationCenter.y * height * scale.y;
                final float x = (float) (tx
                        + (cx - (cx * (rotationAxisX * rotationAxisX * (1.0 - v) + v) + cy
                        * (rotationAxisX * rotationAxisY * (1.0 - v) - rotationAxisZ * u) + tz
                        * (rotationAxisX * rotationAxisZ * (1.0 - v) + rotationAxisY * u))));
                final float y = (float) (ty
                        + (cy - (cx * (rotationAxisX * rotationAxisY * (1.0 - v) + rotationAxisZ * u) + cy
                        * (rotationAxisY * rotationAxisY * (1.0 - v) + v) + tz
                        * (rotationAxisY * rotationAxisZ * (1.0 - v) - rotationAxisX * u))));
                final float z = (float) (tz
                        + (0.0F - (cx * (rotationAxisX * rotationAxisZ * (1.0 - v) - rotationAxisY * u) + cy
                        * (rotationAxisY * rotationAxisZ * (1.0 - v) + rotationAxisX * u) + 0.0F
                        * (rotationAxisZ * rotationAxisZ * (1.0 - v) + v))));
                tx = x;
                ty = y;
                tz = z;
            }
        }
        // Upper 3x3 is the rotation about the given axis by the negated angle, in OpenGL
        // column-major order, with the first column scaled by scale.x and the second by scale.y;
        // elements 12 to 14 hold the translation.
        float axisX = rotationAxisX;
        float axisY = rotationAxisY;
        float axisZ = rotationAxisZ;
        double oneMinusV = 1.0 - v;
        localTransform[0] = (float) ((axisX * axisX * oneMinusV + v) * scale.x);
        localTransform[1] = (float) ((axisX * axisY * oneMinusV + axisZ * u) * scale.x);
        localTransform[2] = (float) ((axisX * axisZ * oneMinusV - axisY * u) * scale.x);
        localTransform[3] = 0.0F;
        localTransform[4] = (float) ((axisX * axisY * oneMinusV - axisZ * u) * scale.y);
        localTransform[5] = (float) ((axisY * axisY * oneMinusV + v) * scale.y);
        localTransform[6] = (float) ((axisZ * axisY * oneMinusV + axisX * u) * scale.y);
        localTransform[7] = 0.0F;
        localTransform[8] = (float) (axisX * axisZ * oneMinusV + axisY * u);
        localTransform[9] = (float) (axisY * axisZ * oneMinusV - axisX * u);
        localTransform[10] = (float) (axisZ * axisZ * oneMinusV + v);
        localTransform[11] = 0.0F;
        localTransform[12] = tx;
        localTransform[13] = ty;
        localTransform[14] = tz;
        localTransform[15] = 1.0F;
        if (isSkew) {
            if (skewMatrix == null)
                skewMatrix = new float[16];
            android.opengl.Matrix.setIdentityM(skewMatrix, 0);
            // Element 1 shears y by x with tan(skew.y), element 4 shears x by y with tan(skew.x).
            skewMatrix[1] = (float) Math.tan(Math.toRadians(skew.y));
            skewMatrix[4] = (float) Math.tan(Math.toRadians(skew.x));
            System.arraycopy(localTransform, 0, scratchMatrix, 0, 16);
            // Post-multiplying applies the skew to local points before rotation and scale; the
            // translateM below then moves the skewed box to account for the skew centre and
            // anchor.
            android.opengl.Matrix.multiplyMM(localTransform, 0, scratchMatrix, 0, skewMatrix, 0);
            android.opengl.Matrix.translateM(localTransform, 0, (-skewCenter.x * skewMatrix[4] - anchor.x)
                            * width + skewMatrix[4] * anchor.y * height,
                    (-skewCenter.y * skewMatrix[1] - anchor.y)
                            * height + anchor.x * skewMatrix[1] * width,
                    0.0F);

        }
    }

    /**
     * Out-of-range values fall back to 0, so setAnchor(1.5, 0.5) stores (0, 0.5); NaN fails both
     * comparisons and is stored unchanged.
     */
    public void setAnchor(float fx, float fy) {
        markDirty();
        if (fx < 0 || fx > 1) {
            fx = 0;
        }
        if (fy < 0 || fy > 1) {
            fy = 0;
        }
        anchor.set(fx, fy);
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Out-of-range values fall back to the centre, 0.5; setScalePivot below follows the same rule.
     */
    public void setRotationCenter(float fx, float fy) {
        markDirty();
        if (fx < 0 || fx > 1) {
            fx = 0.5f;
        }
        if (fy < 0 || fy > 1) {
            fy = 0.5f;
        }
        rotationCenter.set(fx, fy);
    }

    public float getAlphaFraction() {
        return alphaFraction;
    }

    public void setScalePivot(float fx, float fy) {
        markDirty();
        if (fx < 0 || fx > 1) {
            fx = 0.5f;
        }
        if (fy < 0 || fy > 1) {
            fy = 0.5f;
        }
        scalePivot.set(fx, fy);
    }

    public PointF getRotationCenter() {
        return rotationCenter;
    }

    /**
     * The new sprite covers this node's local bounds from its own origin, anchored at its
     * top-left.
     */
    public void addNewChild(int color) {
        RectF rect = getBounds();
        ColorSprite sprite = new ColorSprite(rect.width(), rect.height(), color);
        sprite.setPosition(0f, 0f);
        sprite.setAnchor(0f, 0f);
        addChild(sprite);
    }

    public PointF getScalePivot() {
        return scalePivot;
    }

    /**
     * Gives every descendant a copy of the matrix, but not this node.
     */
    public void applyColorMatrixRecursive(ColorMatrix cm) {
        for (SceneNode child : (List<SceneNode>) children) {
            child.setColorMatrix(cm);
            child.applyColorMatrixRecursive(cm);
        }
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Stores a copy, so later changes to cm do not reach this node; null clears both the matrix
     * and the filter.
     */
    public void setColorMatrix(ColorMatrix cm) {
        if (cm == null) {
            clearColorMatrix();
            return;
        }
        ownColorMatrix = new ColorMatrix(cm);
    }

    public SceneNode findChild(String name) {
        return findChild(name, false);
    }

    public void setUserData(Object object) {
        userData = object;
    }

    /**
     * Depth-first pre-order: each child is checked before its subtree, so the first match in list
     * order wins.
     */
    public SceneNode findChild(String name, boolean recurse) {
        for (SceneNode node : (List<SceneNode>) children) {
            if (name.equals(node.name)) {
                return node;
            }
            if (recurse) {
                node = node.findChild(name, recurse);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    public SceneNode findChildByKey(long i) {
        return findChildByKey(i, false);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same search order as findChild, matching on key.
     */
    public SceneNode findChildByKey(long k, boolean recurse) {
        for (SceneNode child : (List<SceneNode>) children) {
            if (child.key == k) {
                return child;
            }
            if (recurse) {
                child = child.findChildByKey(k, recurse);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    public void setPosition(float px, float py) {
        markDirty();
        position.set(px, py);
    }

    public void setPosition(Point position) {
        setPosition(position.x, position.y);
    }

    public List getChildren() {
        return children;
    }

    public void setPosition(PointF position) {
        setPosition(position.x, position.y);
    }

    /**
     * Counts descendants only, not this node: two children with one child each give 4.
     */
    public int countNodes() {
        int result = children.size();
        for (SceneNode child : (List<SceneNode>) children) {
            result += child.countNodes();
        }
        return result;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public ColorMatrix getColorMatrix() {
        return ownColorMatrix;
    }

    public void setRotation(float degree) {
        setRotation(degree, rotationCenter.x, rotationCenter.y);
    }

    public interface RemoveListener {
        void onRemoved(SceneNode node);
    }
}
