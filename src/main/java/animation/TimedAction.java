package animation;

public abstract class TimedAction extends Action
{
	public int duration;
	public float progressOverride;
	
	public TimedAction(int dur)
	{
		this.duration = dur;
		// NaN means no override, so progress comes from elapsed time.
		this.progressOverride = Float.NaN;
	}
	
	public float elapsedFraction(long current)
	{
		// Example: started at 1000 with duration 400, a current time of 1100 gives 0.25. The value
		// is not clamped, and the callers shown only use it while the elapsed time is below the
		// duration.
		return ((float)(current - this.startTime)) / ((float)this.duration);
	}

	/**
	 * Sets a fixed animation progress value which will override the default
	 * time-based progress calculation for each frame.
	 * Setting this value to Float.NaN will remove the override. 
	 * @param fraction	Value from 0.0 to 1.0, or Float.NaN to remove override
	 */
	public void setProgress(final float fraction)
	{
		this.progressOverride = fraction;
	}
}
