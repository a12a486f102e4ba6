package easing;

import animation.TimedAction;

/**
 * Starts fast and slows down: 1-(1-t)².
 */
public class EaseOutAction extends ActionWrapper
{
	public EaseOutAction(TimedAction inner)
	{
		super(inner);
	}

	public float ease(float t)
	{
		return 1f - (1f - t) * (1f - t);
	}
}
