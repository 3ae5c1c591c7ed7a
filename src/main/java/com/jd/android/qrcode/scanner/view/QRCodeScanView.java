/*
 * Implements BaseScanView's decode with a new ZXing MultiFormatReader on every call, so each
 * pool-thread decode has its own reader and hints. When a point list is passed, every candidate
 * finder point that ZXing reports is appended to it, whether or not a code is found. Any decode
 * failure returns null.
 */
package com.jd.android.qrcode.scanner.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The scan view decoding with ZXing: QR codes, other 2D codes and bar codes.
 */
public class QRCodeScanView extends BaseScanView {

    public QRCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Result decode(LuminanceSource source, final List<ResultPoint> points) {
        // Hints are rebuilt for every frame. utf-8 is the charset used for text whose encoding the
        // code does not state, and TRY_HARDER finds more codes at the cost of time.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (points != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
                @Override
                public void foundPossibleResultPoint(ResultPoint point) {
                    // Runs on the decoding thread and appends to the list that BaseScanView
                    // created for this one frame.
                    points.add(point);
                }
            });
        }
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            // ZXing's NotFoundException and its other decode errors all mean there is no code in
            // this frame.
            return null;
        }
    }
}
