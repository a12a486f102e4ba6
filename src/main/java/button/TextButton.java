/*
 * A button whose label shows the stored text, a masked form of it, or the hint in hintColor when
 * the text is empty. applyText is the one path that updates both the stored text and the label.
 */
package button;

import android.graphics.RectF;

import app.gfx.TextSprite;

public abstract class TextButton extends TouchButton {
    public TextSprite textLabel = null;

    public String text = "";
    public String hint = "";

    public int textColor = 0xff000000;
    public int hintColor = 0xff888888;

    public boolean password = false;

    public void onTextChanged() {}
    public void onDialogCancel() {}

    public TextButton(RectF rect) {
        super(rect);
        // The label spans the whole button and is anchored at its left edge, centered vertically.
        textLabel = new TextSprite("", new RectF(0, 0, rect.width(), rect.height()));
        textLabel.setAnchor(0, 0.5f);
        textLabel.setPosition(0, rect.height() * 0.5f);
        addChild(textLabel);
    }

    public String getHint() {
        return hint;
    }

    public String getText2() {
        return text;
    }

    public boolean isPassword() {
        return password;
    }

    public void setHint2(String value) {
        hint = value;
        applyText(text);
    }

    public void setPassword(boolean value) {
        password = value;
        // A hint is never masked, so empty text needs no refresh.
        if (text.length() != 0) {
            applyText(text);
        }
    }

    public void setBorder(boolean enabled, float border) {
        textLabel.setAutoFitLimits(enabled, border);
    }

    public void setText(String value) {
        applyText(value);
    }

    public void setTextColor(int value) {
        textColor = value;
        // With empty text, the label keeps its current color until the next applyText.
        if (text.length() != 0)
            textLabel.setTextColor(textColor);
    }

    public void setTextSize(float size) {
        textLabel.setTextSize(size);
    }

    public final void applyText(String newText) {
        String displayText = newText.length() != 0 ? newText : hint;

        // Empty text with a hint shows the hint in hintColor; any other case uses textColor.
        if (newText.length() == 0 && hint.length() != 0)
            textLabel.setTextColor(hintColor);
        else
            textLabel.setTextColor(textColor);

        if (password && newText.length() != 0) {
            StringBuilder builder = new StringBuilder(newText.length());
            // Each character becomes ●, so "abc" shows as "●●●" while text still holds "abc".
            for (int i = 0; i < newText.length(); ++i) builder.append("●");
            displayText = builder.toString();
        }

        text = newText;
        textLabel.setText(displayText);
    }
}
