package app.core;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * The ViewFlipper that cycles the marquee messages.
 */
public class MarqueeFlipper extends ViewFlipper {
    public MarqueeFlipper(Context context) {
        super(context);
    }
}
