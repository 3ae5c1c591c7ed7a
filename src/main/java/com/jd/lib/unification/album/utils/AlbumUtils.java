/*
 * Static helpers for the album screens: a boolean flag kept in shared preferences, a click
 * debounce shared by the whole process, a bounds-checked video test on a media list, and a mm:ss
 * formatter for durations given in milliseconds.
 */
package com.jd.lib.unification.album.utils;

import android.content.Context;

import com.jd.lib.un.utils.UnSharedPreferencesUtils;
import com.jd.lib.unification.album.entity.LocalMedia;

import java.util.ArrayList;

public class AlbumUtils {
    /**
     * Shared by every caller in the process, so a click on one view can suppress a click on
     * another view within the window.
     */
    private static long mLastClickTime;
    private static long mCriticalMaxTime = 500L;

    public static boolean getVideoReplaceReminders(Context context) {
        return UnSharedPreferencesUtils.getBoolean(context, "videoReplaceReminders", false);
    }

    public static void setVideoReplaceReminders(Context context, boolean isReminder) {
        UnSharedPreferencesUtils.putBoolean(context, "videoReplaceReminders", isReminder);
    }
    /**
     * Continuous click
     *
     * @return true Continuous click false No continuous click
     */
    public static boolean isFastDoubleClick() {
        long nowTime = System.currentTimeMillis();
        long timeD = nowTime - mLastClickTime;
        // A rejected click leaves mLastClickTime unchanged, so the 500 ms window counts from the
        // last accepted click; a gap of zero or less (same millisecond, or the clock moved back)
        // is accepted.
        if (0 < timeD && timeD < mCriticalMaxTime) {
            return true;
        }
        mLastClickTime = nowTime;
        return false;
    }

    public static boolean isVideo(ArrayList<LocalMedia> mediaList, int position) {
        LocalMedia media = null;
        if (mediaList != null && position >= 0 && mediaList.size() > position) {
            media = mediaList.get(position);
        }
        // A null list, an out-of-range position or a null element yields false rather than
        // throwing.
        return media != null && PictureMimeType.isVideo(media.getPictureType());
    }


    /**
     * Example: 75500 ms gives 1 minute and 15.5 seconds, floored to 15, so "01:15"; minutes are
     * not capped, so an hour shows as "60:00".
     */
    public static String parseTime(long millisecond) {
        long minutes = (millisecond / 1000) / 60;
        float seconds = (millisecond % 60000) / 1000f;
        int retSeconds = (int) Math.floor(seconds);
        String strTime = "";
        if (minutes < 10) strTime += "0";
        strTime += minutes + ":";
        if (retSeconds < 10) strTime += "0";
        strTime += retSeconds;
        return strTime;
    }
}
