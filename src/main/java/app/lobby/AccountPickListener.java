/*
 * Handles the OK button of the saved-account picker. It takes the name chosen in the dialog's
 * spinner and looks it up among the five saved account slots in preferences. It then decrypts that
 * slot's password and writes both values into the login scene's account and password fields.
 */
package app.lobby;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Spinner;

import java.util.Locale;

import app.core.AppUtil;
import app.core.ImmersiveDialog;
import button.TextInputButton;

public class AccountPickListener implements DialogInterface.OnClickListener {
  public AccountPickListener(LoginScene aScene, ImmersiveDialog aDialog) {
    scene = aScene;
    dialog = aDialog;
  }

  public void onClick(DialogInterface dialog, int which) {
    // The cast assumes the dialog body is the Spinner that LoginScene.showAccountHistory sets
    // before showing the dialog.
    Spinner s = (Spinner) this.dialog.getCustomView();
    String user = s.getSelectedItem().toString();
    try {
      SharedPreferences pref = scene.getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
      String curAcc, curPwd;
      for (int i = 0; i < 5; ++i) {
        curAcc = pref.getString(String.format(Locale.US, "Saveacc_%d", i + 1), "");
        // Matching ignores case and stops at the first matching slot; if no slot matches, both
        // fields keep their current text.
        if (user.equalsIgnoreCase(curAcc)) {
          curPwd = pref.getString(String.format(Locale.US, "Savepwd_%d", i + 1), "");
          AppHelper.password = AppUtil.decrypt(curPwd);
          synchronized (scene.getGameLock()) {
            TextInputButton field = (TextInputButton) scene.findChildByKey(8882L);
            field.setText(user);
            field = (TextInputButton) scene.findChildByKey(8883L);
            // The field is masked before the decrypted password is written into it.
            field.setPassword(true);
            field.setText(AppHelper.password);
          }
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private final LoginScene scene;
  private final ImmersiveDialog dialog;
}
