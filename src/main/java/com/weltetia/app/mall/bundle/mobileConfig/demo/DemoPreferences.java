/*
 * Keeps one private SharedPreferences file behind static string get and put calls; initialize must
 * run first, because until then prefs is null.
 */
package com.weltetia.app.mall.bundle.mobileConfig.demo;

import android.content.Context;
import android.content.SharedPreferences;

public class DemoPreferences{

	private static SharedPreferences prefs;

	public static void initialize(Context context){
		prefs = context.getSharedPreferences("mobileconfig_demo",
				Context.MODE_PRIVATE);
	}

	public static void put(String key,String value){
		prefs.edit().putString(key,value).apply();
	}

	public static String get(String key,String defaultValue){
		return prefs.getString(key,defaultValue);
	}

}
