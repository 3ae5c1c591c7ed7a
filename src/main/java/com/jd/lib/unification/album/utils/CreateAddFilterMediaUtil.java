/*
 * Renders a filter onto a bitmap offscreen and writes bitmaps to PNG files under external storage.
 * getBitmapWithFilterApplied builds a renderer for the filter, attaches it to a PixelBuffer the
 * size of the bitmap, feeds the bitmap in and reads the rendered pixels back. saveBitmapToSD then
 * names and stores such a bitmap and returns its path.
 */
package com.jd.lib.unification.album.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.jd.lib.unification.album.filter.filter.CommonFilter;
import com.jd.lib.unification.album.filter.filter.CommonFilterRenderer;
import com.jd.lib.unification.album.filter.filter.FilterImage;
import com.jd.lib.unification.album.filter.filter.PixelBuffer;
import com.jd.lib.unification.album.filter.filter.Rotation;
import com.weltetia.common.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 编辑页处理保存滤镜工具类
 *
 */

public class CreateAddFilterMediaUtil {

    /**
     * 给bitmap添加滤镜效果
     *
     * @param bitmap
     * @return
     */
    public static Bitmap getBitmapWithFilterApplied(Bitmap bitmap, CommonFilter filter) {
        if (bitmap == null) {
            return null;
        }
        // The filter is destroyed at the end of this call, so callers must pass a filter they will
        // not use again.
        CommonFilterRenderer commonFilterRenderer = new CommonFilterRenderer(filter);

        commonFilterRenderer.setRotation(Rotation.NORMAL, false, false);
        commonFilterRenderer.setScaleType(FilterImage.ScaleType.CENTER_INSIDE);

        // The buffer matches the source size, so the output keeps the input's dimensions; the
        // renderer is attached and the image is set before getBitmap reads the result back.
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(commonFilterRenderer);

        commonFilterRenderer.setImageBitmap(bitmap, false);

        Bitmap bmp = buffer.getBitmap();

        // Cleanup of filter, image and buffer runs only after getBitmap has produced the result.
        filter.destroy();
        commonFilterRenderer.deleteImage();
        buffer.destroy();
        return bmp;
    }


    /**
     * 保存bitmap到sd卡
     *
     * @param bt           添加完滤镜效果的图像
     * @param filterName   滤镜名
     * @param isCroppering 是否裁剪
     * @return 返回图片保存路径
     */
    public static String saveBitmapToSD(Bitmap bt, String filterName, boolean isCroppering) {
        String path = null;
        if (bt != null) {
            // Fixed directory under the external storage root; mkdirs also creates missing
            // parents, and if it cannot, opening the file below throws an IOException and the
            // method returns null.
            File outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jd/pictures");
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            // 输出形式：时间戳_crop_filter-滤镜名
            StringBuffer outputfileName = new StringBuffer();
            outputfileName.append(System.currentTimeMillis());
            outputfileName.append(isCroppering ? "_crop" : "");
            // Example names: "<millis>_crop_filter-Mono.png" when cropped with a filter named
            // "Mono", "<millis>.png" for "YuanTu" without crop; a null filterName gives
            // "_filter-null".
            outputfileName.append(TextUtils.equals(filterName, "YuanTu") ? "" : "_filter-" + filterName);
            outputfileName.append(".png");
            LogUtil.debug("CreateAddFilterMediaUtil","outputPath:" + outputfileName.toString());

            File file = new File(outputDir, outputfileName.toString());
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect; path is set only after a
                // successful write, so any IOException leaves the result null.
                bt.compress(Bitmap.CompressFormat.PNG, 98, fos);
                fos.flush();
                fos.close();
                path = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }
}
