/*
 * Shows a win banner in a BaseScene. play() builds a container tagged 8021 that holds a rotating
 * light and a title image loaded from winanim.pkg, places it according to seat, and then moves it
 * inward while an AlphaAction runs. stop() removes the container. Both methods hold the shared
 * GameHost lock, and play() first removes any earlier container so only the latest one remains.
 */
package game;

import animation.AlphaAction;
import animation.MoveToAction;
import animation.ParallelAction;
import animation.RepeatAction;
import animation.RotateByAction;

import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.gfx.GameHost;
import app.gfx.TexturedSprite;
import app.lobby.BaseScene;

import com.ralvenex.itw.itwmj16.R;

import java.util.ArrayList;

public class WinAnimator
{
    public BaseScene scene;
    public final Object lock;
    public IndexedBitmapLoader resourceLoader;

    public WinAnimator(BaseScene scene)
    {
        this.scene = scene;
        this.lock = GameHost.getLock();
        this.resourceLoader = new IndexedBitmapLoader();
        this.resourceLoader.setFallbackResourceId(R.drawable.empty);
        this.resourceLoader.open2("winanim.pkg");
    }

    public void play(byte seat, boolean isZhimo)
    {
        synchronized (this.lock) {
            // Clearing tag 8021 first means a second play() replaces the first banner instead of
            // stacking a new one on top.
            this.scene.removeByTag(8021L);
            TexturedSprite winContainer = new TexturedSprite();
            winContainer.setKey(8021L);
            winContainer.setVisible(true);
            winContainer.setOwnsBitmap(true);
            winContainer.setAnchor(0.0F, 0.0F);
            this.scene.addChild(winContainer, 601);
            TexturedSprite light = new TexturedSprite(this.resourceLoader.loadBitmap("light.png"));
            light.setAnchor(0.5F, 0.5F);
            light.setRotationCenter(0.5F, 0.5F);
            light.applyAlpha(0, false);
            light.setOwnsBitmap(true);
            // The light turns a full 360 degrees every 3000 ms, and RepeatAction restarts the
            // turn.
            RotateByAction rotate1 = new RotateByAction(360.0F, 3000);
            RepeatAction repeat = new RepeatAction(rotate1, -1);
            light.addComponent(repeat);
            winContainer.addChild(light);
            // The title file name is built from two flags: isZhimo picks "zhimo" over "hu", and
            // networkType 2 appends "en", so the possible files are hu.png, huen.png, zhimo.png
            // and zhimoen.png.
            String type = "hu";
            if (isZhimo) {
                type = "zhimo";
            }
            String postfix = "";
            if (AppUtil.networkType == 2) {
                postfix = "en";
            }

            String resourceName = type + postfix + ".png";
            TexturedSprite title = new TexturedSprite(this.resourceLoader.loadBitmap(resourceName));
            title.setAnchor(0.5F, 0.5F);
            title.applyAlpha(0, false);
            title.setOwnsBitmap(true);
            winContainer.addChild(title);
            ArrayList animationActions = new ArrayList();
            // Each seat sets a start point and a 1000 ms MoveToAction: seat 0 goes (480,0) to
            // (480,190), seat 1 (960,380) to (730,380), seat 2 (480,640) to (480,450), seat 3
            // (0,380) to (230,380); other seats get no move and only the alpha action.
            switch (seat) {
                case 0:
                    winContainer.setPosition(480.0F, 0.0F);
                    animationActions.add(new MoveToAction(480.0F, 190.0F, 1000));
                    break;
                case 1:
                    winContainer.setPosition(960.0F, 380.0F);
                    animationActions.add(new MoveToAction(730.0F, 380.0F, 1000));
                    break;
                case 2:
                    winContainer.setPosition(480.0F, 640.0F);
                    animationActions.add(new MoveToAction(480.0F, 450.0F, 1000));
                    break;
                case 3:
                    winContainer.setPosition(0.0F, 380.0F);
                    animationActions.add(new MoveToAction(230.0F, 380.0F, 1000));
                default:
            }
            // ParallelAction runs the 1000 ms move and the 1000 ms alpha change together, so both
            // finish at the same time.
            animationActions.add(new AlphaAction(255, 1000, true));
            ParallelAction parallelAction = new ParallelAction(animationActions);
            winContainer.addComponent(parallelAction);
        }
    }

    public void stop()
    {
        synchronized (this.lock) {
            // Uses the same lock as play(), so a removal cannot interleave with a banner being
            // built.
            this.scene.removeByTag(8021L);
        }
    }
}
