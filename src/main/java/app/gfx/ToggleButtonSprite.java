/*
 * A scene node with four child sprites stacked at its origin, of which updateState shows exactly
 * one. The toggled and pressed flags pick the sprite. onTouch keeps pressed up to date and turns a
 * release inside the button into click. click flips toggled and then calls the listener.
 */
package app.gfx;

import android.view.MotionEvent;

import app.core.TextureAtlas;

/**
 * A two-state button: off and on, each with a normal and a pressed sprite. A click flips the state
 * and tells the listener.
 */
public class ToggleButtonSprite extends SceneNode {

	public interface ToggleListener {
		void onToggle(ToggleButtonSprite button);
	}

	public TexturedSprite[] sprites;
	public ToggleListener listener = null;
	public boolean toggled = false;
	public boolean pressed = false;

	public ToggleButtonSprite(String offNormal, String offPressed, String onNormal, String onPressed, TextureAtlas atlas) {
		super();
		// The array order is off-normal, off-pressed, on-normal, on-pressed, which is the index
		// arithmetic in updateState. Each name must be a region in the atlas, because every sprite
		// is used directly.
		sprites = new TexturedSprite[] { atlas.createSprite(offNormal), atlas.createSprite(offPressed),
				atlas.createSprite(onNormal), atlas.createSprite(onPressed) };
		for (TexturedSprite sprite : sprites) {
			sprite.setAnchor(0f, 0f);
			sprite.setPosition(0f, 0f);
			addChild(sprite);
		}
		// The button takes the size of the off-normal sprite.
		setSize(sprites[0].getWidth(), sprites[0].getHeight());
		updateState();
	}

	/**
	 * Shows the sprite for the toggle state and the press state.
	 */
	public final void updateState() {
		// For example, when toggled and pressed, the index is 2 + 1 = 3, the on-pressed sprite.
		int shown = (toggled ? 2 : 0) + (pressed ? 1 : 0);
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].setVisible(i == shown);
		}
	}

	public void setToggled(boolean toggled) {
		this.toggled = toggled;
		updateState();
	}

	public boolean isToggled() {
		return toggled;
	}

	public void setToggleListener(ToggleListener listener) {
		this.listener = listener;
	}

	public void click() {
		// The state flips before the listener runs, so isToggled in onToggle already gives the new
		// state.
		setToggled(!toggled);
		if (listener != null) {
			listener.onToggle(this);
		}
	}

	@Override
	public boolean onTouch(float x, float y, int action) {
		// Only visibility is checked; there is no enabled flag here, unlike Button2.
		if (!isVisible()) {
			return false;
		}
		boolean clicked = false;
		// A cancel, or a touch outside the button, releases it without a click.
		if (containsPoint(x, y) && action != MotionEvent.ACTION_CANCEL) {
			if (action == MotionEvent.ACTION_UP) {
				// A release counts as a click only if the button was already pressed by an earlier
				// down or move inside it.
				clicked = pressed;
				pressed = false;
			} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				pressed = true;
			}
		} else {
			pressed = false;
		}
		updateState();
		if (clicked) {
			click();
		}
		return clicked;
	}
}
