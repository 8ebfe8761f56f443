package com.pelnenix.util;

import android.graphics.Color;

public class RGBColor {

    /**
     * Converts a "#rrggbb" (or "#aarrggbb") string to a color int.
     */
    public static int colorFromString(String color) {
        return Color.parseColor(color);
    }
}
