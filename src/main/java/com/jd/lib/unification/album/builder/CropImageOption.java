/*
 * Crop frame settings read through getters and set only through the Builder; an unset shape is
 * null and unset sizes are 0, and no value is checked.
 */
package com.jd.lib.unification.album.builder;

import com.jd.lib.unification.album.view.CropOverlayView;

/**
 * 裁剪框的形状和尺寸（像素）
 */
public class CropImageOption {
    private CropOverlayView.CropShape cropShape;
    private float cropCircleRadius;
    private float cropRectX;
    private float cropRectY;

    public CropOverlayView.CropShape getCropShape() {
        return cropShape;
    }

    public float getCropCircleRadius() {
        return cropCircleRadius;
    }

    public float getCropRectX() {
        return cropRectX;
    }

    public float getCropRectY() {
        return cropRectY;
    }

    public static class Builder {
        /**
         * The Builder owns one option object from the start, and each setter writes straight into
         * it.
         */
        private final CropImageOption option = new CropImageOption();

        public Builder setCropShape(CropOverlayView.CropShape cropShape) {
            option.cropShape = cropShape;
            return this;
        }

        public Builder setCropCircleRadius(float radius) {
            option.cropCircleRadius = radius;
            return this;
        }

        public Builder setCropRectX(float rectX) {
            option.cropRectX = rectX;
            return this;
        }

        public Builder setCropRectY(float rectY) {
            option.cropRectY = rectY;
            return this;
        }

        /**
         * Returns that same object every time, so setters called after build change options
         * already handed out.
         */
        public CropImageOption build() {
            return option;
        }
    }
}
