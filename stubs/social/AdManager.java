// Stand-in for the Facebook login wrapper (Facebook Login SDK). This is a plain sign-in
// stand-in: Facebook sign-in can't be had here, so login() reports a cancel to its listener,
// unless a test's own call has chosen the user and token that the login returns (setUserForTest).
package social;

import android.app.Activity;
import android.content.Intent;

public class AdManager {
    private static String lastError = "";
    private static volatile String userForTest, tokenForTest;

    public static void setUserForTest(String userId, String token) {
        userForTest = userId;
        tokenForTest = token;
    }

    public interface FbLoginListener {
        void onResult(int result, String userId, String name, String picture);

        void onCancel();

        void onToken(String token);
    }

    public static void init(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void login(Activity activity, FbLoginListener listener) {
        if (userForTest != null) {
            listener.onResult(1, userForTest, "", "");
            listener.onToken(tokenForTest);
            return;
        }
        lastError = "Facebook sign-in is not available";
        listener.onCancel();
    }

    public static String getLastError() {
        return lastError;
    }
}
