/*
 * Flip-book animation for a TexturedSprite. start turns each frame's duration into an absolute
 * deadline, and update advances to the first frame whose deadline has not passed, showing it by
 * swapping the sprite's bitmap and bounds. A frame flagged pendingJump halts the advance at that
 * frame once, so it is shown even if its time has already passed. onLoad asks the renderer's
 * texture cache to retain each frame bitmap and onUnload schedules the retained ones for
 * recycling. With restoreBounds set, the sprite's own bitmap and bounds are saved at start and put
 * back when the sequence ends.
 */
package animation;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.gfx.GameHost;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.gfx.TextureCache;

import java.util.ArrayList;

/**
 * An animation which uses a sequence of image frames with specified timing.
 */
public class FrameAnimation extends Action
{
	/**
	 * Index of the frame currently shown; update only ever moves it forward.
	 */
	public int frameIndex;
	public ArrayList frames;
	public TexturedSprite image;
	public Rect bounds;
	public boolean restoreBounds;
	public Bitmap currentBitmap;
	
	public FrameAnimation(final ArrayList frames)
	{
		this(frames, null, false);
	}
	
	/**
	 * Has no members, and the listener passed to the three-argument constructor is not stored.
	 */
	public interface FrameListener
	{
	}
	
	public static class Frame
	{
		/**
		 * One-shot flag: update clears it on the first pass that reaches this frame.
		 */
		public boolean pendingJump;
		public boolean resetPosition;
		/**
		 * True only while the texture cache holds a retain for this bitmap, so onUnload schedules
		 * at most one recycle per retain.
		 */
		public boolean loaded;
        /**
         * start() stores here the time at which this frame ends, not when it begins.
         */
        public long startTime;
        public Bitmap bitmap;
        public Rect bounds;
        public int duration;
        
        public Frame(final Bitmap bmp, final int dur)
        {
        	this(bmp, dur, false, false);
        }
        
        public Frame(final Bitmap bmp, final int dur, final boolean jump, final boolean resetpos)
        {
        	// A null bitmap gets an empty 0x0 bounds rectangle.
        	this(bmp, new Rect(0,0,(bmp==null)?0:bmp.getWidth(),(bmp==null)?0:bmp.getHeight()), dur, jump, resetpos);
        }
        
        public Frame(final Bitmap bmp, final Rect bound, final int dur)
        {
        	this(bmp, bound, dur, false, false);
        }
        
        public Frame(final Bitmap bmp, final Rect bound, final int dur, final boolean jump, final boolean resetpos)
        {
        	this.bitmap = bmp;
        	// The rectangle is copied, so later changes to the caller's Rect do not affect the
        	// frame.
        	this.bounds = new Rect(bound);
        	this.duration = dur;
        	this.pendingJump = jump;
        	this.resetPosition = resetpos;
        }
	}
	
	public FrameAnimation(final ArrayList frames, final FrameListener listener, final boolean moreBounds)
	{
		// The list is copied, so later changes to the caller's list leave the sequence unchanged;
		// the Frame objects themselves are shared.
		this.frames = new ArrayList(frames);
		this.restoreBounds = moreBounds;
		
		if (moreBounds)
		{
			// Bounds storage is only allocated when the sprite must be restored at the end.
			this.bounds = new Rect();
		}
	}
	
	public void onUnload()
	{
		super.onUnload();
		
        TextureCache cache = GameHost.getRenderer();
        
        // Without a renderer there is no cache to release into, so the loaded flags are left as
        // they are.
        if (cache==null)
        {
        	return;
        }
        
        int frameCount = this.frames.size();
        
        for (int ii=0; ii < frameCount; ++ii)
        {
        	Frame frame = (Frame)this.frames.get(ii);
        	
        	if (frame.loaded)
        	{
        		frame.loaded = false;
        		cache.scheduleRecycle(frame.bitmap);
        	}
        }
	}
	
	public void onReset()
	{
		super.onReset();
		
        TextureCache cache = GameHost.getRenderer();
        
        if (cache==null)
        {
        	return;
        }
        
        int frameCount = this.frames.size();
        
        for (int ii=0; ii < frameCount; ++ii)
        {
        	Frame frame = (Frame)this.frames.get(ii);
        	// Flags are cleared without releasing the bitmaps, so the next onLoad retains every
        	// frame again.
        	frame.loaded = false;
        }
	}
	
	public void onLoad()
	{
        TextureCache cache = GameHost.getRenderer();
        int frameCount = this.frames.size();
        
        for (int ii=0; ii < frameCount; ++ii)
        {
        	Frame frame = (Frame)this.frames.get(ii);
        	
        	if (!frame.loaded)
        	{
        		// The result of retain is kept, so a frame whose retain fails stays unloaded and
        		// is tried again on the next onLoad.
        		frame.loaded = cache.retain(frame.bitmap);
        	}
        }
        
        super.onLoad();
	}
	
	public void update(long time)
	{
		if (this.finished)
		{
			return;
		}
		// skip through the frames and check if anything will have shown within the supplied time range
		// we have to check every frame to see if any are marked with pendingJump in which case
		// it is only valid to move up to that one before proceeding further
		int id = this.frameIndex;
		int length = this.frames.size();
		
		// Scans forward from the current frame and stops at the first frame still in the future or
		// at a pending jump; e.g. with deadlines 100, 200 and 300 and time 250, it stops at index
		// 2.
		for (; id < length; ++id)
		{
			if (((Frame)this.frames.get(id)).pendingJump)
			{
				((Frame)this.frames.get(id)).pendingJump = false;
				break;
			}
			else if (time < ((Frame)this.frames.get(id)).startTime)
			{
				break;
			}
		}
		
		// Nothing new to show: the current frame stays on screen, and a pending jump on the
		// current frame is just cleared.
		if (id == this.frameIndex)
		{
			return;
		}
		
		// Running past the last deadline ends the animation.
		if (id >= this.frames.size())
		{
			if (this.restoreBounds)
			{
				this.image.applyBitmap(this.currentBitmap, this.bounds);
			}
			
			this.finished = true;
		}
		else
		{
			this.frameIndex = id;
			this.showFrame(id);
		}
	}
	
	public void setTarget(SceneNode target)
	{
		super.setTarget(target);

		if (!(target instanceof TexturedSprite))
        {
            // Any target other than a TexturedSprite is rejected, though the base target has
            // already been set when this throws.
            throw new RuntimeException("KSpriteActionAnime target is not a KSpriteImage");
        }
        
        this.image = (TexturedSprite)target;
	}
	
    public void start()
    {
    	super.start();
    	
        if (this.frames.isEmpty())
        {
            this.finished = true;
            return;
        }
                
        // Deadlines accumulate from now; e.g. durations 100 and 50 starting at time T give
        // deadlines T+100 and T+150.
        long time = System.currentTimeMillis();
        int id;
        int frameCount = this.frames.size();
        
        // calculate the end time of each frame in this sequence
        for (id=0; id < frameCount; id++)
        {
            time += ((Frame)this.frames.get(id)).duration;
            ((Frame)this.frames.get(id)).startTime = time;
        }
        
        if (this.restoreBounds)
        {
        	// Saves the sprite's current look before frame 0 replaces it.
        	this.currentBitmap = this.image.getBitmap();
        	this.bounds.set(this.image.getBounds2());
        }
        
        this.frameIndex = 0;
        // Frame 0 is shown at once rather than waiting for the first update.
        this.showFrame(0);
    }
    
    public final void showFrame(int id)
    {
        Frame frame = (Frame)this.frames.get(id);
        image.applyBitmap(frame.bitmap, frame.bounds);
        
        if (frame.resetPosition)
        {
        	// Resizes the sprite to the frame's bounds when the frame asks for it.
        	image.setSizeFromRect(frame.bounds);
        }
    }
}
