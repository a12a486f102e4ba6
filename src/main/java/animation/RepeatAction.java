/*
 * Restarts an inner action each time it finishes until it has completed times runs; a negative
 * times repeats without end, and zero finishes on start.
 */
package animation;

import app.gfx.SceneNode;

public class RepeatAction extends Action
{
	public Action inner;
	public int times, repeatCount;
	
	public RepeatAction(Action inner, int times)
	{
		this.inner = inner;
		this.times = times;
	}
	
	public void detach()
	{
		super.detach();
		inner.detach();
	}
	
	public void onUnload()
	{
		super.onUnload();
		inner.onUnload();
	}
	
	public void onReset()
	{
		super.onReset();
		inner.onReset();
	}
	
	public void onLoad()
	{
		inner.onLoad();
		super.onLoad();
	}
	
	public void update(long time)
	{
		if (this.finished)
		{
			return;
		}
		
		inner.update(time);
		
		if (inner.isFinished())
		{
			inner.detach();
			// With times 3, the third finish sets finished instead of restarting the inner action.
			repeatCount += 1;
			
			if ((times >= 0) && (repeatCount >= times))
			{
				this.finished = true;
			}
			else
			{
				inner.start();
			}
		}
	}
	
	public void setTarget(SceneNode target)
	{
		super.setTarget(target);
		inner.setTarget(this.target);
	}
	
	public void start()
	{
		super.start();
		
		if (times == 0)
		{
			this.finished = true;
		}
		else
		{
			inner.start();
			// The count resets on every start, so a restarted repeat runs its full number of times
			// again.
			repeatCount = 0;
		}
	}
}
