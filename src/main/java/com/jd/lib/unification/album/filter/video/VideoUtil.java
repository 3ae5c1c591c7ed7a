/*
 * Static helpers for the capture and edit screens. They cover an API-level check for video
 * filters, media-scanner notification, file deletion and naming of edited video output. They also
 * provide 300 ms view animations that share one setup routine, photo rotation with an optional
 * square crop, and bitrate and frame-rate values.
 */
package com.jd.lib.unification.album.filter.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.weltetia.common.ScreenUtils;

import java.io.File;

/**
 * 拍摄与视频编辑共用的文件、动画和图片工具
 */
public class VideoUtil {
    private static final long ANIM_DURATION = 300;

    /**
     * 视频滤镜需要 MediaCodec 的 Surface 输入（API 18）
     */
    public static boolean isSupportFilter() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * 通知媒体库扫描新文件，使其出现在相册中
     */
    public static void galleryAddPic(Context context, File file) {
        if (file == null) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * 编辑后视频的输出目录：Pictures/jdimage/video
     */
    public static String createOutVideoPath(String srcPath) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jdimage/video");
        // Creates missing directories before the path is returned.
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * 编辑后视频的文件名：时间戳加原文件后缀
     */
    public static String createOutVideoName(String srcPath) {
        int dot = srcPath.lastIndexOf('.');
        // For /sdcard/a.mov the name is the current millisecond count followed by .mov; a path
        // with no dot gets .mp4.
        return System.currentTimeMillis() + (dot < 0 ? ".mp4" : srcPath.substring(dot));
    }

    public static Animation getAlphaAnim(Animation.AnimationListener listener) {
        // Fades from fully opaque to fully transparent.
        return withListener(new AlphaAnimation(1f, 0f), listener);
    }

    /**
     * 从原位移出，value 为自身高度的倍数（正数向下）
     */
    public static Animation getTranslateYAnim(float value, Animation.AnimationListener listener) {
        return withListener(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, value), listener);
    }

    /**
     * 从偏移 value（自身高度的倍数）移入原位
     */
    public static Animation getAppearTranslateYAnim(float value, Animation.AnimationListener listener) {
        return withListener(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, value, Animation.RELATIVE_TO_SELF, 0), listener);
    }

    /**
     * 从横向偏移 value（自身宽度的倍数）移入原位
     */
    public static Animation getTranslateXAnim(float value, Animation.AnimationListener listener) {
        // A value of 1 starts one width to the right, and -1 one width to the left.
        return withListener(new TranslateAnimation(Animation.RELATIVE_TO_SELF, value, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0), listener);
    }

    private static Animation withListener(Animation animation, Animation.AnimationListener listener) {
        // Every animation from this class lasts 300 ms.
        animation.setDuration(ANIM_DURATION);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * 把相机照片转正；需要方形照片时裁出取景框（屏幕横向居中、距顶部 marginTop、边长 squareWidth）对应的区域
     */
    public static Bitmap toTurn(Context context, Bitmap bitmap, int degree, boolean isSquare, int squareWidth, int marginTop) {
        Matrix matrix = new Matrix();
        // For 90 or 270 degrees, width and height swap, e.g. 1920x1080 becomes 1080x1920.
        matrix.postRotate(degree);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (!isSquare) {
            return turned;
        }
        // Converts screen pixels to bitmap pixels: a 2160-wide bitmap on a 1080-wide screen gives
        // scale 2.
        float scale = (float) turned.getWidth() / ScreenUtils.getScreenWidth(context);
        // Example: a turned bitmap of 2160x3840, scale 2, squareWidth 1000 and marginTop 300. Side
        // is min(2000, 2160) = 2000, left is (2160-2000)/2 = 80, and top is min(600, 3840-2000) =
        // 600.
        int side = Math.min(Math.round(squareWidth * scale), Math.min(turned.getWidth(), turned.getHeight()));
        int left = Math.max(0, (turned.getWidth() - side) / 2);
        // Top is clamped to the range 0 to height minus side, so the square never runs past the
        // bottom edge.
        int top = Math.max(0, Math.min(Math.round(marginTop * scale), turned.getHeight() - side));
        return Bitmap.createBitmap(turned, left, top, side, side);
    }

    /**
     * 码率按分辨率估算：每像素每秒 3 bit
     */
    public static int getVideoBitRate(int width, int height) {
        // e.g. 1280x720 gives 2,764,800 bit/s.
        return width * height * 3;
    }

    /**
     * 录制帧率，-1 表示使用相机默认值
     */
    public static int getFramRate() {
        return -1;
    }
}
