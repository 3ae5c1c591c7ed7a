/*
 * Draws one text string repeated on a grid turned by a given angle, filling the bounds however far
 * they rotate. The setters only store values and return this for chaining; draw derives the
 * spacing from them on every call.
 */
package com.jd.lib.un.basewidget.widget.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 斜向平铺的文字水印
 */
public class WatermarkDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String text = "";
    private float offset;
    private float radius;

    public WatermarkDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // 14 dp of text size converted with the screen density; density 3 gives 42 px.
        paint.setTextSize(14 * density);
    }

    public WatermarkDrawable setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    /** 旋转角度（度） */
    public WatermarkDrawable setOffset(float offset) {
        this.offset = offset;
        return this;
    }

    public WatermarkDrawable setColor(int color) {
        // Paint.setColor also sets the alpha, so an earlier setAlpha is replaced by the colour's
        // own alpha.
        paint.setColor(color);
        return this;
    }

    /** 水印之间的间距（dp） */
    public WatermarkDrawable setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Horizontal step = text width + 4 × spacing in px; text 100 px wide with radius 10 at
        // density 2 gives 100 + 80 = 180 px.
        float stepX = paint.measureText(text) + radius * density * 4;
        // Empty text with zero spacing gives a zero step, which would never advance the loop, so
        // nothing is drawn.
        if (stepX <= 0) {
            return;
        }
        // Vertical step = text size + 6 × spacing in px; 28 px text with the same radius gives 28
        // + 120 = 148 px.
        float stepY = paint.getTextSize() + radius * density * 6;
        // The loops cover a square as wide as the bounds' diagonal, centred on them, so no corner
        // stays bare after rotation; 1080×1920 bounds give a 2202 px square.
        int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
        // save and restore keep the rotation from leaking into later drawing on the same canvas.
        canvas.save();
        canvas.rotate(offset, bounds.centerX(), bounds.centerY());
        for (float y = bounds.centerY() - diagonal / 2f; y < bounds.centerY() + diagonal / 2f; y += stepY) {
            for (float x = bounds.centerX() - diagonal / 2f; x < bounds.centerX() + diagonal / 2f; x += stepX) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
