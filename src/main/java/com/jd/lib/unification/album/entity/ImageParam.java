package com.jd.lib.unification.album.entity;

import java.io.Serializable;

/**
 * 图片编辑参数
 */
public class ImageParam implements Serializable {
    public String editorImagePath;
    /** 0 裁剪+美化，1 仅裁剪，2 仅美化，-1 无 */
    public int editorFunction = -1;
    /** 0 矩形，1 圆形，-1 不裁剪 */
    public int cropShape = -1;
    public float cropCircleRadius;
    public float cropRectX;
    public float cropRectY;
}
