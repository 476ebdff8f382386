/*
 * Builds an oval drawable filled with a darker shade of the color parsed from the given string.
 */
package ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public abstract class ShapeDrawables {
    public static GradientDrawable createOvalBackground(String viewColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        int originalColor = Color.parseColor(viewColor);
        float[] hsv = new float[3];
        Color.colorToHSV(originalColor, hsv);


        // Lowers HSV brightness by 0.2, clamped at 0: 0.9 becomes 0.7, and 0.1 becomes 0.
        hsv[2] = Math.max(0.0f, hsv[2] - 0.2f);
        drawable.setColor(Color.HSVToColor(hsv));
        return drawable;
    }
}
