/*
 * Holds a float rectangle as an origin and a size. It gives the right and bottom edges, the
 * centre, and a RectF form with the origin as left/top. Several differently named getters return
 * the same values.
 */
package app.gfx;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A rectangle in design units: origin x,y and size width,height, with y up.
 */
public class Rect2 {
    public float x = 0, y = 0, width = 0, height = 0;

    public Rect2() {
    }

    public Rect2(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public Rect2(Rect2 r) {
        set(r);
    }

    /**
     * Takes the Rect's left and top as the origin and keeps its pixel size.
     */
    public Rect2(Rect r) {
        set(r.left, r.top, r.width(), r.height());
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void set(Rect2 r) {
        set(r.x, r.y, r.width, r.height);
    }

    public float right() {
        return x + width;
    }

    public float bottom() {
        return y + height;
    }

    public float centerX() {
        return x + width / 2f;
    }

    public float centerY() {
        return y + height / 2f;
    }

    public float getCenterX() {
        return centerX();
    }

    public float getCenterY() {
        return centerY();
    }

    /**
     * getX and getY return the centre, not the origin x, y.
     */
    public float getX() {
        return centerX();
    }

    public float getY() {
        return centerY();
    }

    /**
     * The box as a RectF, for a TextSprite's bounds.
     */
    public RectF toRectF() {
        // The RectF's top is y and its bottom is y + height, whichever way y runs.
        return new RectF(x, y, right(), bottom());
    }

    public RectF toRect() {
        return toRectF();
    }

    public RectF getRect() {
        return toRectF();
    }

    public RectF getFont() {
        return toRectF();
    }

    /**
     * width and getWidth return the whole box as a RectF, the same as toRectF, and not a number.
     */
    public RectF width() {
        return toRectF();
    }

    public RectF getWidth() {
        return toRectF();
    }
}
