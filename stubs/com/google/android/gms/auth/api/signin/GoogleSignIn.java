// Stand-in for Google Sign-In (gms.auth.api.signin.GoogleSignIn): sign-in services are not
// rebuilt here, so no account is signed in before, and a sign-in result is a failed task
// (ApiException 12501, sign-in not available) unless a test's own call has chosen the account
// that the sign-in screen returns (setAccountForTest).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    private static volatile GoogleSignInAccount accountForTest;

    public static void setAccountForTest(String id, String email, String displayName) {
        accountForTest = id == null ? null : new GoogleSignInAccount(id, email, displayName, null);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        final ApiException failure = new ApiException(12501, "sign-in not available here");
        final GoogleSignInAccount account = accountForTest;
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (account != null) return account;
                if (exceptionType.isInstance(failure)) {
                    throw exceptionType.cast(failure);
                }
                throw new IllegalStateException(failure);
            }
        };
    }
}
