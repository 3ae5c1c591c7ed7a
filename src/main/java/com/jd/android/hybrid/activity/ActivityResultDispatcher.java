/*
 * Turns results returned to a HybridActivity into JavaScript calls on its web fragment.
 * onActivityResult drops results that have no intent, then picks a case by request code. Each case
 * reads intent extras, the intent's data URI or a callback name stored on the activity, builds a
 * string or JSON payload, and posts a loadJs call to the UI thread. Every value placed inside a
 * quoted JS argument passes through escapeJs first. Reported media paths are also appended to the
 * activity's pickedFiles list.
 */
package com.jd.android.hybrid.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.jd.android.hybrid.util.ImageFileUtil;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.utils.PictureMimeType;
import com.jd.android.webview.utils.Logger;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityResultDispatcher
        implements IActivityResult {
    /**
     * Owning activity; it supplies the web fragment, the JS bridge callback names, the pickedFiles
     * list and the content resolver used below.
     */
    HybridActivity activity;

    public ActivityResultDispatcher(HybridActivity activity) {
        this.activity = activity;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    public static String escapeJs(String value) {
        // Null passes through as null, so string concatenation at the call sites writes the text
        // null between the quotes.
        if (value == null) {
            return null;
        }
        // Backslash is replaced first so the backslashes added for quotes and line breaks are not
        // doubled again; for example it's becomes it\'s and a\b becomes a\\b. U+2028 and U+2029
        // are escaped because they can end a string literal in JavaScript.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    public final void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Without an intent no case has a payload, so nothing reaches the page; resultCode is not
        // consulted, so any result that carries an intent is dispatched.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // The scan result goes to the fixed page function jumpToScanCallback.
            case 37:
                // runOnUiThread executes the runnable at once when already on the UI thread and
                // otherwise queues it, so loadJs always runs there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        activity.getMFragment().loadJs(
                                "javascript:jumpToScanCallback('" + escapeJs(data.getStringExtra(
                                        "scanResult")) + "');");
                    }
                });
                break;
            case 18:
                // The callback name is read when the result arrives and captured, so the runnable
                // uses that name even if jsBridgeEntity changes before it runs.
                final String jsCallbackName = activity.jsBridgeEntity.scanCallback;
                Logger.d("activityResultImpl", "jsCallbackName = " + jsCallbackName);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        activity.getMFragment().loadJs(
                                "javascript:" + jsCallbackName + "('" + escapeJs(data.getStringExtra(
                                        "scanResult")) + "');");
                    }
                });
                break;
            case 17:
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {

                            // Entries that are null or not LocalMedia are skipped, so the array
                            // can be shorter than this list.
                            List<?> mSelectedLists
                                    = (List<?>) bundle.get("selcteMedias");
                            if (mSelectedLists != null) {
                                JSONArray array = new JSONArray();
                                for (int i = 0; i < mSelectedLists.size(); i++) {
                                    Object obj = mSelectedLists.get(i);
                                    if (obj != null && obj instanceof LocalMedia) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            LocalMedia media = (LocalMedia) obj;
                                            // Anything whose picture type is not a video type is
                                            // treated as a photo.
                                            boolean isPhoto =
                                                    !PictureMimeType.isVideo(media.getPictureType());
                                            String realPath = media.getPath();
                                            String type;
                                            if (isPhoto) {
                                                type = "image";
                                                File realFile = new File(realPath);
                                                // Photo paths are resolved through
                                                // ImageFileUtil.getRealFile before being reported,
                                                // so the address and the decoded dimensions refer to
                                                // the resolved file; videos keep the original path.
                                                realFile = ImageFileUtil.getRealFile(realFile);
                                                realPath = realFile.getAbsolutePath();
                                            } else {
                                                type = "video";
                                            }
                                            jsonObject.put("address", realPath);
                                            activity.pickedFiles.add(realPath);
                                            jsonObject.put("type", type);
                                            long fileSize =
                                                    new File(media.getPath()).length();
                                            jsonObject.put("fileSize", fileSize);
                                            if (type == "image") {
                                                try {
                                                    // Decoding the full bitmap is how width and height
                                                    // are obtained; a failed decode or any exception
                                                    // leaves picWide and picHigh out of that entry.
                                                    Bitmap bitmap =
                                                            BitmapFactory.decodeFile(realPath);
                                                    if (bitmap != null) {
                                                        jsonObject.put("picWide",
                                                                bitmap.getWidth());
                                                        jsonObject.put("picHigh",
                                                                bitmap.getHeight());
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            array.put(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Sent only when the list extra exists, so an empty list still
                                // produces imageSrc('[]') while a missing one produces no call.
                                activity.getMFragment().loadJs(
                                        "javascript:imageSrc('" + escapeJs(array.toString()) + "');");
                            }
                        }
                    }
                });
                break;
            case 20:
                final String contactsCallbackName = activity.jsBridgeEntity.contactsCallback;
                Logger.d("activityResultImpl", "jsCallbackName = " + contactsCallbackName);
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        // Only the data1 column of the picked contact row is requested.
                        String[] contacts = {"data1"};

                        Uri contactData = data.getData();
                        if (contactData == null) {
                            return;
                        }
                        Cursor c = activity.getContentResolver().query(contactData, contacts, null,
                                null, null);
                        if (c == null) {
                            return;
                        }
                        try {
                            // Just the first row is used; spaces are removed, so 12 34 56 is sent
                            // as 123456 to the callback named by contactsCallback.
                            if (c.moveToFirst()) {
                                String name = c.getString(c.getColumnIndex("data1"));

                                if (name != null) {
                                    name = name.replace(" ", "");
                                    activity.getMFragment().loadJs(
                                            "javascript:" + contactsCallbackName + "('" + escapeJs(name) + "');");
                                }
                            }
                        } finally {
                            // Closing in finally releases the cursor even if the column lookup or
                            // loadJs throws.
                            c.close();
                        }
                    }
                });
                break;
            case 19:
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        String mediaType = "";
                        String mediaPath = "";
                        // The return state chooses the payload: 100 reports videoPath as a video,
                        // 101 reports photoPath as an image after resolving it, and -1 or any
                        // other value leaves type and address empty.
                        int returnState = data.getIntExtra("videoRecordReturnState", -1);
                        if (returnState == 100) {
                            mediaType = "video";
                            mediaPath = data.getStringExtra("videoPath");
                        } else if (returnState == 101) {
                            mediaType = "image";
                            String realPath = data.getStringExtra("photoPath");
                            File realFile = new File(realPath);
                            realFile = ImageFileUtil.getRealFile(realFile);
                            mediaPath = realFile.getAbsolutePath();
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("address", mediaPath);
                            activity.pickedFiles.add(mediaPath);
                            jsonObject.put("type", mediaType);
                            // File length is 0 for a missing or empty path, so an unmatched state
                            // sends fileSize 0 and adds an empty string to pickedFiles.
                            long fileSize = new File(mediaPath).length();
                            jsonObject.put("fileSize", fileSize);
                            if (returnState == 101) {
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
                                    if (bitmap != null) {
                                        jsonObject.put("picWide", bitmap.getWidth());
                                        jsonObject.put("picHigh", bitmap.getHeight());
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The callback is sent even when building the JSON failed, carrying
                        // whichever fields were put before the failure.
                        activity.getMFragment().loadJs(
                                "javascript:androidOpenCameraCallBack('" + escapeJs(jsonObject.toString()) + "');");
                    }
                });
        }
    }
}
