/*
 * Screen size and unit conversions for Android. getDisplayMetrics queries the application
 * context's default display and feeds getScreenWidth and getScreenHeight, which return 0 for a
 * null context. dip2px and sp2px scale by the resource density and round. getActivityWidth reads
 * the activity's live display size and falls back to a size cached by initSize, which gets its
 * Display from getDefaultDisplay's own cache.
 */
package com.weltetia.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 工具包的公用屏幕工具类
 */
public class ScreenUtils {
	private static final String TAG = "a";
	
	/**
	 * 获取屏幕基础参数
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		if (context == null) {
			return null;
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			return dm;
		}
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		if (displayMetrics == null) {
			return 0;
		} else {
			return displayMetrics.widthPixels;
		}
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		if (displayMetrics == null) {
			return 0;
		} else {
			return displayMetrics.heightPixels;
		}
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = getDensity(context);
		// Adding 0.5 before truncation rounds non-negative results to the nearest pixel, so 10 dp
		// at density 2.75 gives 27.5 + 0.5, which becomes 28.
		return (int) (dpValue * scale + 0.5);
	}

	public static int sp2px(Context context, float dpValue) {
		final float scale = getScaledDensity(context);
		return (int) (dpValue * scale + 0.5);
	}

	public static float getDensity(Context context) {
		// A null context falls back to a density of 2, so dip2px(null, 10) returns 20.
		return context == null ? 2 : context.getResources().getDisplayMetrics().density;
	}

	public static float getScaledDensity(Context context) {
		return context == null ? 2 : context.getResources().getDisplayMetrics().scaledDensity;
	}
	
	private static volatile Point cachedSize;
	/**
	 * Prefers the live size of the activity's own display. On a null activity or an exception,
	 * uses the size cached once under the class lock. A null activity with nothing cached gives 0,
	 * as getScreenWidth does for a null context.
	 */
	public static int getActivityWidth(Activity activity) {
		if (activity != null) {
			try {
				Point size = new Point();
				activity.getWindowManager().getDefaultDisplay().getSize(size);
				return size.x;
			} catch (Exception e) {
				if (LogUtil.warnEnabled) {
					e.printStackTrace();
				}
			}
		}
		if (cachedSize == null) {
			if (activity == null) {
				return 0;
			}
			synchronized(ScreenUtils.class) {
				// The second null check inside the lock stops a thread that waited on the lock
				// from calling initSize again. cachedSize is volatile, so other threads see the
				// Point only after it is filled.
				if (cachedSize == null) {
					initSize(activity);
				}
			}
		}
		return cachedSize.x;
	}
	
	public static void initSize(Context context) {
		Display d = getDefaultDisplay(context);
		Point size = new Point();
		d.getSize(size);
		cachedSize = size;
	}
	
	private static Display cachedDisplay;
	/**
	 * The first Display obtained is kept for every later call, whatever context is passed. Because
	 * c.getApplicationContext() is called on it, c must be non-null on that first call.
	 */
	public static Display getDefaultDisplay(Context c) {
		if (cachedDisplay == null) {
			cachedDisplay = ((WindowManager) c.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
		}
		return cachedDisplay;
	}

}
