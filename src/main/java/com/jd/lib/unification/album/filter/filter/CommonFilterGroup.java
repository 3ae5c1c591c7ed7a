package com.jd.lib.unification.album.filter.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * 依次应用多个滤镜
 */
public class CommonFilterGroup extends GPUImageFilterGroup {
}
