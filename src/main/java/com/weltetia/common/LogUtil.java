/*
 * Thin wrapper over android.util.Log: debug, warn, error and errorWithThrowable forward to Log.d,
 * Log.w and Log.e only while the static enabled flag is set, and log fixed text in place of a null
 * message. Class initialization copies enabled into the five public per-level flags, which other
 * code such as ScreenUtils reads to decide on its own output.
 */
package com.weltetia.common;

import android.util.Log;

/**
 * 工具包的精简Log
 */
public class LogUtil {
	private static final String TAG = "b";
	private static final String LINE_SEPARATOR; // 换行符
	private static boolean enabled = true;
	/**
	 * 是否允许DEBUG输出
	 */
	public static boolean debugEnabled;
	/**
	 * 是否允许WARN输出
	 */
	public static boolean warnEnabled;
	/**
	 * 是否允许ERROR输出
	 */
	public static boolean errorEnabled;
	/**
	 * 是否允许INFO输出
	 */
	public static boolean infoEnabled;
	/**
	 * 是否允许VERBOSE输出
	 */
	public static boolean verboseEnabled;

	static {
		LINE_SEPARATOR = System.getProperty("line.separator");
		// This block runs after the initializer of enabled, which comes earlier in the text, so
		// every per-level flag starts true.
		setEnabled(enabled);
	}

	private static boolean initialized = false;

	public static void debug(String tag, String message) {
		if (enabled) {
			Log.d(tag, message == null ? "message : " : message);
		}
	}

	public static void warn(String tag, String message) {
		if (enabled) {
			Log.w(tag, message == null ? "message : " : message);
		}
	}

	public static void error(String tag, String message) {
		if (enabled) {
			Log.e(tag, message == null ? "message : " : message);
		}
	}

	public static void errorWithThrowable(String tag, String message, Throwable throwable) {
		if (enabled) {
			Log.e(tag, message == null ? "message : " : message, throwable);
		}
	}
		
	private static void setEnabled(boolean enabled) {
		debugEnabled = enabled;
		warnEnabled = enabled;
		errorEnabled = enabled;
		infoEnabled = enabled;
		verboseEnabled = enabled;
	}
}
