package easing;

import animation.TimedAction;

/**
 * Starts slowly and speeds up: t².
 */
public class EaseInAction extends ActionWrapper
{
	public EaseInAction(TimedAction inner)
	{
		super(inner);
	}

	public float ease(float t)
	{
		return t * t;
	}
}
