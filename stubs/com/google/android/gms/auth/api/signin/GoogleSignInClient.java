// Stand-in for Google Sign-In (gms.auth.api.signin.GoogleSignInClient): hands out the intent the
// app starts for a result; the host answers it as the sign-in screen (src/test/java/host/Host).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
