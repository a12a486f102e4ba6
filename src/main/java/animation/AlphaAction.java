/*
 * Fades a target's alpha linearly, from the value read at start to a clamped end value, over a
 * fixed duration; the immediate flag is passed to the target on every step.
 */
package animation;

/**
 * An animation which adjusts the alpha value of the target.
 */
public class AlphaAction extends TimedAction
{
	public int startAlpha;
	public int endAlpha;
	public boolean immediate;
	
	public AlphaAction(final int target, final int duration)
	{
		this(target, duration, false);
	}
	
	public AlphaAction(final int target, final int duration, final boolean immediate)
	{
		super(duration);
		this.setEndAlpha(target);
		this.immediate = immediate;
	}
	
	private void applyFraction(float fraction)
	{
		// The result is truncated to int; e.g. from 255 to 0 at fraction 0.5 gives (int)(255 -
		// 127.5) = 127.
		int newAlpha = (int)(this.startAlpha + (this.endAlpha-this.startAlpha)*fraction);
		this.target.applyAlpha(newAlpha, this.immediate);
	}
	
	public void update(long time)
	{
		if (this.finished)
		{
			return;
		}
		
		// Once the duration has elapsed the exact end alpha is applied, so a late frame never
		// leaves the target short of it.
		if (time-this.startTime >= this.duration)
		{
			this.applyFraction(1.0F);
			this.finished = true;
		}
		else
		{
			this.applyFraction((Float.isNaN(progressOverride)) ? this.elapsedFraction(time) : progressOverride);
		}
	}
	
	public void start()
	{
		super.start();
		
		// A zero duration finishes without reading the start alpha or touching the target.
		if (this.duration == 0)
		{
			this.finished = true;
			return;
		}
		
		this.startAlpha = this.target.getAlpha();
	}
	
	public void setEndAlpha(final int target)
	{
		this.endAlpha = target;
		// Clamps to 0..255; e.g. 300 becomes 255 and -5 becomes 0.
		if (this.endAlpha < 0)
		{
			this.endAlpha = 0;
		}
		else if (this.endAlpha > 255)
		{
			this.endAlpha = 255;
		}
	}
}
