package easing;

import animation.TimedAction;

/**
 * Arrives at the end point and bounces back towards the start the given number of times, each
 * bounce lower than the one before.
 */
public class BounceMove extends ActionWrapper
{
	public int bounces;

	public BounceMove(TimedAction inner, int bounces)
	{
		super(inner);
		this.bounces = bounces;
	}

	public float ease(float t)
	{
		// The cosine reaches 0 (the end point) bounces+1 times; the (1-t)² factor lowers each
		// bounce and ends at 1.
		return 1f - (float) Math.abs(Math.cos(Math.PI * (bounces + 0.5f) * t)) * (1f - t) * (1f - t);
	}
}
