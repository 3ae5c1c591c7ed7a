package com.jd.android.hybrid.utils;

import android.media.MediaRecorder;

/**
 * One voice recording: its recorder while running, its file name and path (NativeCapabilityHelper
 * starts and stops it).
 */
public class VoiceRecord {
    public static String TAG = "VoiceRecord";

    public MediaRecorder mediaRecorder;
    public String fileName;
    public String filePath;
}
