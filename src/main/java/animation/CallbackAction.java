package animation;

/**
 * An animation which simply invokes a callback.
 */
public class CallbackAction extends Action
{
	public Callback callback;
	
	public CallbackAction(final Callback callback)
	{
		this.callback = callback;
	}
	
	public void update(final long curTime)
	{
		if (this.finished)
		{
			return;
		}
		
		// The callback runs exactly once, on the first update, and then the action finishes.
		this.callback.invoke(this.target);
		this.finished = true;
	}
}
