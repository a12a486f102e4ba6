package animation;

/**
 * An animation which has no effect other than to wait the specified time and then finish.  This is suitable
 * for use in sequence with other timed actions to provide intermediate delays.
 */
public class DelayAction extends TimedAction
{	
	public DelayAction(int duration)
	{
		super(duration);
	}
	
	public void update(long time)
	{
		if (this.finished)
		{
			return;
		}
		
		// The action finishes on the first update at or after startTime + duration. A zero
		// duration finishes on the first update.
		if (time-this.startTime >= this.duration)
		{
			this.finished = true;
		}
	}
}
