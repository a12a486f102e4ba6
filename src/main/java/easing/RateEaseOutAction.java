/*
 * Raises the elapsed fraction to the power 1/rate, so rate 2 turns t 0.25 into 0.5.
 */
package easing;

import animation.TimedAction;

/**
 * t to the power 1/rate.
 */
public class RateEaseOutAction extends ActionWrapper
{
	public float rate;

	public RateEaseOutAction(TimedAction inner, float rate)
	{
		super(inner);
		this.rate = rate;
	}

	public float ease(float t)
	{
		return (float) Math.pow(t, 1f / rate);
	}
}
