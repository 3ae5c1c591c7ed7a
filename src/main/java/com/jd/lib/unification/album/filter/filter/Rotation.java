/*
 * Four image rotations in 90-degree steps, from none to 270.
 */
package com.jd.lib.unification.album.filter.filter;

/**
 * 渲染时的图像旋转
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
