package easing;

import animation.Action;
import animation.TimedAction;
import app.gfx.SceneNode;

/**
 * Runs a timed action with its progress passed through ease(). This class leaves the progress as
 * it is; the easing classes override ease().
 */
public class ActionWrapper extends Action
{
	public TimedAction inner;

	public ActionWrapper(TimedAction inner)
	{
		this.inner = inner;
	}

	/**
	 * Maps the elapsed fraction t (0 to 1) to the progress given to the inner action.
	 */
	public float ease(float t)
	{
		return t;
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

		// The inner action still ends by itself at its duration, with progress 1.
		inner.setProgress(ease(Math.min(1f, Math.max(0f, inner.elapsedFraction(time)))));
		inner.update(time);

		if (inner.isFinished())
		{
			this.finished = true;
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
		inner.start();
	}
}
