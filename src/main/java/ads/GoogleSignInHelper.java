/*
 * Wraps Google Sign-In for one activity through static state shared by all callers. init stores
 * the activity and builds a single client that also asks for the email. signIn reports an account
 * that is already signed in straight away, or else opens the sign-in screen under request code
 * 1111. The host activity must pass its results to onActivityResult, which turns them into a
 * status code for the callback: 1 success, 0 cancelled, -1 another result code, -2 no account
 * read, -3 not initialised.
 */
package ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public abstract class GoogleSignInHelper {

    public static Activity activity;
    public static GoogleSignInClient client;
    public static SignInCallback callback;

    public static void init(Activity main) {
        activity = main;
        // The client is built only once, so a later init only swaps the activity and keeps the
        // client made from the first one.
        if (client != null) return;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(activity, gso);
    }

    public static void setCallback(SignInCallback callback) {
        GoogleSignInHelper.callback = callback;
    }

    public static void signIn() {
        if (client == null) {
            // Status -3 means init was never called, and every text field is empty.
            if (callback != null) callback.onResult(-3, "","","");
            return;
        }
        // A cached account from an earlier sign-in skips the sign-in screen entirely.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null){
            Log.d("SignIn Google", "GoogleSignIn SignIn(1)");
            Uri u = account.getPhotoUrl();
            String imgProfile = "";
            if (u != null) imgProfile = u.toString();
            if (callback != null) {
                callback.onResult(1,
                        account.getId()+"#"+ account.getEmail(),
                        account.getDisplayName(),
                        imgProfile);
            }
        }else{
            Intent signInIntent = client.getSignInIntent();
            // 1111 must match the check at the top of onActivityResult, or the result is dropped.
            activity.startActivityForResult(signInIntent, 1111);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other requests are ignored, so the host can forward all of them here.
        if (requestCode != 1111) return;
        if (resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult throws ApiException when sign-in failed; the catch below logs it and
                // falls through to the -2 report.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    Log.d("SignIn Google", "GoogleSignIn SignIn(0)");
                    Uri u = account.getPhotoUrl();
                    String imgProfile = "";
                    if (u != null) imgProfile = u.toString();
                    if (callback != null){
                        callback.onResult(1,
                                account.getId()+"#"+account.getEmail(),
                                account.getDisplayName(),
                                imgProfile);
                    }
                    // Returning here keeps a successful sign-in from also reporting -2.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(callback != null){
                callback.onResult(-2,  "","","");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // User cancelled the login flow
            if(callback != null){
                callback.onResult(0,  "","","");
            }
        } else {
            // Handle other result codes (e.g., RESULT_FIRST_USER)
            if(callback != null){
                callback.onResult(-1,  "","","");
            }
        }
    }

    /**
     * status follows the codes set by signIn and onActivityResult; the three strings are empty for
     * any status other than 1.
     */
    public interface SignInCallback {
        void onResult(int status, String idAndEmail, String displayName, String imageUrl);
    }

}
