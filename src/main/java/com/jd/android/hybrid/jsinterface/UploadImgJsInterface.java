/*
 * Bridges page script to image and media tasks. These are picking from an album (request 17),
 * opening the camera (request 19), reading picked files back as compressed Base64 strings, and
 * decoding QR codes from an address or from Base64 image data. The album and camera calls only
 * launch screens; their results come back through the activity. The activity's pickedFiles
 * collection gates which paths getImageBase64 will read. Answers reach the page by loading
 * javascript: URLs that call the fixed functions androidGetImageBase64CallBack and
 * androidGetImageQRCodeCallBack, always from the UI thread.
 */
package com.jd.android.hybrid.jsinterface;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.jd.android.hybrid.NativeCapabilityHelper;
import com.jd.android.hybrid.activity.ActivityResultDispatcher;
import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.hybrid.utils.Base64Util;
import com.jd.android.hybrid.utils.CompressConfig;
import com.jd.android.hybrid.utils.ImageUtil;
import com.jd.android.hybrid.utils.QRCodeDecoder;
import com.jd.android.webview.utils.Logger;
import com.jd.android.webview.web.IJsInterface;
import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jd.lib.unification.album.entity.AlbumParam;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 */
public final class UploadImgJsInterface implements IJsInterface {

    /**
     * Used as Context for compression and launches, and as the source of pickedFiles,
     * jsBridgeEntity and the fragment that runs script.
     */
    private HybridActivity activity;

    public UploadImgJsInterface(HybridActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getName() {
        return "androidUploadImg";
    }

    // 权限数组
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, // 存储
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO // 麦克风
    };

    /**
     * 获取 base 64 格式图片
     */
    @JavascriptInterface
    public final void getImageBase64(final String params) {
        Logger.d("AndroidUploadImg", "getImageBase64:" + params);

        // 读取文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result array is always sent, even when nothing could be read. Empty params
                // or malformed JSON therefore reach the callback as '[]'. Compression and encoding
                // run on this new thread, and only the final script load goes to the UI thread.
                JSONArray jsonArray = new JSONArray();
                if (!TextUtils.isEmpty(params)) {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        JSONArray paths = jsonObject.optJSONArray("filesAddress");
                        // The ratio is clamped unevenly. Above 1 becomes 1 and below 0 becomes
                        // 0.1, while values from 0 to 1 pass unchanged, so 0 stays 0. A missing
                        // key keeps 0.5. For example, 1.4 becomes 1, which gives quality 100.
                        double ratio = 0.5; // 从网页传来的压缩比例
                        try {
                            ratio = jsonObject.optDouble("ratio", ratio);
                            if (ratio > 1) {
                                ratio = 1;
                            }
                            if (ratio < 0) {
                                ratio = 0.1;
                            }
                        } catch (Exception e) {
                        }
                        for (int i = 0; paths != null && i < paths.length(); i++) {
                            // Each entry is converted by string concatenation, so a number in
                            // filesAddress is compared in its text form.
                            String path = paths.get(i) + "";
                            // Only files that the user picked or shot for this page are read.
                            if (!activity.pickedFiles.contains(path)) {
                                // Skipped paths add nothing to the result. The returned array can
                                // therefore be shorter than filesAddress, and its positions need
                                // not match the requested ones.
                                continue;
                            }
                            // A failure on one file drops only that entry; the loop continues with
                            // the next path.
                            try {
                                File file = new File(path);

                                // 压缩图片
                                CompressConfig.Builder builder = new CompressConfig.Builder(activity);
                                // Quality is 100 times ratio, truncated: 0.35 gives 35 and 0.5
                                // gives 50. Every other compression setting is the builder's
                                // default.
                                builder.config.quality = (int) (100 * ratio);
                                CompressConfig config = builder.config;
                                File compressFile = ImageUtil.compressImage(config.context,
                                        Uri.fromFile(file), config.maxWidth, config.maxHeight,
                                        config.compressFormat, config.bitmapConfig, config.quality,
                                        config.destinationDirectoryPath, config.fileNamePrefix, config.fileName);
                                // 微调照片尺寸
                                File scaleFile = ImageUtil.scaleImage(compressFile, ratio);
                                // If scaleImage returns null, the compressed file is encoded as it
                                // is.
                                File resultFile = (scaleFile != null) ? scaleFile : compressFile;
                                String base64 = Base64Util.encodeFile(resultFile.getAbsolutePath());
                                jsonArray.put(base64);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The JSON array text is placed inside single quotes in the script call.
                final String result = jsonArray.toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getMFragment().loadJs(
                                "javascript:androidGetImageBase64CallBack('"
                                        + result + "');");
                    }
                });
            }
        }).start();
    }

    /**
     * 识别图片中的二维码
     */
    @JavascriptInterface
    public final void getImageQRCode(final String params) {
        Logger.d("AndroidUploadImg", "getImageQRCode:" + params);
        // Empty params get an immediate answer with an empty string.
        if (TextUtils.isEmpty(params)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getMFragment().loadJs(
                            "javascript:androidGetImageQRCodeCallBack('');");
                }
            });
            return;
        }
        // If the JSON is malformed, both fields stay empty. Type then does not equal "url", so the
        // Base64 branch runs with an empty name.
        String name = "";
        String type = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            name = jsonObject.optString("url");
            type = jsonObject.optString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type "url" treats the url field as an address. Any other type, including a missing one,
        // treats the same field as Base64 image data.
        if (TextUtils.equals(type, "url")) {
            // 识别二维码
            QRCodeDecoder decoder = new QRCodeDecoder(new QRCodeDecoder.Callback() {
                @Override
                public void onResult(final String base64QRCode) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("AndroidUploadImg", "result =  "
                                    + base64QRCode);
                            // The decoded text goes through ActivityResultDispatcher.escapeJs
                            // before it is wrapped in single quotes.
                            activity.getMFragment().loadJs(
                                    "javascript:androidGetImageQRCodeCallBack('"
                                            + ActivityResultDispatcher.escapeJs(base64QRCode) + "');");
                        }
                    });
                }
            });
            // With type "url" and an empty url, no decode starts, so this call never answers the
            // page.
            if (!TextUtils.isEmpty(name)) {
                decoder.decode(name);
            }
        } else {
            byte[] bitmapArray;
            // The array starts empty, so a failed Base64 decode still leaves valid input.
            // decodeByteArray returns null for zero bytes, and that null is what reaches the
            // decoder.
            bitmapArray = new byte[0];
            try {
                bitmapArray = Base64Util.decode(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            // 识别二维码
            QRCodeDecoder decoder = new QRCodeDecoder(new QRCodeDecoder.Callback() {
                @Override
                public void onResult(final String base64QRCode) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d("AndroidUploadImg", "result =  "
                                    + base64QRCode);
                            activity.getMFragment().loadJs(
                                    "javascript:androidGetImageQRCodeCallBack('"
                                            + ActivityResultDispatcher.escapeJs(base64QRCode) + "');");
                        }
                    });
                }
            });
            decoder.decode(bitmap);
        }
    }

    /**
     * 上传文件
     */
    @JavascriptInterface
    public final void uploadFileByLocalAddress(final String params) {
        Logger.d("AndroidUploadImg", "uploadFileByLocalAddress:" + params);
    }

    /**
     * 选择图片
     */
    @JavascriptInterface
    public final void imageUpload() {
        Logger.d("AndroidUploadImg", "imageUpload");
        // This no-argument form runs on the bridge thread. It allows up to 9 items, no picture
        // editing and videos of 3 to 10, then starts PhotoAlbumActivity directly with request 17.
        // The form that takes params goes through NativeCapabilityHelper.openAlbum with the same
        // request code.
        AlbumParam albumParam = new AlbumParam();
        albumParam.cameraOrVideoAction = 0;
        albumParam.loadCameraOrVideo = 0;
        albumParam.canSelectMediaCount = 9;//最大可选择图片数量
        albumParam.videoEditorAction = 1;//视频选择完成后的编辑动作
        albumParam.videoMinTime = "3";//视频最短时长
        albumParam.videoMaxTime = "10";//视频最大时长
        albumParam.needEditorPic = false;//选择图片后是否进入图片编辑

        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        intent.putExtra("albumParam", albumParam);
        activity.startActivityForResult(intent, 17);
    }


    /**
     * 选择图片
     */
    @JavascriptInterface
    public final void imageUpload(final String params) {
        Logger.d("AndroidUploadImg", "imageUpload + params:" + params);
        // Empty params do nothing. Malformed JSON is only printed, and no album opens.
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                int multiple = jsonObject.optInt("multiple");
                int mediaType = jsonObject.optInt("mediaType");
                int isShowBeautify = jsonObject.optInt("isShowBeautify");
                String videoMaxTime = jsonObject.optString("videoMaxTime");
                AlbumParam albumParam = new AlbumParam();
                albumParam.cameraOrVideoAction = 0;
                // mediaType 0 and 1 are passed straight through. Any other value, including a
                // negative one, becomes 2. A missing key reads as 0.
                if (mediaType == 0) {
                    albumParam.loadCameraOrVideo = 0;
                } else if (mediaType == 1) {
                    albumParam.loadCameraOrVideo = 1;
                } else {
                    albumParam.loadCameraOrVideo = 2;
                }
                // multiple 0, which is also what a missing key gives, allows one item; any other
                // value allows 9.
                albumParam.canSelectMediaCount = multiple == 0 ? 1 : 9;//最大可选择图片数量
                albumParam.videoEditorAction = 1;//视频选择完成后的编辑动作
                if (isShowBeautify == 0) {
                    albumParam.needEditorPic = false;//选择图片后是否进入图片编辑
                    albumParam.needEditorPic = true;//选择图片后是否进入图片编辑
                }
                // Any isShowBeautify other than 0 or 1 leaves needEditorPic at AlbumParam's own
                // default.
                if (isShowBeautify == 0) {
                    albumParam.needEditorPic = false;//选择图片后是否进入图片编辑
                } else if (isShowBeautify == 1) {
                    albumParam.needEditorPic = true;//选择图片后是否进入图片编辑
                }

                // Only all-digit text is accepted. For example, "15" is kept, while "15s" or "-5"
                // fall back to "10". The pattern also matches empty text, but isEmpty has already
                // caught that case.
                if (TextUtils.isEmpty(videoMaxTime) || !Pattern.compile("[0-9]*").matcher(videoMaxTime).matches()) {
                    albumParam.videoMaxTime = "10";//最长录制时长
                } else {
                    albumParam.videoMaxTime = videoMaxTime;//视频最大时长
                }


                NativeCapabilityHelper.openAlbum(activity, 17, albumParam);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @JavascriptInterface
    public final void openCamera(String params) {
        Logger.d("AndroidUploadImg", "openCamera  =  " + params);
        // Defaults are videoMaxTime 10 and file_path "3". Malformed JSON keeps 10 and sets
        // mediaType to 0, which takes the final else branch below.
        int videoMaxTime = 10;
        int mediaType;
        String file_path = "3";
        try {
            JSONObject jsonObject = new JSONObject(params);
            videoMaxTime = jsonObject.optInt("videoMaxTime", videoMaxTime);
            mediaType = jsonObject.optInt("mediaType");
        } catch (JSONException e) {
            e.printStackTrace();
            mediaType = 0;
        }

        AlbumParam albumParam = new AlbumParam();
        // mediaType 1 gives action 2 and file_path "2". mediaType 2 gives action 3 and keeps "3".
        // Anything else gives action 1 and "1". The chosen string goes to openCamera together with
        // request 19.
        if (mediaType == 1) {
            albumParam.cameraOrVideoAction = 2;
            file_path = "2";
        } else if (mediaType == 2) {
            albumParam.cameraOrVideoAction = 3;
        } else {
            albumParam.cameraOrVideoAction = 1;
            file_path = "1";
        }
        albumParam.videoEditorAction = 0;//视频选择完成后的编辑动作
        albumParam.needEditorPic = false;//选择图片后是否进入图片编辑
        // The integer limit is turned into text because AlbumParam holds videoMaxTime as a string.
        albumParam.videoMaxTime = String.valueOf(videoMaxTime);//视频最大时长

        NativeCapabilityHelper.openCamera(activity, 19, file_path, albumParam);
    }
}
