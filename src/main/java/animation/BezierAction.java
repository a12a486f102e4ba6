/*
 * Moves a target along a cubic Bezier curve that starts at the target's position when start runs;
 * the curve's control and end points are offsets from that position. Each step also adds any
 * movement made to the target by other code since the previous step, so the whole path shifts
 * along with it.
 */
package animation;

import android.graphics.PointF;

public abstract class BezierAction extends TimedAction
{
	public PointF offset, lastPosition;
	public DiceBounds curve;	// the bezier curve used to plot the motion
	
	public BezierAction(DiceBounds curve, int duration)
	{
		super(duration);
		// A null curve is replaced by a new DiceBounds, so moveAlongCurve can read its points
		// without null checks.
		this.curve = ((curve==null) ? new DiceBounds() : curve);
		this.offset = new PointF();
		this.lastPosition = new PointF();
	}
	
	public void update(long time)
	{
		if (this.finished)
		{
			return;
		}
		
		if (time-this.startTime >= this.duration)
		{
			this.moveAlongCurve(1.0F);
			this.finished = true;
		}
		else
		{
			this.moveAlongCurve((Float.isNaN(progressOverride)) ? this.elapsedFraction(time) : progressOverride);
		}
	}
	
	public void start()
	{
		super.start();
		
		if (this.duration == 0)
		{
			this.finished = true;
			return;
		}
		
		PointF pos = this.target.getPosition();
		// Both points begin at the current position: offset anchors the curve, and lastPosition
		// lets the next step detect moves made elsewhere.
		this.offset.set(pos.x, pos.y);
		this.lastPosition.set(pos.x, pos.y);
	}

	public final float bezierPoint(float p1, float c1, float c2, float p2, float fraction)
	{
		// Cubic Bernstein form, giving p1 at fraction 0 and p2 at 1; e.g. p1=0, c1=0, c2=100,
		// p2=100 at 0.5 gives 37.5 + 12.5 = 50.
		return (float)(p1*(Math.pow(1-fraction,3))
		+ c1*3*(fraction*(Math.pow(1-fraction,2)))
		+ c2*3*(Math.pow(fraction,2))*(1-fraction)
		+ p2*Math.pow(fraction,3));
	}

	public final void moveAlongCurve(float fraction)
	{
		// The curve starts at the origin because all its points are relative to offset.
		final int startX = 0;
		final int startY = 0;
		final float c1X = curve.control1.x;
		final float c1Y = curve.control1.y;
		final float c2X = curve.control2.x;
		final float c2Y = curve.control2.y;
		final float endX = curve.end.x;
		final float endY = curve.end.y;

		// The int cast truncates each curve point, so the path advances in whole units.
		int curvePtX = (int) bezierPoint(startX, c1X, c2X, endX, fraction);
		int curvePtY = (int) bezierPoint(startY, c1Y, c2Y, endY, fraction);

		PointF ptCurrent = this.target.getPosition();
		// If other code moved the target 5 units right since the last step, offset grows by 5 and
		// the rest of the path shifts with it.
		float offsetX = this.offset.x + (ptCurrent.x - this.lastPosition.x);
		float offsetY = this.offset.y + (ptCurrent.y - this.lastPosition.y);
		
		this.offset.set(offsetX, offsetY);	// Keeps moving target at right offset from trajectory     	

		float moveToX = this.offset.x + curvePtX;
		float moveToY = this.offset.y + curvePtY;
		
		// invoke the move
		this.target.setPosition(moveToX, moveToY);
		this.lastPosition.set(moveToX, moveToY);
	}
}
