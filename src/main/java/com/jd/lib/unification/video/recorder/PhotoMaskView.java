/*
 * Dims everything outside centerRect with four translucent rectangles and outlines centerRect in
 * white. It draws nothing until setCenterRect has been given a rect.
 */
package com.jd.lib.unification.video.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 方形拍照的取景框：框外半透明遮罩，框线为白色
 */
public class PhotoMaskView extends View {
    private final Paint paint = new Paint();
    private Rect centerRect;

    public PhotoMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterRect(Rect rect) {
        centerRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (centerRect == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The top and bottom bands span the full width. The side bands cover only the rect's rows,
        // so no area is dimmed twice.
        canvas.drawRect(0, 0, w, centerRect.top, paint);
        canvas.drawRect(0, centerRect.bottom, w, h, paint);
        canvas.drawRect(0, centerRect.top, centerRect.left, centerRect.bottom, paint);
        canvas.drawRect(centerRect.right, centerRect.top, w, centerRect.bottom, paint);
        // The outline is drawn after the fill, with the same paint switched to stroke style.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(centerRect, paint);
    }
}
