package app.gfx;

import android.view.MotionEvent;

import app.core.TextureAtlas;

/**
 * A button drawn with one sprite per state: normal, pressed and, optionally, disabled. It takes the
 * normal sprite's size. A touch going down or moving inside presses it; going up inside while
 * pressed clicks it, calls the listener and returns true.
 */
public class Button2 extends SceneNode {

	public interface ButtonListener {
		void onClick(Button2 button);
	}

	public TexturedSprite normalSprite;
	public TexturedSprite pressedSprite;
	public TexturedSprite disabledSprite;
	public ButtonListener listener = null;
	public boolean enabled = true;
	public boolean pressed = false;

	public Button2(String normal, String pressed, TextureAtlas atlas) {
		this(atlas.createSprite(normal), atlas.createSprite(pressed));
	}

	public Button2(String normal, String pressed, String disabled, TextureAtlas atlas) {
		this(atlas.createSprite(normal), atlas.createSprite(pressed), disabled != null ? atlas.createSprite(disabled) : null);
	}

	public Button2(TexturedSprite normal, TexturedSprite pressed) {
		this(normal, pressed, null);
	}

	public Button2(TexturedSprite normal, TexturedSprite pressed, TexturedSprite disabled) {
		super();
		normalSprite = normal;
		pressedSprite = pressed;
		disabledSprite = disabled;
		for (TexturedSprite sprite : new TexturedSprite[] { normal, pressed, disabled }) {
			if (sprite != null) {
				sprite.setAnchor(0f, 0f);
				sprite.setPosition(0f, 0f);
				addChild(sprite);
			}
		}
		setSize(normal.getWidth(), normal.getHeight());
		updateState();
	}

	/**
	 * Shows the sprite of the current state, falling back to the normal one.
	 */
	public final void updateState() {
		TexturedSprite shown = normalSprite;
		if (!enabled && disabledSprite != null) {
			shown = disabledSprite;
		} else if (enabled && pressed && pressedSprite != null) {
			shown = pressedSprite;
		}
		normalSprite.setVisible(shown == normalSprite);
		if (pressedSprite != null) {
			pressedSprite.setVisible(shown == pressedSprite);
		}
		if (disabledSprite != null) {
			disabledSprite.setVisible(shown == disabledSprite);
		}
	}

	@Override
	public void setSize(float w, float h) {
		super.setSize(w, h);
		// The state sprites always cover the whole button.
		for (TexturedSprite sprite : new TexturedSprite[] { normalSprite, pressedSprite, disabledSprite }) {
			if (sprite != null) {
				sprite.setSize(w, h);
			}
		}
	}

	public void setListener(ButtonListener listener) {
		this.listener = listener;
	}

	public void setOnClickListener(ButtonListener listener) {
		setListener(listener);
	}

	public void setButtonListener(ButtonListener listener) {
		setListener(listener);
	}

	public ButtonListener getListener() {
		return listener;
	}

	public void click() {
		if (listener != null) {
			listener.onClick(this);
		}
	}

	public void performClick() {
		click();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		pressed = pressed && enabled; // a tap going on stays across a call that leaves it enabled
		updateState();
	}

	public void setEnabledWhen(boolean enabled) {
		setEnabled(enabled);
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean onTouch(float x, float y, int action) {
		// Disabled or hidden buttons never take touches.
		if (!enabled || !isVisible()) {
			return false;
		}
		boolean clicked = false;
		if (containsPoint(x, y) && action != MotionEvent.ACTION_CANCEL) {
			if (action == MotionEvent.ACTION_UP) {
				clicked = pressed;
				pressed = false;
			} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				pressed = true;
			}
		} else {
			// Sliding off the button releases it without a click.
			pressed = false;
		}
		updateState();
		if (clicked) {
			click();
		}
		return clicked;
	}
}
