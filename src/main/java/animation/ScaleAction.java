/*
 * Scales the target linearly on each axis from its scale at start to the given end scale over a
 * fixed duration, around the target's scale pivot read at every step.
 */
package animation;

import android.graphics.PointF;

public class ScaleAction extends TimedAction
{
	public float startScaleX, startScaleY;
	public float endScaleX, endScaleY;
	
	public ScaleAction(float newScale, int duration)
	{
		// One value scales both axes equally.
		this(newScale, newScale, duration);
	}
	
	public ScaleAction(float newScaleX, float newScaleY, int duration)
	{
		super(duration);
		this.setEndScale(newScaleX,newScaleY);
	}
	
	private void applyScale(final float fraction)
	{
		// E.g. from 1.0 to 2.0 at fraction 0.25 gives 1.25.
		float newScaleX = this.startScaleX + (this.endScaleX-this.startScaleX)*fraction;
		float newScaleY = this.startScaleY + (this.endScaleY-this.startScaleY)*fraction;
		this.target.setScaleAndPivot(newScaleX, newScaleY, this.target.getScalePivot().x, this.target.getScalePivot().y);
	}
	
	public void update(long time)
	{
		if (this.finished)
		{
			return;
		}
		
		if (time-this.startTime >= this.duration)
		{
			this.applyScale(1.0F);
			this.finished = true;
		}
		else
		{
			this.applyScale((Float.isNaN(this.progressOverride)) ? this.elapsedFraction(time) : this.progressOverride);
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
		
		// The start scale is read here, so any change made to the target before start is picked
		// up.
		PointF pos = this.target.getScale();
		this.startScaleX = pos.x;
		this.startScaleY = pos.y;
	}
	
	public void setEndScale(final float tx, final float ty)
	{
		this.endScaleX = tx;
		this.endScaleY = ty;
	}
}
