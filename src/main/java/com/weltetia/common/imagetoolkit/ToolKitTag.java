package com.weltetia.common.imagetoolkit;

/**
 * 无方法的标记接口
 */
public interface ToolKitTag {
}
