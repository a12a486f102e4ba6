/*
 * Opens an Android dialog with a text field when clicked and copies the confirmed, trimmed input
 * back into the button's text. onClick2 builds an EditText filled with the current text and hint,
 * wraps it in a scrolling vertical layout and shows an AlertDialog that is dialogWidth pixels
 * wide. The positive button sets the text and calls onTextChanged only when the value changed; the
 * negative button and cancelling call onDialogCancel. These callbacks hold GameHost's lock when
 * one exists, so they don't interleave with other code synchronized on it.
 */
package button;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.gfx.GameHost;

public class TextInputButton extends TextButton {
    public EditText inputField = null;
    /**
     * Half the screen width, measured when the button is constructed.
     */
    public int dialogWidth = (int)(GameHost.getScreenWidth() * 0.5f);

    public String dialogTitle = null;
    public String positiveButtonText = "OK";
    public String negativeButtonText = "Cancel";

    public Context context;

    public TextInputButton(Context context, RectF rect) {
        super(rect);
        this.context = context;
    }

    @Override
    public void onClick2() {
        inputField = new EditText(context);
        inputField.setHint(getHint());
        inputField.setText(getText2());

        // Plain fields get only the no-suggestions flag. The password branch adds the text class
        // and the password variation to it.
        inputField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        if (isPassword())
            inputField.setInputType(inputField.getInputType() | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        try {
            ScrollView scrollView = new ScrollView(context);

            // One params object serves the scroll view, the layout and the field: full width, with
            // height wrapping the content.
            ViewGroup.LayoutParams scrollViewParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollView.setLayoutParams(scrollViewParams);

            LinearLayout layout = new LinearLayout(context);
            scrollView.addView(layout,scrollViewParams);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(inputField,scrollViewParams);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // A null or empty title falls back to the hint.
            if (dialogTitle == null || dialogTitle.isEmpty())
                builder.setTitle(getHint());
            else
                builder.setTitle(dialogTitle);

            builder.setView(scrollView);

            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Object object = GameHost.getLock();
                    if (object != null)
                        synchronized (object) { onDialogCancel(); }
                    else { onDialogCancel(); }
                }
            });

            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (getInputField(TextInputButton.this) != null) {
                        // Trimming turns "  bob " into "bob". Input that equals the current text
                        // after trimming neither changes the text nor calls onTextChanged.
                        String newValue = getInputField(TextInputButton.this).getText().toString().trim();
                        Object object = GameHost.getLock();
                        if (object != null)
                            synchronized (object) {
                                if (!getText2().equals(newValue)) {
                                    setText(newValue);
                                    onTextChanged();
                                }
                            }
                        else {
                            if (!getText2().equals(newValue)) {
                                setText(newValue);
                                onTextChanged();
                            }
                        }
                    }
                    // The field reference is cleared after OK, whether or not the text changed.
                    setInputField(TextInputButton.this, null);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Object object = GameHost.getLock();
                    if (object != null)
                        synchronized (object) { onDialogCancel(); }
                    else { onDialogCancel(); }
                }
            });

            Dialog dialog = builder.create();

            WindowManager.LayoutParams dialogLayout = new WindowManager.LayoutParams();
            // Copying the window's current attributes keeps the rest of its setup; only the width
            // and height are overridden.
            dialogLayout.copyFrom(dialog.getWindow().getAttributes());

            dialogLayout.width = dialogWidth;
            dialogLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setAttributes(dialogLayout);
            dialog.show();
        }
        catch (Exception e) {
            // Any failure while building or showing the dialog is printed, and the click does
            // nothing else.
            e.printStackTrace();
        }
    }

    public void setDialogWidth(int width) {
        dialogWidth = width;
    }

    public void setNegativeButtonText(String text) {
        // An empty string is ignored and the previous label is kept.
        if (text.length() != 0) negativeButtonText = text;
    }

    public void setPositiveButtonText(String text) {
        if (text.length() != 0) positiveButtonText = text;
    }

    public static EditText getInputField(TextInputButton instance) {
        return instance.inputField;
    }

    public static EditText setInputField(TextInputButton instance, EditText value) {
        instance.inputField = value;
        return value;
    }
}
