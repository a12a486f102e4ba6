// Stand-in for androidx.appcompat (AppCompatActivity): the app only uses plain Activity members,
// so this is an Activity with nothing added.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
