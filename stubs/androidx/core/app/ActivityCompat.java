// Stand-in for androidx.core (ActivityCompat): runtime-permission calls handed on to the
// Activity's own methods (API 23+).
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

/**
 * Below API 23, requestPermissions does nothing here; ActivityCompat reports grants to the
 * callback.
 */
public final class ActivityCompat {
    private ActivityCompat() {
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
