package com.weltetia.mpaas.demo.startup;

import android.graphics.Color;

/**
 * Colours given as "#RRGGBB" or "#AARRGGBB".
 */
public class ColorParser {

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
