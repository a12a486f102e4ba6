/*
 * Turns the target linearly to an absolute angle over a fixed duration, pivoting on the target's
 * rotation centre read at every step.
 */
package animation;

public class RotateToAction extends TimedAction
{
	public float startAngle, endAngle;
	
	public RotateToAction(float newAngle, int duration)
	{
		super(duration);
		this.setEndAngle(newAngle);
	}
	
	private void applyAngle(final float fraction)
	{
		float newAngle = this.startAngle + (this.endAngle-this.startAngle)*fraction;
		this.target.setRotation(newAngle, this.target.getRotationCenter().x, this.target.getRotationCenter().y);
	}
	
	public void update(long time)
	{
		if (this.finished)
		{
			return;
		}
		
		if (time-this.startTime >= this.duration)
		{
			this.applyAngle(1.0F);
			this.finished = true;
		}
		else
		{
			this.applyAngle((Float.isNaN(this.progressOverride)) ? this.elapsedFraction(time) : this.progressOverride);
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
		
		// The start angle is reduced modulo 360 and written back, so a target at 450 degrees snaps
		// to 90 first and turns from there; the sign is kept, so -30 stays -30.
		this.startAngle = this.target.getRotation()%360.0F;
		this.target.setRotation(this.startAngle);
	}
	
	public void setEndAngle(final float target)
	{
		this.endAngle = target;
	}
}
