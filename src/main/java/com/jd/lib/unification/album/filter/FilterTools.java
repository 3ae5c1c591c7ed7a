/*
 * Maps each FilterType to a saved-file name and a 4x4 color matrix through two tables indexed by
 * the enum's ordinal. Their rows must therefore stay in the same order as the enum constants.
 */
package com.jd.lib.unification.album.filter;

import com.jd.lib.unification.album.filter.filter.CommonFilter;

/**
 * 滤镜种类、名称及其颜色矩阵
 */
public class FilterTools {

    public enum FilterType {
        NO_FILTER, GRAY, SEPIA, WARM, COOL
    }

    private static final String[] NAMES = {"YuanTu", "HeiBai", "HuaiJiu", "NuanSe", "LengSe"};

    private static final float[][] MATRICES = {
            CommonFilter.IDENTITY,
            {0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 1},
            {0.3588f, 0.7044f, 0.1368f, 0, 0.2990f, 0.5870f, 0.1140f, 0, 0.2392f, 0.4696f, 0.0912f, 0, 0, 0, 0, 1},
            {1.1f, 0, 0, 0, 0, 1.02f, 0, 0, 0, 0, 0.85f, 0, 0, 0, 0, 1},
            {0.85f, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 1.15f, 0, 0, 0, 0, 1},
    };

    /**
     * 保存文件时使用的滤镜名，原图为 "YuanTu"
     */
    public static String getFilterName(FilterType type) {
        // A null type yields null rather than an index error.
        return type == null ? null : NAMES[type.ordinal()];
    }

    /**
     * 每次返回新的滤镜实例（滤镜用后会被销毁）
     */
    public static CommonFilter createFilter(FilterType type) {
        // The table row itself is handed to the filter, not a copy; type must not be null.
        return new CommonFilter(MATRICES[type.ordinal()]);
    }
}
