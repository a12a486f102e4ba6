/*
 * Moves a target linearly from a start point to an end point over a fixed duration. A NaN start
 * coordinate means the target's position at start is used, and the start is reset to NaN after
 * each completed run, so a reused action begins wherever the target then is.
 */
package animation;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * An animation which moves to a new position.
 */
public class MoveToAction extends TimedAction
{
	public float startX, startY, endX, endY;

	public MoveToAction(final Point endPoint, final int duration)
	{
		// Integer point coordinates are widened to float.
		this(Float.NaN, Float.NaN, endPoint.x, endPoint.y, duration);
	}

	public MoveToAction(final PointF endPoint, final int duration)
	{
		this(Float.NaN, Float.NaN, endPoint.x, endPoint.y, duration);
	}

	public MoveToAction(float x, float y, int duration)
	{
		this(Float.NaN, Float.NaN, x, y, duration);
	}

	public MoveToAction(float x1, float y1, float x2, float y2, int duration)
	{
		super(duration);
		this.setStart(x1, y1);
		this.setEnd(x2, y2);
	}

	private void applyPosition(float fraction)
	{
		// On an axis whose start and end are equal, the target's current coordinate is kept, so
		// motion there from other code is not overwritten; e.g. startX = endX = 10 leaves x
		// untouched.
		float moveX = (this.endX == this.startX) ? this.target.getX()
				: this.startX + (this.endX - this.startX) * fraction;
		float moveY = (this.endY == this.startY) ? this.target.getY()
				: this.startY + (this.endY - this.startY) * fraction;
		this.target.setPosition(moveX, moveY);
	}

	public void update(long time)
	{
		if (this.finished)
		{
			return;
		}

		if (time - this.startTime >= this.duration)
		{
			this.applyPosition(1.0F);
			this.startX = this.startY = Float.NaN;	// allow easy reuse
			this.finished = true;
		}
		else
		{
			this.applyPosition((Float.isNaN(this.progressOverride)) ? this.elapsedFraction(time) : this.progressOverride);
		}
	}

	public void start()
	{
		super.start();

		// A zero duration finishes without moving the target.
		if (this.duration == 0)
		{
			this.finished = true;
			return;
		}
		
		// Each axis falls back on its own, so a fixed coordinate on one axis can be mixed with the
		// current one on the other.
		if (Float.isNaN(this.startX))
		{
			this.startX = this.target.getX();
		}
		
		if (Float.isNaN(this.startY))
		{
			this.startY = this.target.getY();
		}
	}

	public void setStart(float x, float y)
	{
		this.startX = x;
		this.startY = y;
	}

	public void setEnd(float x, float y)
	{
		this.endX = x;
		this.endY = y;
	}
}
