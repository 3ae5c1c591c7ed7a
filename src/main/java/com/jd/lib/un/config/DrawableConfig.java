/*
 * Supplies styling values for widgets: background, pressed and disabled drawables, stroke, corner
 * radius, minimum size, text colour, dialog theme, and positive and negative button appearance.
 * ShapeConfig exposes one instance through getShape.
 */
package com.jd.lib.un.config;

import android.graphics.drawable.Drawable;

public interface DrawableConfig {

    Drawable getBackground();

    int getCornerRadius();

    int getStrokeWidth();

    Drawable getPressedDrawable();

    Drawable getDisabledDrawable();

    int getStrokeColor();

    int getMinWidth();

    int getMinHeight();

    /** 弹窗主题，大于 0 时生效 */
    int getDialogTheme();

    Drawable getPositiveBackground();

    int getPositiveTextColor();

    Drawable getNegativeBackground();

    int getNegativeTextColor();

    int getTextColor();
}
