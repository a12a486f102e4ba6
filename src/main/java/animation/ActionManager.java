/*
 * Schedules actions through three static lists shared by every caller. run and stop only queue
 * changes, and tick, called once per frame, applies the queued stops, then the queued starts, then
 * advances every running action. Each public method is synchronized on the class, so queuing from
 * another thread cannot interleave with a tick. Actions found finished during tick are removed
 * from the running list and detached from their target.
 */
package animation;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class ActionManager
{
    public static LinkedList running;
    public static LinkedList pendingStart, pendingStop;
    
    static
    {
        running = new LinkedList();
        pendingStart = new LinkedList();
        pendingStop = new LinkedList();
    }
    
    public synchronized static void run(Action action)
    {
        // A stop queued earlier in the same frame is cancelled, so the next tick does not drop the
        // action it is being asked to run.
        if (pendingStop.contains(action))
        {
            pendingStop.remove(action);
        }
        
        // For an action already running, the paused flag acts as a restart request: when tick
        // later sees it both finished and paused, it clears the flag and starts it again instead
        // of removing it.
        if (running.contains(action))
        {
            // it's already running, just reset
            action.setPaused(true);
        }
        else
        {
        	// not already running, begin the action
            action.start();
            // Prevents queuing the same action twice when run is called several times before the
            // next tick.
            if (!pendingStart.contains(action))
            {
                pendingStart.add(action);
            }
        }
    }
    
    public synchronized static int runningCount()
    {
        return running.size();
    }
    
    public synchronized static void stop(Action action)
    {
        if (pendingStart.contains(action))
        {
            pendingStart.remove(action);
        }
        
        // The action is marked finished and unloaded at once, but it leaves the running list only
        // on the next tick, so the list is never changed while tick iterates it.
        action.markFinished();
        action.onUnload();
        pendingStop.add(action);
    }
    
    public synchronized static void tick()
    {
        if (!pendingStop.isEmpty())
        {
            running.removeAll(pendingStop);
            pendingStop.clear();
        }
        
        if (!pendingStart.isEmpty())
        {
            running.addAll(pendingStart);
            pendingStart.clear();
        }
        
        // The explicit iterator lets finished actions be removed with itr.remove() in the middle
        // of the loop.
        Iterator itr = running.iterator();
        
        while (itr.hasNext())
        {
            Action action = (Action)itr.next();
            
            if (action.isStopped())
            {
                continue;
            }
            else if (!action.isActive())
            {
                // start() leaves active false when the target is not touchable and forceActive is
                // off; such an action is skipped and retried on every tick.
                action.start();
                
                if (!action.isActive())
                {
                    continue;	// the action decided not to be active
                }
            }
            
            if (action.isFinished())
            {
                if (action.isPaused())
                {
                    action.setPaused(false);
                    action.start();
                }
                else
                {
                    itr.remove();
                    action.detach();
                }
            }
            else
            {
                action.update(System.currentTimeMillis());
            }
        }
    }
}
