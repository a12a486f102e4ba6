/*
 * Keeps a debug label for each Bitmap in one static map shared across threads, guarded by locking
 * the map itself. putLabel adds entries and prunes recycled bitmaps once the map holds 256.
 * getLabel reads labels back, and the enabled flag turns off labeling and logging.
 */
package app.debug;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BitmapCache {
    public static boolean enabled = true;
    public static final HashMap<Bitmap, String> cache = new HashMap<Bitmap, String>(4096);
    /**
     * Updated only by evictRecycled, so it holds the size after the last prune.
     */
    public static int lastSize = 0;

    public static int getSize() {
        return cache.size();
    }

    public static int getLastSize() {
        return lastSize;
    }

    public static String getLabel(Bitmap bitmap) {
        String result;
        if (!enabled) return "undebuggable version";
        synchronized (cache) {
            // containsKey separates a missing bitmap from one stored with a null label, which is
            // returned as null.
            if(cache.containsKey(bitmap))
                result = cache.get(bitmap);
            else
                result = "unknown image";
        }
        return result;
    }

    public static void logDebug(String msg) {
        if (!enabled) return;
        Log.i("ITW", msg);
    }

    public static void evictRecycled() {
        synchronized (cache) {
            Iterator<Map.Entry<Bitmap, String>> iterator = cache.entrySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getKey().isRecycled())
                    iterator.remove();
            }
            // Recorded under the lock, so it matches the map right after pruning.
            lastSize = cache.size();
        }
    }

    public static void putLabel(Bitmap bitmap, String label) {
        if (!enabled)
            return;
        synchronized (cache) {
            cache.put(bitmap, label);
            // Java monitors are reentrant, so calling evictRecycled while holding the lock is
            // fine; if nothing is recycled, every later put rescans the whole map.
            if (cache.size() >= 256) evictRecycled();
        }
    }
}
