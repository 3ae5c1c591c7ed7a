/*
 * Draws one bar, width pixels wide and as tall as the view minus its top and bottom padding, at x
 * = paddingLeft + scrollX + baseOffset, with square or rounded corners. The constructor reads
 * size, radius, percent and colour from XML attributes, then builds the shared Paint, RectF and
 * Scroller. Nothing is drawn until setIndicatedView supplies a non-null view. While the Scroller
 * runs, onDraw copies its current x into scrollX and invalidates, redrawing frame by frame.
 */
package com.jd.lib.un.basewidget.widget.multi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.jd.lib.un.basewidget.R;

public class MultiIndicator extends View {

    /**
     * Quintic ease-out f(t) = (t-1)^5 + 1: f(0)=0, f(0.5)=0.96875, f(1)=1, so nearly all of the
     * motion happens in the first half.
     */
    private static final Interpolator interpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    private boolean needChangeWidth = false;
    private Paint paint;//绘图画笔
    private RectF rect;
    private Scroller scroller;
    private View indicatedView; //提示view
    private float scrollX;//刷新距离
    private float baseOffset;
    private int height = 3;
    private int width = 84;
    private float percent = .7f;//0~1
    private int radius = 0;
    private int selectColor = 0xFF232326;

    public MultiIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the constructor returns before initPaint, leaving paint, rect and
        // scroller null; the null checks in setColor and setShader cover that case.
        if (isInEditMode()) {
            return;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MultiIndicator);
        //读取XML 参数
        width = ta.getDimensionPixelSize(R.styleable.MultiIndicator_indicator_item_width, width);
        height = ta.getDimensionPixelSize(R.styleable.MultiIndicator_indicator_item_height, height);
        radius = ta.getDimensionPixelSize(R.styleable.MultiIndicator_indicator_radius, radius);
        percent = ta.getFloat(R.styleable.MultiIndicator_indicator_percent, percent);
        selectColor = ta.getColor(R.styleable.MultiIndicator_indicator_select_color, selectColor);
        ta.recycle();
        initPaint();
    }

    public void setNeedChangeWidth(boolean needChangeWidth) {
        this.needChangeWidth = needChangeWidth;
    }

    public void setIndicatedView(View indicatedView) {
        this.indicatedView = indicatedView;
        invalidate();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scroller = new Scroller(getContext(), interpolator);
        paint.setColor(selectColor);
        rect = new RectF();
    }

    public void setColor(int color) {
        if (paint != null) {
            paint.setColor(color);
            requestLayout();
            invalidate();
        }
    }

    public void setShader(Shader shader) {
        if (paint != null) {
            paint.setShader(shader);
            requestLayout();
            invalidate();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (indicatedView == null) {
            return;
        }

        // Vertical extent: a view 10 px tall with padding top 2 and bottom 1 gives top 2 and
        // bottom 9.
        float linew = width;

        float left = getPaddingLeft() + scrollX + baseOffset;
        float right = left + linew;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // A zero radius picks a plain rectangle; otherwise the reused rect field is filled in, so
        // nothing is allocated per frame.
        if (radius == 0) {
            canvas.drawRect(left, top, right, bottom, paint);
        } else {
            rect.left = left;
            rect.top = top;
            rect.right = right;
            rect.bottom = bottom;

            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        // The bar is drawn at the old scrollX before the Scroller advances, so each frame shows
        // the previous step. invalidate keeps the loop going until the Scroller finishes, and
        // abortAnimation then marks it finished.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
            invalidate();
        } else {
            scroller.abortAnimation();
        }
    }

    public void setTabSelectColor(int tabSelectColor) {
        paint.setColor(tabSelectColor);
        invalidate();
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
