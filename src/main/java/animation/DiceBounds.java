package animation;

import android.graphics.PointF;

/**
 * The two control points and the end point of a cubic Bezier curve that starts at (0,0).
 */
public class DiceBounds {
    public PointF control1 = new PointF();
    public PointF control2 = new PointF();
    public PointF end = new PointF();
}
