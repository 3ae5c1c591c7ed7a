/*
 * One static helper that takes or gives up transient audio focus on the music stream.
 */
package com.jd.lib.unification.video.view.util;

import android.content.Context;
import android.media.AudioManager;

public class VideoPlayUtil {

    /**
     * 播放时申请音频焦点，使其他应用暂停播放；mute 为 false 时归还
     */
    public static void muteAudioFocus(Context context, boolean mute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        if (mute) {
            // AUDIOFOCUS_GAIN_TRANSIENT asks other players to pause rather than stop. The null
            // listener means focus changes are not reported back.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(null);
        }
    }
}
