// Stand-in for androidx.multidex (MultiDex): the host loads every class from one class path,
// so install has nothing to do.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
