/*
 * Follows a curve given in absolute coordinates: start turns the stored points into offsets from
 * the target's current position, so the motion ends at endCurve's end point unless the target is
 * moved meanwhile.
 */
package animation;

import android.graphics.PointF;

public class BezierFollow extends BezierAction
{
	public DiceBounds endCurve;
	
	public BezierFollow(DiceBounds curve, int duration)
	{
		// Passing null makes the base class allocate the curve that start() fills in.
		super(null, duration);
		this.endCurve = curve;
	}
	
	public void start()
	{
		super.start();
		
		if (this.duration == 0)
		{
			this.finished = true;
			return;
		}
		
		this.curve.control1.set(this.endCurve.control1.x-this.offset.x, this.endCurve.control1.y-this.offset.y);
		this.curve.control2.set(this.endCurve.control2.x-this.offset.x, this.endCurve.control2.y-this.offset.y);
		this.curve.end.set(this.endCurve.end.x-this.offset.x, this.endCurve.end.y-this.offset.y);
	}
}
