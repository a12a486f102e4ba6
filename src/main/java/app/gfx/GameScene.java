/*
 * Base for full-screen scenes: the constructor sizes the node to the host screen, anchored and
 * placed at the origin. Subclasses supply loading, releasing, per-frame update and drawing, touch,
 * activity-result and message handling, and may override the empty lifecycle hooks.
 */
package app.gfx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;

public abstract class GameScene extends SceneNode
{
    public GameScene()
    {
        setSize(GameHost.getScreenWidth(),GameHost.getScreenHeight());
        setAnchor(0f,0f);
        setPosition(0f,0f);
    }
    public abstract void load();
    public abstract void release();
    public void onEnter()
    {
    }
    public void onHide()
    {
    }
    public void onLeave()
    {
    }

    public void onTrimMemory()
    {
    }
    public abstract void update();
    public abstract void draw2();
    @Override
    public abstract boolean onTouch(float x, float y, int action);
    public boolean handleKey(int keyCode,KeyEvent event)
    {
        // Returns true only for the two Enter keys and false for every other key.
        return (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER);
    }
    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void handleMessage(Message msg);
    public void onTouchEnd(){}
    /**
     * SceneRenderer2 calls this with the captured bitmap when the current scene is a GameScene.
     */
    public void onScreenshot(Bitmap b){}
}
