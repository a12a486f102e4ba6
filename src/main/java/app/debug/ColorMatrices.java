/*
 * Builds two shared color matrices once at class load: RGB scaled to 75% with alpha kept, and full
 * desaturation.
 */
package app.debug;

import android.graphics.ColorMatrix;

public abstract class ColorMatrices {
    public static ColorMatrix scaleMatrix;
    public static ColorMatrix desaturateMatrix;

    static {
        scaleMatrix = new ColorMatrix();
        scaleMatrix.setScale(0.75f, 0.75f, 0.75f, 1.0f);

        desaturateMatrix = new ColorMatrix();
        desaturateMatrix.setSaturation(0);
    }
}
