/*
 * Moves a target around an ellipse centred on its position at the first start, one full turn per
 * period in milliseconds, then finishes.
 */
package animation;

public class CircleAction extends Action
{
	public float centerX, centerY; 
	public int radiusX, radiusY;
	public int period;
	public boolean initialized;
	
	
	public CircleAction(int rx, int ry, int period)
	{
		this.period = period;
		this.radiusX = rx;
		this.radiusY = ry;
		this.initialized = false;
	}	
	
	public void update(long time)
	{
		if (this.finished)
		{
			return;
		}
		
		if (time-this.startTime >= this.period)
		{
			this.finished = true;
		}
		else
		{
			// Elapsed time over period is the fraction of a turn, converted to radians; e.g. a
			// quarter period gives about pi/2, placing the target near (centerX, centerY +
			// radiusY).
			int newX = (int)(centerX + radiusX * Math.cos(((float)(time-this.startTime)/this.period)*360*3.14159F/180));
			int newY = (int)(centerY + radiusY * Math.sin(((float)(time-this.startTime)/this.period)*360*3.14159F/180));
			this.target.setPosition(newX,newY);
		}
				
	}
	
	public void start()
	{
		if ( (this.period==0) || ((this.centerX==this.radiusX) && (this.centerY==this.radiusY))) 
		{
			this.finished = true;
			return;
		}
		// The centre is captured only once, so a restart circles the same centre rather than the
		// target's new position.
		if (!initialized)
		{
			centerX = target.getX();
			centerY = target.getY();
			initialized = true;
		}
		super.start();
							
	}

}
