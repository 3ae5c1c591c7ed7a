/*
 * Keeps per-bundle download and path state for a React bundle framework in Android
 * SharedPreferences, with one preferences file per URL-encoded bundle name. Shared files named
 * "react_prefrence" and "react_debug_prefrence" hold check results and debug key/values. Every
 * accessor goes through getPreferences, which takes its Context from AppHolder, so that holder
 * must have a context before any call here. All writes use commit, so each write finishes before
 * the method returns. The last check time is also cached in a static field, and getBundleVersion
 * re-parses the stored check response to look up a bundle's version code.
 */
package com.weltetia.common.jdreactFramework.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.download.DownloadParser;
import com.weltetia.common.jdreactFramework.download.DownloadTask;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BundleStateStore {

	/**
	 * In-memory copy of the saved check time, where 0 means not loaded yet; saveLastCheckTime sets
	 * it and getLastCheckTime fills it from storage.
	 */
	private static long lastCheckTime = 0;


	/**
	 * A null or empty bundleName writes nothing; otherwise the three strings are stored together
	 * in that bundle's file in one commit.
	 */
	public static void saveBundleInfo(String bundleName, String path, String version, String bundle_name)
	{
		if (!TextUtils.isEmpty(bundleName)) {
			SharedPreferences preferences = getPreferences(bundleName);
			Editor editor = preferences.edit();
			editor.putString("path", path);
			editor.putString("version", version);
			editor.putString("bundle_name", bundle_name);
			editor.commit();
		}
	}

	public static String getPath(String bundleName)
	{
		SharedPreferences preferences = getPreferences(bundleName);
		return preferences.getString("path", "");
	}

	public static String getBundleName(String bundleName)
	{
		SharedPreferences preferences = getPreferences(bundleName);
		return preferences.getString("bundle_name", "");
	}

	public static String getDebugValue(String key)
	{
		SharedPreferences preferences = getPreferences("react_debug_prefrence");
		return preferences.getString(key, "");
	}

	public static void setExchangeStatus(String bundleName, String exchange_status)
	{
		SharedPreferences preferences = getPreferences(bundleName);
		Editor editor = preferences.edit();
		// The key is spelled "exchange_staus" and must stay identical to the one getExchangeStatus
		// reads.
		editor.putString("exchange_staus", exchange_status);
		editor.commit();
	}

	public static void setDebugValue(String key, String value)
	{
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences preferences = getPreferences("react_debug_prefrence");
			Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	public static String getExchangeStatus(String bundleName)
	{
		SharedPreferences preferences = getPreferences(bundleName);
		return preferences.getString("exchange_staus", "none");
	}

  public static void setLastCheckResponse(String response)
  {
    SharedPreferences preferences = getPreferences("react_prefrence");
    Editor editor = preferences.edit();
    editor.putString("lastCHeckResponseStr", response);
    editor.commit();
  }

  public static String getLastCheckResponse()
  {
    SharedPreferences preferences = getPreferences("react_prefrence");
    String response = preferences.getString("lastCHeckResponseStr", "");

    return response;
  }


	/**
	 * The stored response is parsed again on every call; an empty or unparseable response, no task
	 * with a matching name, or any exception during the lookup all give -1.
	 */
	public static int getBundleVersion(String bundleName)
	{
		String debugInfo = getLastCheckResponse();
		int version = -1;
		try {
			List<DownloadTask> taskList = DownloadParser.parse(debugInfo);
			Iterator<DownloadTask> iterator = taskList.iterator();
			while (iterator.hasNext())
			{
				DownloadTask task = iterator.next();
				// The first task whose name matches wins. For example, with tasks "a" at version 3
				// and "b" at version 5, asking for "b" returns 5.
				if (task.getInfo().name.equals(bundleName))
				{
					version = task.getInfo().versionCode;
					break;
				}
			}

		} catch (Exception e) {

		}
		return version;
	}

  public static String getPreloadPackage(String bundleName) {
    SharedPreferences preferences = getPreferences(bundleName);
    return preferences.getString("preloadpackage", "");
  }

  public static void setPreloadPackage(String bundleName, String preloadpackage) {
    SharedPreferences preferences = getPreferences(bundleName);
    Editor editor = preferences.edit();
    editor.putString("preloadpackage", preloadpackage);
    editor.commit();
  }


 
	public static void setDownLoadStatus(String bundleName, String downLoadStatus)
	{

		SharedPreferences preferences = getPreferences(bundleName);
		Editor editor = preferences.edit();
		editor.putString("downLoadStatus", downLoadStatus);
		editor.commit();
	}

	/**
	 * Has the same effect as setDownLoadStatus(bundleName, "prepare").
	 */
	public static void markPrepare(String bundleName)
	{
		SharedPreferences preferences = getPreferences(bundleName);
		Editor editor = preferences.edit();
		editor.putString("downLoadStatus", "prepare");
		editor.commit();
	}

	public static String getDownLoadStatus(String bundleName)
	{
		SharedPreferences preferences = getPreferences(bundleName);
		String status = preferences.getString("downLoadStatus", "none");
		return status;

	}


	public static boolean isLastCheckComplete()
	{
		SharedPreferences preferences = getPreferences("react_prefrence");
		boolean complete = preferences.getBoolean("lastCHeckComplete", false);
		return complete;
	}

	public static void setLastCheckComplete(boolean complete)
	{
		SharedPreferences preferences = getPreferences("react_prefrence");
		Editor editor = preferences.edit();
		editor.putBoolean("lastCHeckComplete", complete);
		editor.commit();
	}

	/**
	 * Writes the "checkComplete" key, which is separate from the "lastCHeckComplete" key that
	 * isLastCheckComplete reads.
	 */
	public static void setCheckComplete(boolean complete)
	{
		SharedPreferences preferences = getPreferences("react_prefrence");
		Editor editor = preferences.edit();
		editor.putBoolean("checkComplete", complete);
		editor.commit();
	}


	public static long getLastCheckTime()
	{

		// Because 0 doubles as the not-loaded marker, a stored value of 0 (never saved) is read
		// from preferences again on each call.
		if (lastCheckTime == 0) {
			SharedPreferences preferences = getPreferences("react_prefrence");
			lastCheckTime = preferences.getLong("lastCHeckTime", 0);
		}

		return lastCheckTime;
	}

	public static void saveLastCheckTime()
	{
		SharedPreferences preferences = getPreferences("react_prefrence");
		Editor editor = preferences.edit();
		// The static field is set from the current epoch milliseconds before the commit, so later
		// getLastCheckTime calls return it without reading storage.
		lastCheckTime = new Date().getTime();
		editor.putLong("lastCHeckTime", lastCheckTime);
		editor.commit();
	}

	public static String getCurPath(String bundleName)
	{
		SharedPreferences preferences = getPreferences(bundleName);
		String curPath = preferences.getString("curPathKey", "");
		if (TextUtils.isEmpty(curPath)) {
			// With nothing saved for bundle "home", the current path is "home/backup1" and
			// getBakPath gives "home/backup0".
			return bundleName+"/backup1";
		}
		return curPath;
	}

	public static String getBakPath(String bundleName)
	{
		SharedPreferences preferences = getPreferences(bundleName);
		String curPath = preferences.getString("bakPathKey", "");
		if (TextUtils.isEmpty(curPath)) {
			return bundleName+"/backup0";
		}
		return curPath;
	}

	/**
	 * Swaps the current and backup paths in one commit. For "home" with defaults, one call makes
	 * the current path "home/backup0" and the backup "home/backup1", and a second call swaps them
	 * back.
	 */
	public static void switchPath(String bundleName)
	{
		SharedPreferences preferences = getPreferences(bundleName);
		Editor editor = preferences.edit();
		// The current path is read before any put so that it can still be written into the backup
		// key after the current key is replaced.
		String curPath = getCurPath(bundleName);
		editor.putString("curPathKey", getBakPath(bundleName));
		editor.putString("bakPathKey", curPath);
		editor.commit();
	}

	/**
	 * Has an empty body, so calling it changes no stored state.
	 */
	public static void noop(String bundleName, int version)
	{
	}

	private static SharedPreferences getPreferences(String bundleName)
	{
		// Encoding turns the name into a single file name, so for example "a/b" becomes "a%2Fb"
		// instead of being read as a directory path.
		String encodeString = URLEncoder.encode(bundleName);

		return AppHolder.getInstance().getContext().getSharedPreferences(encodeString, Context.MODE_PRIVATE);
	}
}
