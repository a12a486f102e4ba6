/*
 * Rotates by a relative angle, adding degrees to the rotation that the base start has just reduced
 * modulo 360.
 */
package animation;

public class RotateByAction extends RotateToAction
{
	public float degrees;
	
	public RotateByAction(float degrees, int duration)
	{
		super(0.0F, duration);
		this.degrees = degrees;
	}
	
	public void start()
	{
		super.start();
		this.setEndAngle(this.target.getRotation()+this.degrees);
	}
}
