/*
 * Base for lobby scenes: it routes key and touch input to a list of clickable children, shows a
 * grid menu, and works through a shared queue of pending notices one entry at a time. Clickable
 * children added through addChild are also kept in children2. Both the D-pad focus pointer and the
 * touch loop walk that list, and a remove listener takes children out of it again. The
 * delayedRunner takes the head of AppHelper.pendingEntries and hands it to handleQueuedItem. It is
 * posted on entry, after enqueueing, after a matching activity result and after certain dialog
 * messages, so each run shows at most one entry. Subclasses supply initContent, menu items through
 * showMenu, and onMenuAction.
 */
package app.lobby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ralvenex.itw.itwmj16.Mj16App;
import com.ralvenex.itw.itwmj16.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.core.AppUtil;
import app.core.MenuItem;
import app.core.MenuView;
import app.gfx.Button2;
import app.gfx.GameHost;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.gfx.ToggleButtonSprite;
import button.TouchButton;

/**
 * 场景基类：
 *
 * 负责封装对 {@link GameActivity} 的访问，提供消息队列调度、全局菜单、焦点导航等能力。
 */
public abstract class BaseScene extends SceneNode implements MenuView.MenuListener {
    /**
     * Activity instance fetched once in the constructor; getHandler and switchScene both go
     * through it.
     */
    protected GameActivity stage;
    protected MenuView menu;
    /**
     * Holds only TouchButton, Button2 and ToggleButtonSprite children, in the order they were
     * added; focus order and touch hit-test order both follow it. Every access is wrapped in
     * synchronized on the list itself.
     */
    protected final ArrayList children2;
    /**
     * Index into children2 of the focused child, or -1 when nothing is focused; a confirm key
     * resets it to -1.
     */
    private int focusIndex;
    /**
     * Pulsing marker drawn at the centre of the focused child; any handled touch, the menu key and
     * back keys hide it.
     */
    protected TexturedSprite pointer;
    /**
     * Request code for the VIEW intent in handleQueuedItem; onActivityResult matches it to restart
     * the queue.
     */
    protected final int startRequestCode = 1001;
    private final Runnable delayedRunner;


    public BaseScene() {
        // Set here and cleared in onEnter, so it is true only between construction and entry.
        AppHelper.admobMediationOn = true;

        this.delayedRunner = new Runnable() {
            public void run() {
                // At most one entry is removed per run; an empty queue makes the run a no-op, and
                // a null entry is dropped without showing anything.
                if (!AppHelper.pendingEntries.isEmpty()) {
                    KeyValueEntry kvPair = (KeyValueEntry) AppHelper.pendingEntries.remove(0);
                    if (kvPair != null) {
                        handleQueuedItem(kvPair.version, kvPair.key, kvPair.value);
                    }
                }
            }
        };

        this.children2 = new ArrayList(6);
        // From -1 the first DOWN/RIGHT press moves to 0 and the first UP/LEFT press goes to -2,
        // which wraps to the last index.
        this.focusIndex = -1;

        this.stage = GameActivity.getInstance();

        this.pointer = new TexturedSprite(AppUtil.getCachedBitmap("pointer.png"));
        this.pointer.setVisible(false);
        this.pointer.setScale(0.7F);
        this.pointer.setAnchor(0.3F, 0.7F);
        // A z order of 8888 keeps the pointer above children added with lower z orders.
        this.addChild(this.pointer,8888);

        ArrayList actionList = new ArrayList();
        actionList.add(new animation.ScaleAction(0.6F, 500));
        actionList.add(new animation.ScaleAction(0.5F, 500));
        // Pulses the pointer by scaling to 0.6 and then 0.5 over 500 ms each, repeated with count
        // -1.
        this.pointer.addComponent(new animation.RepeatAction(new animation.SequenceAction(actionList), -1));

        // Built once per scene with this scene as listener, so choices arrive in
        // onMenuItemSelected.
        this.menu = new MenuView(this.getActivity(), this, this.getActivity().getLayoutInflater());

    }

    public abstract void initContent();

    public Activity getActivity() {
        return GameHost.getActivity();
    }

    public void onEnter() {
        AppUtil.networkKind = AppUtil.getNetworkType(this.getActivity());
        // Starts working through the queue 100 ms after entry.
        this.getHandler().postDelayed(this.delayedRunner, 100L);
        AppHelper.admobMediationOn = false;
    }

    public void onExit() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Checks run in a fixed order: the menu key first, then an open menu swallows every key, then
     * focus movement, and finally back-like keys go to onBackPressed. Example: with three
     * clickable children and focusIndex 2, DPAD_DOWN wraps to 0 and moves the pointer to the
     * centre of child 0.
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.pointer.setVisible(false);
            if (!this.menu.isShowing()) {
                this.showDefaultMenu();
            }
            return true;
        } else if (this.menu.isShowing()) {
            this.pointer.setVisible(false);
            // BACK, ESCAPE and DEL close the open menu; any other key goes to the menu's own
            // navigation.
            if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE && keyCode != KeyEvent.KEYCODE_DEL) {
                this.menu.handleKey(keyCode);
            } else {
                this.menu.hide();
            }
    
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE && keyCode != KeyEvent.KEYCODE_DEL) {
            // With no clickable children, non-back keys are reported unhandled.
            if (this.children2.isEmpty()) {
                return false;
            }
    
            // move the focus with the D-pad or the WASD keys
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_D:
                case KeyEvent.KEYCODE_S:
                    ++this.focusIndex;
                    if (this.focusIndex >= this.children2.size()) {
                        this.focusIndex = 0;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_W:
                    --this.focusIndex;
                    if (this.focusIndex < 0) {
                        this.focusIndex = this.children2.size() - 1;
                    }
            }
    
            // A key that neither moves focus nor meets a focused child returns false; for example,
            // ENTER pressed before any arrow finds focusIndex -1.
            if (this.focusIndex >= 0 && this.focusIndex < this.children2.size()) {
                synchronized (this.children2) {
                    SceneNode child = (SceneNode) this.children2.get(this.focusIndex);
                    // Confirm keys click the focused child and clear focus, so the next arrow
                    // press starts again from the first or last child; other keys only show the
                    // pointer.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_ENTER) {
                        this.pointer.setVisible(false);
                        this.focusIndex = -1;
                        if (child instanceof TouchButton) {
                            ((TouchButton) child).performClick();
                        } else if (child instanceof Button2) {
                            ((Button2) child).click();
                        } else if (child instanceof ToggleButtonSprite) {
                            ((ToggleButtonSprite) child).click();
                        }
    
                        return true;
                    } else {
                        this.pointer.setVisible(true);
                        RectF rectF = child.getGlobalBounds();
                        this.pointer.setPosition(rectF.centerX(), rectF.centerY());
                        this.pointer.setRotation(0.0F);
                    }
                }
    
                return true;
            }
    
            return false;
        } else {
            this.pointer.setVisible(false);
            // The base onBackPressed returns false, so back keys stay unhandled unless a subclass
            // overrides it.
            return this.onBackPressed();
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    public void showDefaultMenu() {
        // Passes an empty list, which the base showMenu ignores; subclasses override showMenu to
        // add their items before calling up.
        this.showMenu(new ArrayList());
    }

    public void showMenu(ArrayList<MenuItem> candidates) {
        if (!candidates.isEmpty()) {
            try {
                int columns = 4;
                // Uses 4 columns unless the count is a multiple of 3 but not of 4: 6 items give 3
                // columns, while 12 or 5 items give 4. Rows are set to the same number.
                if (candidates.size() % 4 != 0 && candidates.size() % 3 == 0) {
                    columns = 3;
                }

                this.menu.setColumns(columns);
                this.menu.setRows(columns);
                this.menu.setItems(candidates);
                synchronized (GameHost.getLock()) {
                    this.menu.attachTo(GameHost.getRootView());
                }
            } catch (Exception e) {
                // If building or attaching the menu throws, the trace is printed and the menu is
                // not shown.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem) {
        // The selection is handed to onMenuAction while holding the game lock, the same lock taken
        // for scene switches and menu attachment.
        synchronized (GameHost.getLock()) {
            onMenuAction(menuItem.getId());
        }
    }

    public void onMenuAction(int itemId) {
    }

    @Override
    public boolean onTouch(float tx, float ty, int action) {
        // While the menu is open every touch is consumed; lifting the finger closes the menu.
        if (this.menu.isShowing()) {
            if (action == MotionEvent.ACTION_UP) {
                this.menu.hide();
                this.pointer.setVisible(false);
            }
    
            return true;
        } else {
            synchronized (this.children2) {
                // The first clickable child, in insertion order, that reports the touch handled
                // ends the search.
                for (Object child : this.children2) {
                    if (child instanceof TouchButton) {
                        if (((TouchButton) child).onTouch(tx, ty, action)) {
                            this.pointer.setVisible(false);
                            return true;
                        }
                    } else if (child instanceof Button2) {
                        if (((Button2) child).onTouch(tx, ty, action)) {
                            this.pointer.setVisible(false);
                            return true;
                        }
                    } else if (child instanceof ToggleButtonSprite) {
                        if (((ToggleButtonSprite) child).onTouch(tx, ty, action)) {
                            this.pointer.setVisible(false);
                            return true;
                        }
                    }
                }
            }
    
            // Raw hooks run only when no button took the touch, and false is returned even then.
            switch (action) {
                case MotionEvent.ACTION_UP:
                    this.onTouchUp(tx, ty);
                    break;
                case MotionEvent.ACTION_DOWN:
                    this.onTouchDown(tx, ty);
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.onTouchMove(tx, ty);
            }
    
            return false;
        }
    }

    public void onTouchDown(float tx, float ty) {
        AppUtil.logDebug(String.format(Locale.US, "", tx, ty));
    }

    public void onTouchMove(float tx, float ty) {
    }

    public void onTouchUp(float tx, float ty) {
    }

    public Handler getHandler() {
        return this.stage.handler;
    }

    @Override
    public void addChild(SceneNode child) {
        if (child != null) {
            // Uses the child's own z order.
            this.addChild(child, child.getZOrder());
        }
    }

    public FrameLayout getContentLayout() {
        return (FrameLayout) GameHost.getRootView();
    }

    @Override
    public void addChild(SceneNode child, int zOrder) {
        if (child != null) {
            // Only the three clickable types are tracked in children2; every other node goes
            // straight to the parent class.
            if (!(child instanceof TouchButton) && !(child instanceof Button2) && !(child instanceof ToggleButtonSprite)) {
                super.addChild(child, zOrder);
            } else {
                // When the child leaves the scene, the listener drops its first identical entry
                // from children2, so focus and touches no longer reach it.
                child.setRemoveListener(new SceneNode.RemoveListener() {
                    public void onRemoved(SceneNode removed) {
                        synchronized (BaseScene.this.children2) {
                            Iterator iterator = BaseScene.this.children2.iterator();
    
                            while (iterator.hasNext()) {
                                Object o = iterator.next();
                                if (o == removed) {
                                    iterator.remove();
                                    break;
                                }
                            }
    
                        }
                    }
                });
                synchronized (this.children2) {
                    this.children2.add(child);
                }
    
                super.addChild(child, zOrder);
            }
        }
    }

    public Object getGameLock() {
        return GameHost.getLock();
    }

    public void switchScene(BaseScene nextScene) {
        synchronized (GameHost.getLock()) {
            stage.switchScene(nextScene);
        }
    }

    public void handleMessage(final Message msg) {
        // Message what -1 replaces this scene with a new SplashScene.
        if (msg.what == -1) {
            this.switchScene(new SplashScene());
        }

        if (msg.what == 7001) {
            // These arg1 values are the request codes handleQueuedItem hands to its dialogs; each
            // reposts the runner after 500 ms to show the next entry.
            switch (msg.arg1) {
                case 1001:
                case 1002:
                case 1003:
                    this.getHandler().postDelayed(this.delayedRunner, 500L);
                    break;
            }
        }
    }

    /**
     * The version picks how an entry is shown, and the title falls back to the app name when the
     * key is null or empty. 16 and 32 open a message dialog with code 1001. 64 opens the same
     * dialog with the fifth flag true and code 1002. 128 opens a web dialog with code 1003. 4096
     * opens value as a URI. 8192 shows a toast. Any other version shows nothing and does not
     * repost the runner.
     */
    public final void handleQueuedItem(int version, String key, String value) {
        final String title = key != null && key.length() != 0 ? key : AppUtil.resources.getString(R.string.app_name);

        switch (version) {
            case 16:
            case 32:
                AppHelper.showMessageDialog(this.getActivity(), title, value, false, false, 1001);
                break;
            case 64:
                AppHelper.showMessageDialog(this.getActivity(), title, value, false, true, 1002);
                break;
            case 128:
                AppHelper.showWebDialog(this.getActivity(), title, value, true, 1003);
                break;
            case 4096:
                Uri uri = Uri.parse(value);
                Intent intent = new Intent("android.intent.action.VIEW", uri);

                try {
                    // The result comes back to onActivityResult with startRequestCode, which
                    // restarts the queue; if starting throws, the trace is printed and nothing
                    // reposts the runner here.
                    this.getActivity().startActivityForResult(intent, startRequestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8192:
                this.showToastOnUi(value);
                // A toast needs no reply, so the next entry is scheduled 3000 ms later.
                this.getHandler().postDelayed(this.delayedRunner, 3000L);
        }

    }

    public void showToastOnUi(String msg) {
        final String message = msg;
        // The toast is posted to the scene handler rather than shown directly.
        this.getHandler().post(new Runnable() {
            public void run() {
                AppHelper.showShortToast(BaseScene.this.getActivity(), message);
            }
        });
    }

    public void resumeBackgroundMusic() {
        // Only schedules a notification when AppHelper.tempFlagN is set; nothing else happens.
        if (AppHelper.tempFlagN) {
            AppHelper.scheduleNotification(GameHost.getActivity());
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == startRequestCode) {
            this.getHandler().postDelayed(this.delayedRunner, 100L);
        }
    }

    public void sendMjEvent(int eventId, int arg1, int arg2) {
        Mj16App.sendMessage(eventId, arg1, arg2);
    }

    public void postEvent(int eventId, Object payload) {
        Mj16App.sendObjectMessage(eventId, payload);
    }

    /**
     * Looks up the indicator by key 99999 on the stage, so at most one exists. Showing loads the
     * sprite at (480, 200), fades it from alpha 0 to 255 in 300 ms, spins it 360° per 5000 ms, and
     * removes it after 10000 ms if it is never hidden.
     */
    public void updateLoadingIndicator(boolean show) {
        synchronized (GameHost.getLock()) {
            TexturedSprite existing = (TexturedSprite) stage.findChildByKey(99999L);
            if (show) {
                if (existing != null) {
                    // Already showing, so nothing is added.
                    return;
                }

                SceneNode loading = AppHelper.textureAtlas.loadTexture("loading.png");
                loading.setKey(99999L);
                loading.setAnchor(0.5F, 0.5F);
                loading.setPosition(480.0F, 200.0F);
                loading.applyAlpha(0, true);
                stage.addChild(loading, 99999);
                loading.addComponent(new animation.RepeatAction(new animation.RotateByAction(360.0F, 5000), -1));
                loading.addComponent(new animation.AlphaAction(255, 300));
                ArrayList actionList = new ArrayList();
                actionList.add(new animation.DelayAction(10000));
                actionList.add(new animation.CallbackAction(new animation.Callback() {
                    public void invoke(SceneNode node) {
                        node.removeFromParent();
                    }
                }));
                loading.addComponent(new animation.SequenceAction(actionList));
            } else if (existing != null) {
                // Resetting the key lets a later show call create a fresh sprite while this one
                // fades out.
                existing.setKey(0L);
                // Clearing components drops the 10-second removal and the fade-in. The spin is
                // then re-added, and the sprite fades over 300 ms after a 500 ms delay and removes
                // itself.
                existing.clearComponents();
                existing.addComponent(new animation.RepeatAction(new animation.RotateByAction(360.0F, 5000), -1));
                ArrayList actionList = new ArrayList();
                actionList.add(new animation.DelayAction(500));
                actionList.add(new animation.AlphaAction(0, 300));
                actionList.add(new animation.CallbackAction(new animation.Callback() {
                    public void invoke(SceneNode node) {
                        node.removeFromParent();
                    }
                }));
                existing.addComponent(new animation.SequenceAction(actionList));

            }
        }
    }

    /**
     * Appends to the shared queue and posts the runner; each call posts its own run, and each run
     * removes at most one entry.
     */
    public void enqueueDelayedCall(int version, String key, String value) {
        KeyValueEntry item = new KeyValueEntry();
        item.version = version;
        item.key = key;
        item.value = value;
        AppHelper.pendingEntries.add(item);
        this.getHandler().postDelayed(this.delayedRunner, 100L);
    }
}
