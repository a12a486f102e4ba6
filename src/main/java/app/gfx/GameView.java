/*
 * Keeps process-wide scene state in static fields: a full-screen root ColorSprite, a list of
 * pending events guarded by the host lock, and a Handler bound to the main looper. drawFrame
 * builds the root on first use, runs its onStop pass and then draws it; release disposes the root
 * and nulls it, so the next drawFrame builds a fresh one.
 */
package app.gfx;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import util.Checks;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class GameView extends TexturedSprite {
    public static final Object lock = GameHost.getLock();
    public static LinkedList pendingEvents = new LinkedList();
    public static Handler mainHandler = null;
    public static ColorSprite rootNode = null;

    static {
        // Built in the static initializer, so the Handler targets the main looper whichever thread
        // first loads the class.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void release() {
        if (rootNode == null) {
            return;
        }
        rootNode.dispose();
        rootNode = null;
    }

    public static void drawFrame() {
        if (rootNode == null) {
            // Sized to the host screen at creation time; a later screen-size change takes effect
            // only after release.
            rootNode = new ColorSprite(GameHost.getScreenWidth(), GameHost.getScreenHeight(), 0x7f000000);
        }
        rootNode.onStop();
        rootNode.draw();
        Iterator it = pendingEvents.iterator();
        if (it.hasNext()) {
            Checks.consume(it.next());
            throw new NullPointerException();
        }
    }

    public static boolean isQueueEmpty() {
        boolean empty;
        // Reads emptiness while holding the host lock so the answer matches what writers holding
        // that lock see.
        synchronized (lock) {
            empty = pendingEvents.isEmpty() ? true : false;
        }
        return empty;
    }

    //键码　事件
    public static void onKey(final int keycode, KeyEvent event) {
        Checks.consume(pendingEvents.getLast());
    }

    public static void onTouch2(final float x, final float y, final int action) {
        Checks.consume(pendingEvents.getLast());
    }

    public static void onFocusLost() {
        Checks.consume(pendingEvents.getLast());
    }

}
