/*
 * Handles a button click by posting a ToggleRunnable to the screen's handler, so auto-play is
 * switched later on that handler's thread.
 */
package game;

import app.gfx.Button2;

public class ToggleListener implements Button2.ButtonListener {
	public final MahjongGameScreen screen;
	public final boolean        enabled;
	
	public ToggleListener(MahjongGameScreen existingInstance, boolean enable) {
		screen = existingInstance;
		enabled = enable;
	}

	@Override
	public void onClick(Button2 btn) {
		screen.getHandler().post(new ToggleRunnable(this));
	}

}
