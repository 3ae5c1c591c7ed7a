/*
 * Color-matrix filter that remembers its matrix and intensity so callers can read them back. The
 * intensity starts at 1 both in this class and in the parent constructor call.
 */
package com.jd.lib.unification.album.filter.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/**
 * 颜色矩阵滤镜。矩阵为 4x4，第 j 行是输出通道 j（r、g、b、a）对输入 r、g、b、a 的系数；
 * 强度 0 为原图，1 为完全应用。无参构造为原图（单位矩阵）。
 */
public class CommonFilter extends GPUImageColorMatrixFilter {
    public static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private final float[] colorMatrix;
    private float intensity = 1f;

    public CommonFilter() {
        this(IDENTITY);
    }

    public CommonFilter(float[] colorMatrix) {
        super(1f, colorMatrix);
        this.colorMatrix = colorMatrix;
    }

    @Override
    public void setIntensity(float intensity) {
        // Stored before passing on so getIntensity reports the last value set.
        this.intensity = intensity;
        super.setIntensity(intensity);
    }

    public float getIntensity() {
        return intensity;
    }

    public float[] getColorMatrix() {
        return colorMatrix;
    }
}
