/*
 * Stand-in for the recorder's camera wrapper (android.hardware.Camera: preview, torch/flash, front/
 * back switch, JPEG capture), a device part that Robolectric's camera shadow cannot serve with
 * pictures. The camera opens when the preview surface is created; a capture delivers a generated
 * frame of the video size on the main thread. There is no Camera object, so the MediaRecorder
 * records without one.
 */
package com.jd.lib.unification.video.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    private int cameraId;
    private boolean opened;
    private boolean lightOn;

    public interface OnFinishPicListener {
        void onFinishPic(Bitmap bitmap);

        void onFailedPic();
    }

    public CameraManager(Context context) {
    }

    public void initCamera(SurfaceHolder holder, int cameraId) throws IOException {
        this.cameraId = cameraId;
        opened = true;
    }

    public Camera getCamera() {
        return null;
    }

    public void unLock() {
    }

    public int getVideoWidth() {
        return 1280;
    }

    public int getVideoHeight() {
        return 720;
    }

    public int getCameraID() {
        return cameraId;
    }

    public void changeCameraFaceing() {
        cameraId = 1 - cameraId;
        lightOn = false;
    }

    /** Toggles the torch (state 0, video) or flash (state 1, photo); the front camera has none. */
    public boolean openOrCloseLight(int state) {
        lightOn = cameraId == 0 && !lightOn;
        return lightOn;
    }

    public void closeLight() {
        lightOn = false;
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void freeCameraResource() {
        opened = false;
    }

    public void takePicture(final OnFinishPicListener listener) {
        final boolean ok = opened;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    listener.onFailedPic();
                    return;
                }
                Bitmap frame = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888);
                frame.eraseColor(cameraId == 0 ? Color.rgb(90, 120, 90) : Color.rgb(120, 90, 90));
                listener.onFinishPic(frame);
            }
        });
    }
}
