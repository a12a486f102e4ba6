/*
 * Moves the target by a relative offset: each start computes the end point from the target's
 * current position.
 */
package animation;

public class MoveByAction extends MoveToAction
{
	public float offsetX;
	public float offsetY;

	public MoveByAction(float x, float y, int duration)
	{
		super(0.0F, 0.0F, duration);
		this.offsetX = x;
		this.offsetY = y;
	}
	
	public void start()
	{
		super.start();
		this.setEnd(this.target.getX()+this.offsetX, this.target.getY()+this.offsetY);
	}
}
