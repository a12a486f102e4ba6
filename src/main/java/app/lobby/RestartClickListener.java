/*
 * Dialog button listener that exits the app through AppHelper.exitApp, using the activity of the
 * WelcomeScene it was given.
 */
package app.lobby;

import android.content.DialogInterface;

public class RestartClickListener implements DialogInterface.OnClickListener {
    public final WelcomeScene scene;

    public RestartClickListener(WelcomeScene widget) {
        this.scene = widget;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppHelper.exitApp(scene.getActivity());
    }
}
