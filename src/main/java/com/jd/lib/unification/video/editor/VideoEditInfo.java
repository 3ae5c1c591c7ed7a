/*
 * A saved thumbnail's absolute path and its frame time in milliseconds.
 */
package com.jd.lib.unification.video.editor;

/**
 * 剪辑条上的一帧缩略图
 */
public class VideoEditInfo {
    public String path;
    public long time;
}
