/*
 * Turns JSON parameters into Android Bundles and sends a destination key to a handler class named
 * in a JSON map read from the asset DesJumpClassMap.json. jump loads that map once into a static
 * field, looks up the class name for des, creates it by reflection and calls its
 * handleDesJumpRequest(Context, Bundle). On each failure path it passes the Bundle's "params"
 * string to the callback's onFail. After a failed lookup or handler call, an internal jump opens
 * JumpCallback.openFallback, while an external one calls jump again with an empty destination and
 * no callback. isOpenAppScheme compares a scheme with the one the web view provider reports.
 */
package com.jd.android.hybrid.jump;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.android.hybrid.json.JsonObjectWrapper;
import com.jd.android.hybrid.json.JsonParser;
import com.jd.android.webview.provider.IWebViewProvider;
import com.jd.android.webview.provider.ProviderManager;
import com.jd.android.webview.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JumpUtil {
	private static final String logTag = "a";

	/**
	 * Cache of destination keys to class names. It stays null until a jump with a non-null context
	 * loads it, and it is set back to null on a load error so the next call tries again.
	 */
	private static JSONObject desJumpMap;

	/**
	 * Only String, Integer, Boolean and Long values are copied as their own types. Nested
	 * JSONArray or JSONObject values are stored as their JSON text, and any other type, such as
	 * Double, is logged and left out.
	 */
	public static Bundle jsonToBundle(JsonObjectWrapper json) {
		Bundle result = new Bundle();
		Iterator<String> keys = json.keys();
		if (keys == null) {
			return result;
		}

		while (keys.hasNext()) {
			Object keyObject = keys.next();
			if (null != keyObject && keyObject instanceof String) {
				String key = (String) keyObject;
				Object objValue = null;
				try {
					objValue = json.get(key);
				} catch (JSONException e) {
					Logger.e(logTag, e.toString());
				}

				if (null != objValue) {
					if (objValue instanceof String) {
						result.putString(key, (String) objValue);
					} else if (objValue instanceof Integer) {
						result.putInt(key, (Integer) objValue);
					} else if (objValue instanceof Boolean) {
						result.putBoolean(key, (Boolean) objValue);
					} else if (objValue instanceof Long) {
						result.putLong(key, (Long) objValue);
					} else if (objValue instanceof JSONArray
							|| objValue instanceof JSONObject) {
						result.putString(key, objValue.toString());
					} else {
						Logger.d(logTag, " getBundleFromJson ---> object : "
								+ objValue);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the parsed params, or falls back to the "params=" part of the URI when they parse to
	 * an empty object. Returns null when the URI has no "params=" or when any step throws.
	 */
	public static JSONObject parseParams(String params, Uri uri) {
		JSONObject paramsObj = null;
		try {
			JSONObject parsed = JsonParser.parse(params);
			if (parsed.length() <= 0) {
				String strUrl = uri.toString();
				if (strUrl.indexOf("params=") < 0) {
					return null;
				}
				String parastr = strUrl.substring(strUrl.indexOf("params=") + 7, strUrl.length());
				// Only text starting with an encoded {" is URL-decoded, for example
				// %7B%22a%22%3A1%7D becomes {"a":1}. The parse below runs in both cases.
				if(parastr.startsWith("{%22") || parastr.startsWith("%7B%22"))//处理url编码过的字符串
				parastr = URLDecoder.decode(parastr,"utf-8");
					parsed = JsonParser.parse(parastr);
			}
			paramsObj = parsed;

		} catch (Exception e) {
			Logger.e(logTag, e.toString());
		}
		return paramsObj;
	}

	public static void jump(String des, Context context, Bundle args,
							JumpCallback.Listener cb) {
		if (context == null) {
			if (cb != null) {
				String paramStr = args == null?null:args.getString("params");
				cb.onFail(paramStr);
			}
			return;
		}

		// An empty map is treated like one that was never loaded, so the asset is read again.
		if (desJumpMap == null || desJumpMap.length() <= 0) {
			if (context != null) {
				try {
					InputStream inputStream = context.getAssets().open(
							"DesJumpClassMap.json");
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));
					StringBuilder json = new StringBuilder();
					String line;
					// Lines are joined with no separator, which JSON parsing does not need.
					while ((line = reader.readLine()) != null) {
						json.append(line);
					}
					reader.close();
					desJumpMap = new JSONObject(json.toString());
				} catch (Exception e) {
					Logger.e(logTag, "DesJumpUtil loadDesData error:" + e.toString());
					desJumpMap = null;
				}
			}
		}

		if (desJumpMap == null || TextUtils.isEmpty(des)) {
			Logger.d(logTag, des==null?"des: null":"des: "+des);
			if (cb != null) {
				String paramStr = args == null?null:args.getString("params");
				cb.onFail(paramStr);
			}
			return;
		}

		if (args == null) {
			args = new Bundle();
		}

		// A missing flag reads as false, so the jump is handled as external.
		boolean isFromMInside = args
				.getBoolean("isFromMInside");//true：从app内部进行的跳转，false是外部跳转


		// 从内存取
		try {
			// optString returns an empty string for an unknown key, which goes to the not-found
			// branch.
			String clazName = desJumpMap.optString(des);
			if (TextUtils.isEmpty(clazName)) {
				Logger.d(logTag, "class: "+(null== clazName?"null":""));
				if (cb != null) {
					String paramStr
							= args == null?null:args.getString("params");
					cb.onFail(paramStr);
				}
				Logger.d(logTag, "跳转页面不存在");
				if(!isFromMInside){
					des="";
					jump(des,context,new Bundle(),null);
				}else
					JumpCallback.openFallback(context);

				return;
			}
			// The class needs a public no-argument constructor and a public
			// handleDesJumpRequest(Context, Bundle). Any reflection failure reaches the catch
			// below.
			Class<?> clazz = Class.forName(clazName);
			Object instance = clazz.newInstance();
			Method method = clazz.getMethod("handleDesJumpRequest",
					Context.class, Bundle.class);
			method.invoke(instance, context, args);

			if (cb != null) {
				String paramStr = args == null?null:args.getString("params");
			}

		} catch (Exception e) {
			Logger.e(logTag, e.toString());
			if (cb != null) {
				String paramStr = args == null?null:args.getString("params");
				cb.onFail(paramStr);
			}

			if(!isFromMInside){
				des="";
				jump(des,context,new Bundle(),null);
			}else
				JumpCallback.openFallback(context);
		}
	}




	/**
	 * An empty scheme, or a missing provider (compared as ""), gives false.
	 */
	public static boolean isOpenAppScheme(String scheme) {
		if (TextUtils.isEmpty(scheme))
			return false;
		IWebViewProvider provider = ProviderManager.instanceOf(IWebViewProvider.class);
		String dpScheme =provider==null?"":provider.getOpenAppScheme();
		return TextUtils.equals(dpScheme,scheme);
	}

}
