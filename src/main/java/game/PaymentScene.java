/*
 * Plays a burst of style sprites that fly from a seat's spawn point to the screen centre and then
 * fade out. The constructor picks a style package from AppUtil.networkType. show adds a container
 * node to the host with one animated sprite per accepted code, and stopEffect destroys that
 * container. The lock field is both the monitor and a count of pending animations, which isIdle
 * polls. Each sprite's last callback decrements the count, so the scene reports idle only after
 * every sprite has run its whole sequence.
 */
package game;

import android.graphics.Point;

import com.ralvenex.itw.itwmj16.R;

import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.DelayAction;
import animation.MoveToAction;
import animation.ParallelAction;
import animation.ScaleAction;
import animation.SequenceAction;
import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.lobby.BaseScene;
import app.ads.AdSizeHolder;

import java.util.ArrayList;
import java.util.Locale;

public class PaymentScene {
   public BaseScene host;
   public TexturedSprite current;
   public IndexedBitmapLoader resources;
   /**
    * Indexed by seat 0 to 3; show rejects any other seat before indexing here.
    */
   public final Point[] spawnPoints = new Point[]{new Point(480, 140), new Point(800, 420), new Point(480, 500), new Point(160, 420)};
   // Number of style animations still running; zero when idle.
   public final AdSizeHolder lock;

   public PaymentScene(BaseScene host) {
      super();
      this.lock = new AdSizeHolder(0);
      this.host = host;
      this.resources = new IndexedBitmapLoader();
      this.resources.setFallbackResourceId(R.drawable.empty);
      // Values outside 0 to 2 fall back to style 0, so the package opened is always winstyle0,
      // winstyle1 or winstyle2.
      int style = AppUtil.networkType;
      if(style < 0 || style > 2) {
         style = 0;
      }

      this.resources.open2("winstyle" + style + ".pkg");
   }

   public static AdSizeHolder lockOf(PaymentScene scene) {
      return scene.lock;
   }

   public boolean isIdle() {
      // Synchronizes on the counter itself, the same monitor the sprite callbacks lock when they
      // decrement it.
      synchronized(this.lock) {
         return this.lock.value == 0;
      }
   }

   /**
    * codes is a zero-terminated list of at most 16 entries. If the first 16 entries hold no zero,
    * the loop stops after index 15, and a shorter array with no zero throws. An empty list, or a
    * seat outside 0 to 3, does nothing.
    */
   public void show(byte seat, byte[] codes) {
      if(codes[0] == 0) {
         return;
      } else if(seat >= 0 && seat <= 3) {
         this.lock.value = 0;
         TexturedSprite container = new TexturedSprite(AppUtil.loadRawBitmap(R.drawable.empty));
         container.setPosition(0.0F, 0.0F);
         container.setAnchor(0.0F, 0.0F);
         container.setOwnsBitmap(true);
         container.setKey(8020L);
         this.host.addChild(container, 600);
         this.current = container;

         int shown;
         // This extra count keeps the scene busy while sprites are still being added, so a
         // callback that finishes early cannot bring the count to zero during setup; it is
         // released after the loop.
         synchronized(this.lock) {
            ++this.lock.value;
            shown = 0;
         }

         for(int i = 0; i < 16; ++i) {
            byte code = codes[i];
            if(code == 0) {
               break;
            }

            // Codes 65, 66, 73, 74 and 75 create no sprite and do not advance the stagger.
            if(code != 65 && code != 66) {
               switch(code) {
               case 73:
               case 74:
               case 75:
                  break;
               default:
                  // The bitmap name is the code as three zero-padded digits, so code 7 loads
                  // style007.png.
                  TexturedSprite sprite = new TexturedSprite(this.resources.loadBitmap(String.format(Locale.US, "style%03d.png", Byte.valueOf(codes[i]))));
                  sprite.setAnchor(0.5F, 0.5F);
                  sprite.setOwnsBitmap(true);
                  sprite.setPosition(this.spawnPoints[seat]);
                  sprite.applyAlpha(0, false);
                  sprite.setScale(0.6F, 0.6F);
                  ArrayList parallel = new ArrayList();
                  parallel.add(new MoveToAction(480.0F, 320.0F, 400));
                  parallel.add(new ScaleAction(2.0F, 2.0F, 500));
                  parallel.add(new AlphaAction(255, 500, false));
                  ParallelAction grow = new ParallelAction(parallel);
                  ArrayList sequence = new ArrayList();
                  // Staggers the sprites by 500 ms for each sprite already shown: the third sprite
                  // drawn (shown = 2) waits 1000 ms before it grows.
                  sequence.add(new DelayAction(shown * 500));
                  sequence.add(grow);
                  sequence.add(new AlphaAction(0, 200, false));
                  sequence.add(new DelayAction(1000));
                  // This is the last step of the sequence, so the count drops only after the
                  // fade-out and the trailing 1000 ms delay.
                  sequence.add(new CallbackAction(new Callback() {
                     @Override
                     public void invoke(SceneNode node) {
                        synchronized(PaymentScene.lockOf(PaymentScene.this)) {
                           AdSizeHolder counter = PaymentScene.lockOf(PaymentScene.this);
                           --counter.value;
                        }
                     }
                  }));
                  sprite.addComponent(new SequenceAction(sequence));
                  container.addChild(sprite);
                  ++this.lock.value;
                  ++shown;
                  break;
               }
            }
         }

         synchronized(this.lock) {
            --this.lock.value;
         }
      }
   }

   public void stopEffect() {
      // A second call finds current null and does nothing.
      SceneNode node = this.current;
      if(node != null) {
         node.destroy();
         this.current = null;
      }

   }
}
