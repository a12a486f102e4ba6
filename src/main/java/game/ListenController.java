/*
 * Plays a short hand-and-finger sequence on a scene. start adds a hand sprite and seven hidden
 * finger sprites, then a handler tick loop reveals one finger per step once that step's beats have
 * passed, and stop removes the sprites and later sends message 8003. The running flag, stepIndex,
 * beatCount and finished are shared between the caller and the handler callbacks, and sprite
 * changes run under the lock taken from GameHost. start must come before any tick, and completing
 * all twelve steps calls stop itself with finished set to 1.
 */
package game;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;

import com.ralvenex.itw.itwmj16.Mj16App;
import com.ralvenex.itw.itwmj16.R;

import app.core.IndexedBitmapLoader;
import app.gfx.GameHost;
import app.gfx.TexturedSprite;
import app.lobby.BaseScene;

import java.util.Locale;

public class ListenController   {
    public BaseScene scene;
    public Handler handler;
    public IndexedBitmapLoader imageLoader;
    public PointF origin=new PointF();
    public final Object lock;


    public TexturedSprite handSprite;

    public boolean running=false;

    public int stepIndex=0;
    public int beatCount=0;
    /**
     * Stays 0 until advance runs past the last step, and is sent as the first argument of message
     * 8003, so an early stop reports 0.
     */
    public int finished=0;




    public static class ListenStep {

        public int finger;
        public int beats;

        public ListenStep(int finger, int beats) {
            this.finger = finger;
            this.beats = beats;
        }
    }




    /**
     * Added to the start sprite's position to place every sprite the sequence creates.
     */
    public final Point handOffset=new Point(50,50);
    /**
     * Finger values 0..6 select the sprites keyed 830..836, and beats is the number of 50 ms ticks
     * the step waits. The beats sum to 15, so with the first tick at 100 ms the last finger shows
     * at about 800 ms.
     */
    public ListenStep[] steps={
    		  new ListenStep(0,1),
    		  new ListenStep(1,1),

    		  new ListenStep(0,1),
    		  new ListenStep(1,1),

    		  new ListenStep(0,1),
    		  new ListenStep(1,1),

    		  new ListenStep(0,1),
    		  new ListenStep(2,2),

    		  new ListenStep(3,1),
    		  new ListenStep(4,2),

    		  new ListenStep(5,1),
    		  new ListenStep(6,2),


    };



    public ListenController(BaseScene scene,Handler handler ) {
    	this.scene=scene;
        this.lock = GameHost.getLock();
        this.handler=handler;
        handSprite=null;
        imageLoader=new IndexedBitmapLoader();
        imageLoader.setFallbackResourceId(R.drawable.empty);
        imageLoader.open2("misc.pkg");
    }

    public final void sendStepEvent() {
    	Mj16App.sendMessage(8003, finished, 0);
    }

    public void start(TexturedSprite startSprite) {
        // A second start while running is ignored, so the sprites are never added twice.
        if (running) {
            return;
        }

        handSprite=startSprite;
        PointF baseline=startSprite.getPosition();
        stepIndex = 0;
        beatCount = 0;



        origin.set(baseline.x+handOffset.x, baseline.y+handOffset.y);
        synchronized (lock) {
        	 TexturedSprite sprite;
        	 sprite = new TexturedSprite(imageLoader.getBitmap("listenhand.png"));
        	 sprite.setPosition(origin);
        	 sprite.setVisible(true);
        	 sprite.setScale(1.2f, 1.2f);
        	 sprite.setKey(820L);
        	 sprite.setAnchor(0.5f, 0.5f);
        	 sprite.setOwnsBitmap(true);
        	 scene.addChild(sprite, 149);
        	 // Finger sprites 1..7 get keys 830..836
        	 for (int i = 1; i < 8; i++) {
        		 sprite = new TexturedSprite( imageLoader.getBitmap(String.format(Locale.US, "listenfinger%d.png", i)));
            	 sprite.setVisible(false);
            	 sprite.setScale(1.2f, 1.2f);
            	 sprite.setPosition(origin);
            	 sprite.setKey(i + 829);
            	 sprite.setAnchor(0.5f,0.5f);
            	 sprite.setOwnsBitmap(true);
            	 scene.addChild(sprite, 240);
        	 }

        	 sprite = (TexturedSprite) scene.findChildByKey(steps[0].finger + 830);
             if (sprite!= null) {
                 sprite.setVisible(false);
             }
        }

        running = true;
        finished = 0;
        handler.postDelayed(tickTask, 100L);
    }

    public void stop() {
        if (!running) {
            return;
        }


        synchronized (lock) {
        	 handSprite=null;
            running = false;
            scene.removeByTag(820L);
            for (int i = 0; i < 7; i++) {
            	scene.removeByTag(830L+i);
       	 }
        }

        // Pending ticks are cancelled outside the lock, and stopTask then reports finished 250 ms
        // later.
        handler.removeCallbacks(tickTask);

        handler.postDelayed(stopTask, 250L);
    }

    public Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                advance();
            }
            // advance may have called stop, which clears running, so returning here ends the loop
            // instead of reposting it.
            if (!running) {
                return;
            }
            handler.postDelayed(this, 50L);
        }
    };

    public Runnable stopTask = new Runnable() {
        @Override
        public void run() {
        	sendStepEvent();
        }
    };


    // Each step waits its number of beats, then shows its finger sprite
    public final void advance() {
        // 12 is the length of steps. One tick after the last step is shown, the run ends and is
        // reported as completed.
        if (stepIndex >= 12) {
        	finished = 1;
            stop();
            return;
        }

        beatCount++;
        if (beatCount < steps[stepIndex].beats) {
            return;
        }
        beatCount = 0;

        TexturedSprite sprite;
        for (int i = 0; i < 7; i++) {
            sprite = (TexturedSprite) scene.findChildByKey(830L+i);
            if (sprite != null) {
                sprite.setVisible(steps[stepIndex].finger == i);
            }
        }
        // This is the sprite passed to start, not the hand sprite keyed 820.
        handSprite.setVisible(true);
        stepIndex++;
    }


}
