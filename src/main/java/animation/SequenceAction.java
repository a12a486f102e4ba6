/*
 * Runs a list of actions one after another on one target. Only the action at index is updated, and
 * when it finishes it is detached and the next one is started in the same update. The sequence
 * finishes on the first update after the index passes the end. setTarget and the load, unload and
 * reset hooks go to every child.
 */
package animation;

import app.gfx.SceneNode;

import java.util.List;

public class SequenceAction extends Action
{	
	public List actions;
	public int index;
	
	public SequenceAction(List actions)
	{
		this.actions = actions;
	}
	
	public void onUnload()
	{
		super.onUnload();
		
		int count = this.actions.size();
		
		for (int ii=0; ii < count; ii++)
		{
			((Action)this.actions.get(ii)).onUnload();
		}
	}
	
	public void onReset()
	{
		super.onReset();
		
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
		
		if (this.index >= actions.size())
		{
			this.finished = true;
			return;
		}
		
		Action action = (Action)this.actions.get(this.index);
		
		if (action.isActive())
		{
			action.update(time);
			
			if (action.isFinished())
			{
				action.detach();
				
				// The index moves past the last action too; the next update then finds it out of
				// range and finishes.
				if (++this.index < this.actions.size())
				{
					action = (Action)this.actions.get(this.index);
					action.start();
				}
			}
		}
		else
		{
			// A current child that start() left inactive is started again on each update until it
			// becomes active.
			action.start();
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
		
		// Resetting the index makes a restarted sequence begin again at the first action.
		this.index = 0;
		((Action)this.actions.get(this.index)).start();
	}
}
