/*
 * Records audio for page script. startRecord creates one VoiceRecord in the recorder field if none
 * exists and starts it through NativeCapabilityHelper. stopRecord stops it and, when the helper
 * returns non-null, calls the fixed page function androidStartRecordCallBack with the recorder's
 * file path. Both methods run on the UI thread, so this class only touches the recorder field from
 * that thread.
 */
package com.jd.android.hybrid.jsinterface;

import android.webkit.JavascriptInterface;

import com.jd.android.hybrid.NativeCapabilityHelper;
import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.hybrid.utils.VoiceRecord;
import com.jd.android.webview.utils.Logger;
import com.jd.android.webview.web.IJsInterface;

public class SoundJsInterface implements IJsInterface {
    private final String TAG = SoundJsInterface.class.getSimpleName();
    private HybridActivity activity;
    private VoiceRecord recorder;

    public SoundJsInterface(HybridActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getName() {
        return "androidSound";
    }

    @JavascriptInterface
    public void startRecord() {
        Logger.d(TAG, "startRecord");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If start is called again before stop, the same recorder is reused and no second
                // one is created.
                if (recorder == null) {
                    recorder = new VoiceRecord();
                }
                NativeCapabilityHelper.startRecord(activity, recorder);
            }
        });

    }

    @JavascriptInterface
    public void stopRecord() {
        Logger.d(TAG, "stopRecord");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (NativeCapabilityHelper.stopRecord(activity, recorder) != null) {
                    activity.getMFragment().loadJs("javascript:androidStartRecordCallBack('" + recorder.filePath + "');");
                    // The field is cleared only after a non-null stop result, so the next
                    // startRecord makes a fresh recorder. On a null result the old recorder stays
                    // in the field.
                    recorder = null;
                }
            }
        });

    }
}
