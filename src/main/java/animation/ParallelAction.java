/*
 * Runs a list of actions together on one target and finishes when an update pass finds none of
 * them still running. setTarget and the load, unload and reset hooks are forwarded to every child.
 */
package animation;

import app.gfx.SceneNode;

import java.util.ArrayList;
import java.util.List;

public class ParallelAction extends Action
{
	/**
	 * The constructor replaces this list with the caller's list itself, not a copy.
	 */
	public List actions = new ArrayList();
	
	public ParallelAction(List actions)
	{
		this.actions = actions;
	}
	
	public void onUnload()
	{
		int count = this.actions.size();
		
		for (int ii=0; ii < count; ii++)
		{
			((Action)this.actions.get(ii)).onUnload();
		}
	}
	
	public void onReset()
	{
		int count = this.actions.size();
		
		for (int ii=0; ii < count; ii++)
		{
			((Action)this.actions.get(ii)).onReset();
		}
	}
	
	public void onLoad()
	{
		int count = this.actions.size();
		
		for (int ii=0; ii < count; ii++)
		{
			((Action)this.actions.get(ii)).onLoad();
		}
		
		super.onLoad();
	}
	
	public void update(long time)
	{
		if (this.finished)
		{
			return;
		}
		
		// Cleared whenever a child is stepped in this pass, so the group finishes only on the pass
		// after its last child has finished.
		boolean finished = true;
		int count = this.actions.size();
		
		for (int ii=0; ii < count; ii++)
		{
			Action action = (Action)this.actions.get(ii);
			
			if (action.isActive())
			{
				if (!action.isFinished())
				{
					action.update(time);
					
					if (action.isFinished())
					{
						// A child is detached in the same pass in which it finishes.
						action.detach();
					}
					
					finished = false;
				}
			}
			else if (!action.isFinished())
			{
				// A child that start() left inactive is started again on every pass.
				action.start();
			}
		}
		
		if (finished)
		{
			this.finished = true;
		}
	}
	
	public void setTarget(SceneNode target)
	{
		super.setTarget(target);
		
		int count = this.actions.size();
		
		for (int ii=0; ii < count; ii++)
		{
			((Action)this.actions.get(ii)).setTarget(this.target);
		}
	}
	
	public void start()
	{
		super.start();
		
		if (this.actions.isEmpty())
		{
			this.finished = true;
			return;
		}
		
		int count = this.actions.size();
		
		// Every child is started in the same call, so they share nearly the same start time.
		for (int ii=0; ii < count; ii++)
		{
			((Action)this.actions.get(ii)).start();
		}
	}
}
