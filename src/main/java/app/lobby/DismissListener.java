/*
 * Click listener for the account picker's cancel button; its onClick performs no action.
 */
package app.lobby;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
  public DismissListener(LoginScene aScene) {
    scene = aScene;
  }

  public void onClick(DialogInterface dialog, int which) {}

  private final LoginScene scene;
}
