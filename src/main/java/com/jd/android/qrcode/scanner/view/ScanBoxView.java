/*
 * Reads its look once from the ScanView attributes, places the scan box in onSizeChanged, and
 * redraws itself continuously. onDraw paints the dimmed mask, the border, the four corners, a scan
 * line positioned from the clock, the tip text and any location points, then schedules the next
 * animation frame, so the line moves without a timer. BaseScanView reads getFramingRect to crop
 * frames and passes found points back through showLocationPoints.
 */
package com.jd.android.qrcode.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jd.android.qrcode.scanner.R;
import com.jd.android.qrcode.scanner.ResourceIds;
import com.weltetia.common.ScreenUtils;

import static com.jd.android.qrcode.scanner.ResourceIds.ScanViewStyleable.*;

/**
 * The scan box drawn over the camera preview: the mask around the box, its border and corners, the
 * moving scan line, the tip text and the code's location points. Its look comes from the ScanView
 * attributes (box_*) of the scan view's layout element.
 */
public class ScanBoxView extends View {
    private static final String DEFAULT_TIP = "将二维码/条码放入框内，即可自动扫描";

    private int animTime, maskColor, borderColor, cornerColor, scanLineColor, tipTextColor, tipBackgroundColor;
    private int borderSize, cornerSize, cornerLength, cornerDisplayType, rectWidth, barcodeRectHeight;
    private int topOffset, toolbarHeight, scanLineSize, scanLineMargin, tipTextSize, tipTextMargin;
    private float verticalBias;
    private boolean isBarcode, isAutoZoom, isOnlyDecodeScanBoxArea, isScanLineReverse, isShowLocationPoint;
    private boolean isShowTipBackground, isShowTipTextAsSingleLine, isTipTextBelowRect;
    private String qrCodeTipText, barCodeTipText;
    private Drawable scanLineDrawable, gridScanLineDrawable;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect framingRect = new Rect();
    private PointF[] locationPoints;

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context);
        // Each default below applies only when the layout element does not set that attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScanView);
        animTime = a.getInt(ScanView_box_animTime, 1000);
        maskColor = a.getColor(ScanView_box_maskColor, 0x60000000);
        borderColor = a.getColor(ScanView_box_borderColor, Color.WHITE);
        cornerColor = a.getColor(ScanView_box_cornerColor, 0xFF00C853);
        scanLineColor = a.getColor(ScanView_box_scanLineColor, 0xFF00C853);
        tipTextColor = a.getColor(ScanView_box_tipTextColor, Color.WHITE);
        tipBackgroundColor = a.getColor(ScanView_box_tipBackgroundColor, 0x66000000);
        borderSize = a.getDimensionPixelSize(ScanView_box_borderSize, dp(1));
        cornerSize = a.getDimensionPixelSize(ScanView_box_cornerSize, dp(3));
        cornerLength = a.getDimensionPixelSize(ScanView_box_cornerLength, dp(20));
        cornerDisplayType = a.getInt(ScanView_box_cornerDisplayType, 1);
        rectWidth = a.getDimensionPixelSize(ScanView_box_rectWidth, dp(200));
        barcodeRectHeight = a.getDimensionPixelSize(ScanView_box_barcodeRectHeight, dp(140));
        topOffset = a.getDimensionPixelSize(ScanView_box_topOffset, dp(90));
        toolbarHeight = a.getDimensionPixelSize(ScanView_box_toolbarHeight, 0);
        // A value of -1 means no bias, so onSizeChanged places the box topOffset below the
        // toolbar.
        verticalBias = a.getFloat(ScanView_box_verticalBias, -1);
        scanLineSize = a.getDimensionPixelSize(ScanView_box_scanLineSize, dp(1));
        scanLineMargin = a.getDimensionPixelSize(ScanView_box_scanLineMargin, 0);
        tipTextSize = a.getDimensionPixelSize(ScanView_box_tipTextSize, ScreenUtils.sp2px(context, 14));
        tipTextMargin = a.getDimensionPixelSize(ScanView_box_tipTextMargin, dp(20));
        isBarcode = a.getBoolean(ScanView_box_isBarcode, false);
        isAutoZoom = a.getBoolean(ScanView_box_isAutoZoom, true);
        isOnlyDecodeScanBoxArea = a.getBoolean(ScanView_box_isOnlyDecodeScanBoxArea, false);
        isScanLineReverse = a.getBoolean(ScanView_box_isScanLineReverse, true);
        isShowLocationPoint = a.getBoolean(ScanView_box_isShowLocationPoint, false);
        isShowTipBackground = a.getBoolean(ScanView_box_isShowTipBackground, false);
        isShowTipTextAsSingleLine = a.getBoolean(ScanView_box_isShowTipTextAsSingleLine, false);
        isTipTextBelowRect = a.getBoolean(ScanView_box_isTipTextBelowRect, true);
        qrCodeTipText = a.getString(ScanView_box_qrCodeTipText);
        barCodeTipText = a.getString(ScanView_box_barCodeTipText);
        scanLineDrawable = a.getDrawable(ScanView_box_customScanLineDrawable);
        gridScanLineDrawable = a.getDrawable(ScanView_box_customGridScanLineDrawable);
        // A custom drawable takes precedence, and the default drawable is loaded only when its
        // flag is set.
        if (scanLineDrawable == null && a.getBoolean(ScanView_box_isShowDefaultScanLineDrawable, false)) {
            scanLineDrawable = context.getResources().getDrawable(ResourceIds.DrawableIds.qrcode_default_scan_line);
        }
        if (gridScanLineDrawable == null && a.getBoolean(ScanView_box_isShowDefaultGridScanLineDrawable, false)) {
            gridScanLineDrawable = context.getResources().getDrawable(ResourceIds.DrawableIds.qrcode_default_grid_scan_line);
        }
        a.recycle();
        // A missing tip attribute falls back to DEFAULT_TIP; setTipText may still set null or
        // empty text, which drawTip skips.
        qrCodeTipText = qrCodeTipText == null ? DEFAULT_TIP : qrCodeTipText;
        barCodeTipText = barCodeTipText == null ? DEFAULT_TIP : barCodeTipText;
        tipPaint.setTextSize(tipTextSize);
        tipPaint.setColor(tipTextColor);
    }

    private int dp(float dp) {
        return ScreenUtils.dip2px(getContext(), dp);
    }

    public String getTipText() {
        return isBarcode ? barCodeTipText : qrCodeTipText;
    }

    public void setTipText(String tipText) {
        // Only the text for the current mode (bar code or QR code) changes.
        if (isBarcode) {
            barCodeTipText = tipText;
        } else {
            qrCodeTipText = tipText;
        }
        invalidate();
    }

    /** The box in this view's coordinates. */
    public Rect getFramingRect() {
        return framingRect;
    }

    public boolean isOnlyDecodeScanBoxArea() {
        return isOnlyDecodeScanBoxArea;
    }

    public boolean isAutoZoom() {
        return isAutoZoom;
    }

    /** Marks where the code was found (view coordinates); null clears them. */
    void showLocationPoints(PointF[] points) {
        if (isShowLocationPoint) {
            // Ignored unless isShowLocationPoint is set, which it is not by default.
            locationPoints = points;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, w=1080, h=1920, rectWidth 600 and a QR box give a 600x600 box. With no
        // bias, toolbar 0 and topOffset 270, it sits at (240,270,840,870); with bias 0.5, top is
        // (1920-600)*0.5=660.
        int width = Math.min(rectWidth, w);
        int height = isBarcode ? Math.min(barcodeRectHeight, h) : width;
        int top = verticalBias >= 0 ? toolbarHeight + (int) ((h - toolbarHeight - height) * verticalBias)
                : toolbarHeight + topOffset;
        framingRect.set((w - width) / 2, top, (w + width) / 2, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = framingRect;
        int w = getWidth();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // The mask is drawn as four bands around the box, so the box itself stays unmasked.
        canvas.drawRect(0, 0, w, r.top, paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, w, r.bottom, paint);
        canvas.drawRect(0, r.bottom, w, getHeight(), paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderSize);
        canvas.drawRect(r, paint);

        // "center" (1) draws the corners across the border line, "inside" (2) within the box.
        float c = cornerDisplayType == 2 ? cornerSize / 2f : 0;
        paint.setColor(cornerColor);
        paint.setStrokeWidth(cornerSize);
        float l = r.left + c, t = r.top + c, rt = r.right - c, b = r.bottom - c;
        // Each corner is two strokes of cornerLength from its corner point: 32 floats, eight
        // segments.
        canvas.drawLines(new float[]{l, t, l + cornerLength, t, l, t, l, t + cornerLength,
                rt, t, rt - cornerLength, t, rt, t, rt, t + cornerLength,
                l, b, l + cornerLength, b, l, b, l, b - cornerLength,
                rt, b, rt - cornerLength, b, rt, b, rt, b - cornerLength}, paint);

        // The scan line sweeps the box once per animTime, back and forth when reversed.
        float phase = (SystemClock.uptimeMillis() % animTime) / (float) animTime;
        if (isScanLineReverse) {
            // With reversal, phase 0..0.5 maps to 0..1 going down and 0.5..1 maps back to 0, so
            // phase 0.75 gives 0.5.
            phase = phase < 0.5f ? phase * 2 : 2 - phase * 2;
        }
        // The line stays inside the box: for a 600 px tall box and a 3 px line, phase 0.5 puts it
        // at r.top+298.
        int y = r.top + (int) (phase * (r.height() - scanLineSize));
        if (gridScanLineDrawable != null) {
            // The grid drawable grows from the top of the box down to the line instead of moving
            // as a strip.
            gridScanLineDrawable.setBounds(r.left + scanLineMargin, r.top, r.right - scanLineMargin, y + scanLineSize);
            gridScanLineDrawable.draw(canvas);
        } else if (scanLineDrawable != null) {
            scanLineDrawable.setBounds(r.left + scanLineMargin, y, r.right - scanLineMargin, y + scanLineSize);
            scanLineDrawable.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(scanLineColor);
            canvas.drawRect(r.left + scanLineMargin, y, r.right - scanLineMargin, y + scanLineSize, paint);
        }

        drawTip(canvas, r);
        if (locationPoints != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(cornerColor);
            for (PointF p : locationPoints) {
                // Each point is drawn as a filled circle with a radius of twice the corner stroke.
                canvas.drawCircle(p.x, p.y, cornerSize * 2, paint);
            }
        }
        // Requesting the next animation frame on every draw keeps the scan line moving.
        postInvalidateOnAnimation();
    }

    private void drawTip(Canvas canvas, Rect r) {
        String tip = getTipText();
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        // A single-line tip may span the whole view and is cut off with an ellipsis; otherwise the
        // tip wraps within the box width.
        int width = isShowTipTextAsSingleLine ? getWidth() : r.width();
        CharSequence text = isShowTipTextAsSingleLine
                ? TextUtils.ellipsize(tip, tipPaint, width, TextUtils.TruncateAt.END) : tip;
        StaticLayout layout = new StaticLayout(text, tipPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // Above the box, the layout height is subtracted so that the text ends tipTextMargin above
        // the box.
        float top = isTipTextBelowRect ? r.bottom + tipTextMargin : r.top - tipTextMargin - layout.getHeight();
        float left = (getWidth() - width) / 2f;
        if (isShowTipBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(tipBackgroundColor);
            // The background extends 4 dp above and below the text, with 4 dp rounded corners.
            canvas.drawRoundRect(new RectF(left, top - dp(4), left + width, top + layout.getHeight() + dp(4)), dp(4), dp(4), paint);
        }
        canvas.save();
        // StaticLayout draws at the origin, so the canvas is moved to the tip position and then
        // restored.
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }
}
