/*
 * A scene node that turns touch events into NORMAL, PRESSED and DISABLED states and click
 * callbacks. onTouch drives setState, which applies color-matrix feedback, an optional shrink on
 * press and label colors, then fires the matching hook: onReleased, onPressed or onCancel2. A tap
 * fires onClick2 and then clickListener through dispatchClick.
 */
package button;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.debug.ColorMatrices;
import app.gfx.SceneNode;
import app.gfx.TextSprite;

public abstract class TouchButton extends SceneNode {
    /**
     * The largest movement along either axis between down and up for which a release still counts
     * as a tap.
     */
    public final int tapSlop = 20;

    public TextSprite label = null;

    public int normalTextColor = 0xffffffff;
    public int pressedTextColor = 0xffffffff;
    public int disabledTextColor = 0xffffffff;

    public float strokeWidth = 0.1f;
    public int normalStrokeColor = 0xff000000;
    public int pressedStrokeColor = 0xff000000;
    public int disabledStrokeColor = 0xff000000;

    public PointF firstPoint = null;
    public PointF secondPoint = null;
    public int activePointerId = -1;
    public int secondaryPointerId = -1;
    public Listener clickListener = null;

    public Listener longPressListener = null;

    public float downX = 0;
    public float downY = 0;

    public boolean enabled = true;

    public boolean feedbackEnabled = false;
    public boolean dimOnPress = false;
    public boolean visualFeedbackEnabled = true;

    /**
     * ImageButton also uses these values as array indexes.
     */
    public static final int NORMAL = 0;
    public static final int PRESSED = 1;
    public static final int DISABLED = 2;

    public int state = 0;

    public TouchButton(RectF rect) {
        super();
        setSize(rect);
    }

    public void onClick2() {}

    public void performClick() {
        // Sets the field directly, so no visuals or hooks run. Unlike dispatchClick, nothing
        // checks enabled or visibility.
        state = 0;
        onClick2();
        if (clickListener != null) clickListener.onClick(this);
    }

    public int getState() {
        return state;
    }

    public boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }

    public void onCancel2() {}

    public void onReleased() {}

    public void onPressed() {}

    public void dispatchClick() {
        if (enabled && isVisible() && clickListener != null)
            clickListener.onClick(this);
    }

    public void setFeedbackEnabled(boolean value) {
        feedbackEnabled = value;
    }

    @Override
    public boolean onTouch(float x, float y, int action) {
        // A disabled or hidden button ignores touches and reports them as unhandled.
        if (!enabled || !isVisible()) return false;

        if (containsPoint(x, y)) {
            if (action == MotionEvent.ACTION_UP) {
                setState(NORMAL);
                // A down at (100,100) and an up at (115,119) clicks; an up at (100,121) does not.
                if (Math.abs(downX - x) < tapSlop && Math.abs(downY - y) < tapSlop) {
                    onClick2();
                    dispatchClick();
                }
                // Only an up inside the bounds returns true.
                return true;
            } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = x;
                    downY = y;
                }
                // This runs on every MOVE inside the bounds, so onPressed can fire many times
                // during one press.
                setState(PRESSED);
            }
        } else {
            // Leaving the bounds releases the press visuals, and an up outside never clicks.
            setState(NORMAL);
        }

        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setState(enabled ? NORMAL : DISABLED);
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
        case NORMAL:
            // The color matrix is used only with feedback enabled; visualFeedbackEnabled extends
            // it to the children.
            if (feedbackEnabled) {
                clearColorMatrix();
                if (visualFeedbackEnabled) resetColorFilters();
            }
            if (dimOnPress) setScale(1.0f);
            applyColors();
            onReleased();
            break;

        case PRESSED:
            if (feedbackEnabled) {
                setColorMatrix(ColorMatrices.scaleMatrix);
                if (visualFeedbackEnabled) applyColorMatrixRecursive(ColorMatrices.scaleMatrix);
            }
            // Shrinks to 90% while pressed. DISABLED leaves the scale unchanged.
            if (dimOnPress) setScale(0.90f);
            applyColors();
            onPressed();
            break;

        case DISABLED:
            if (feedbackEnabled) {
                setColorMatrix(ColorMatrices.desaturateMatrix);
                if (visualFeedbackEnabled) applyColorMatrixRecursive(ColorMatrices.desaturateMatrix);
            }
            applyColors();
            onCancel2();
            break;
        }
    }

    public void setClickListener(Listener listener) {
        clickListener = listener;
    }

    public final void applyColors() {
        // Without a label, only the state and the hooks change.
        if (label != null) {
            int index = getState();
            switch (index) {
            case NORMAL:
                label.setTextColor(normalTextColor);
                label.setOutline(strokeWidth, normalStrokeColor);
                break;

            case PRESSED:
                label.setTextColor(pressedTextColor);
                label.setOutline(strokeWidth, pressedStrokeColor);
                break;

            case DISABLED:
                label.setTextColor(disabledTextColor);
                label.setOutline(strokeWidth, disabledStrokeColor);
                break;
            }
        }
    }
}
