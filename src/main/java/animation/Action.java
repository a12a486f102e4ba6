package animation;

import app.gfx.SceneNode;

import java.util.Random;

/**
 * An animation action which can be applied to any SceneNode target.
 */
public abstract class Action
{
	/**
	 * Before start() runs, startTime and prepared hold Long.MAX_VALUE, which marks the action as
	 * not yet started.
	 */
	public boolean active;
	public long prepared, startTime;
	public SceneNode target;
	public boolean stopped, finished, paused;
	public static Random random;
	
	static
	{
		random = new Random(System.currentTimeMillis());
	}
	
	public Action()
	{
		this.target = null;
		this.active = this.stopped = this.finished = this.paused = false;
		this.startTime = this.prepared = Long.MAX_VALUE;
	}
	
	public boolean isFinished()
	{
		return this.finished;
	}
	
	public boolean isStopped()
	{
		return this.stopped;
	}
	
	public boolean isPaused()
	{
		return this.paused;
	}
	
	public boolean isActive()
	{
		return this.active;
	}
	
	/**
	 * Notification that we are curently loading.  Oportunity to prefetch any resources
	 */
	public void onLoad()
	{
		
	}
	
	/**
	 * Notification that the animation action has finished and the target has been unloaded.  Release any resources.
	 */
	public void onUnload()
	{
		
	}
	
	/**
	 * Notification that the animation action has been reset.
	 */
	public void onReset()
	{
		
	}

	public void setPaused(final boolean isPaused)
	{
		this.paused = isPaused;
	}

	public void setTarget(final SceneNode node)
	{
		this.target = node;
	}
		
	/**
	 * The target must be set before this is called. If neither forceActive nor the target's
	 * touchability allows it, the action stays inactive, and ActionManager.tick calls start again
	 * on every tick until it activates.
	 */
	public void start()
	{
		this.startTime = System.currentTimeMillis();
		this.finished = this.stopped = false;
		
		if (Action.forceActive || this.target.isTouchable())
		{
			this.active = true;
		}
	}
	
	public static boolean forceActive;
	public abstract void update(final long time);
	
	/**
	 * This also clears active, so the action must be started again before it runs.
	 */
	public void markFinished()
	{
		this.active = this.stopped = false;
		this.finished = true;
	}
	
	public void detach()
	{
		this.target.removeComponent(this);
	}
}
