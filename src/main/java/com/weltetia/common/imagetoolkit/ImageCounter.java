package com.weltetia.common.imagetoolkit;

import java.util.HashMap;

/**
 * 图片计数
 */
public interface ImageCounter {

    /**
     * 上报
     *
     * @param counter 计数
     */
    void report(HashMap<String, Integer> counter);
}
