/*
 * When run, sets the screen's auto-play to the opposite of the listener's enabled flag.
 */
package game;

public class ToggleRunnable implements Runnable {
	public final ToggleListener po;
	
	public ToggleRunnable(ToggleListener obj) {
		po = obj;
	}

	@Override
	public void run() {
		po.screen.setAutoPlay(!po.enabled);
	}

}
