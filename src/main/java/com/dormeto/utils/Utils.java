/*
 * Makes a darker or lighter shade of a packed color by scaling its HSV value while keeping hue and
 * saturation.
 */
package com.dormeto.utils;

import android.graphics.Color;

public class Utils {

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A value of 0.5 becomes 0.4. Alpha is dropped, because HSVToColor returns an opaque
        // color.
        hsv[2] *= 0.8f;

        return Color.HSVToColor(hsv);
    }

    public static int lightenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A value of 0.5 becomes 0.6. As in darkenColor, the original alpha is not carried over.
        hsv[2] *= 1.2f;

        return Color.HSVToColor(hsv);
    }
}
