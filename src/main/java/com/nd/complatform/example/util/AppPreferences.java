/*
 * Reads and writes two demo settings in a private SharedPreferences file that TestNetType also
 * uses under another key.
 */
package com.nd.complatform.example.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 演示程序的设置：调试模式和应用类型
 */
public class AppPreferences {
	private static final String PREFS_NAME = "demo_settings";
	private static final String KEY_DEBUG_MODE = "debug_mode";
	private static final String KEY_APP_TYPE = "app_type";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isDebugMode(Context context) {
		// Defaults: debug mode off, app type 0.
		return prefs(context).getBoolean(KEY_DEBUG_MODE, false);
	}

	public static void setDebugMode(Context context, boolean on) {
		// commit writes to disk before returning.
		prefs(context).edit().putBoolean(KEY_DEBUG_MODE, on).commit();
	}

	public static int getAppType(Context context) {
		// Any int is stored as given; no range is enforced here.
		return prefs(context).getInt(KEY_APP_TYPE, 0);
	}

	public static void setAppType(Context context, int type) {
		prefs(context).edit().putInt(KEY_APP_TYPE, type).commit();
	}
}
