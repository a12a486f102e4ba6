/*
 * Hosts one BaseScene at a time and passes activity results, keys, touches, messages and
 * lifecycle-style calls from the GameScene hooks to it while currentScene is set. switchScene
 * clears currentScene at once, so forwarding stops. It then fades the old scene out, attaches and
 * fades in the new one, and makes it current only when the fade-in ends. The static instance field
 * exposes the most recently constructed activity.
 */
package app.lobby;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import java.util.ArrayList;

import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.SequenceAction;
import app.gfx.GameScene;
import app.gfx.SceneNode;

public class GameActivity extends GameScene {
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentScene != null) {
            currentScene.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void update() {
        // Each call to update starts a new switch to a fresh SplashScene.
        switchScene(new SplashScene());
    }

    @Override
    public void draw2() {
        // Calls onResume on the current scene and then clears currentScene, so the forwarding
        // methods skip the scene until switchScene sets one again.
        if (currentScene != null) {
            currentScene.onResume();
            currentScene = null;
        }
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        if (currentScene != null) {
            // A scene that returns true from onKeyDown consumes the key; otherwise the GameScene
            // default handling runs.
            if (currentScene.onKeyDown(keyCode)) {
                return true;
            }
        }

        return super.handleKey(keyCode, event);
    }

    @Override
    public void handleMessage(Message message) {
        if (currentScene != null) {
            currentScene.handleMessage(message);
        }
    }

    @Override
    public void release() {
        if (currentScene != null) {
            currentScene.resumeBackgroundMusic();
        }
    }

    @Override
    public boolean onTouch(float x, float y, int action) {
        if (currentScene != null) {
            currentScene.onTouch(x, y, action);
        }

        // Returns false whether or not a scene received the touch.
        return false;
    }

    /**
     * Bound to the main looper, so Runnables posted to it run on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public BaseScene currentScene = null;

    public GameActivity() {
        // Each new instance replaces the static reference that getInstance returns.
        instance = this;
    }

    public static GameActivity getInstance() {
        return instance;
    }

    public static GameActivity instance = null;

    @Override
    public void load() {
        if (currentScene != null) {
            currentScene.onPause();
        }
    }

    /**
     * Synchronized on this activity, so two calls cannot interleave the bookkeeping below; the
     * actual scene change finishes later, in animation callbacks.
     */
    public synchronized void switchScene(final BaseScene newScene) {
        // Temporarily disable all input
        final BaseScene oldScene = currentScene;
        // While currentScene is null, every forwarding method above skips the scene until the
        // transition completes.
        currentScene = null;

        if (oldScene != null) {
            // Stop current scene
            oldScene.onExit();

            // Remove all components
            oldScene.clearComponentsRecursive();

            // Fade out sequence
            final ArrayList fadeOutActions = new ArrayList();
            // Fades the old scene to alpha 0 over a duration of 200 in AlphaAction's units; the
            // callback after it runs once the fade ends.
            fadeOutActions.add(new AlphaAction(0, 200, true));
            fadeOutActions.add(new CallbackAction(new Callback() {
                @Override
                public void invoke(SceneNode node) {
                    // Clean old scene
                    if (newScene != null) {
                        // The callback's node is cast back to BaseScene and treated as the old
                        // scene. If newScene is null, the old scene only fades and no scene
                        // becomes current.
                        BaseScene oldScene = (BaseScene)node;
                        oldScene.onResume();

                        // Add new scene
                        addChild(newScene);

                        // Init content of the new scene
                        newScene.initContent();

                        // Fade in sequence
                        newScene.applyAlpha(0, true);
                        // The new scene starts at alpha 0 and fades to 255 over 200. Only then
                        // does the inner callback make it current and call onEnter, so input
                        // reaches it only after it is fully visible.
                        final ArrayList fadeInActions = new ArrayList();
                        fadeInActions.add(new AlphaAction(255, 200, true));
                        fadeInActions.add(new CallbackAction(new Callback() {
                            @Override
                            public void invoke(SceneNode node) {
                                setScene(GameActivity.this, (BaseScene) node);
                                getScene(GameActivity.this).onEnter();
                            }
                        }));
                        newScene.addComponent(new SequenceAction(fadeInActions));

                        // The old scene is destroyed right after the fade-in is scheduled, before
                        // that fade-in finishes.
                        oldScene.destroy();
                    }
                }
            }));
            // Nothing in the callback above runs until this sequence has played on the old scene.
            oldScene.addComponent(new SequenceAction(fadeOutActions));
        } else {
            // No old scene, add new one directly
            if (newScene != null) {
                // Add new scene
                addChild(newScene);

                // Init content of the new scene
                newScene.initContent();

                // Start new scene
                newScene.onEnter();

                // Set new scene as current
                currentScene = newScene;
            }
        }
    }

    /**
     * Assigns parent.currentScene and returns the same scene; the fade-in callback calls it with
     * GameActivity.this.
     */
    public static BaseScene setScene(GameActivity parent, BaseScene newScene) {
        parent.currentScene = newScene;
        return newScene;
    }

    public static BaseScene getScene(GameActivity parent) {
        return parent.currentScene;
    }
}
