// Stand-in for Google Play services common (common.internal.Asserts): checkState throws
// IllegalStateException when the condition is false.
package com.google.android.gms.common.internal;

public final class Asserts {
    private Asserts() {
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }
}
