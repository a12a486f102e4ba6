/*
 * Raises the elapsed fraction to the power rate, so rate 2 turns t 0.5 into 0.25.
 */
package easing;

import animation.TimedAction;

/**
 * t to the power rate.
 */
public class RateEaseInAction extends ActionWrapper
{
	public float rate;

	public RateEaseInAction(TimedAction inner, float rate)
	{
		super(inner);
		this.rate = rate;
	}

	public float ease(float t)
	{
		return (float) Math.pow(t, rate);
	}
}
