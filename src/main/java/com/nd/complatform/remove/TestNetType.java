/*
 * Stores whether the external network is used, in the same preferences file as AppPreferences.
 * With nothing stored, the answer is true.
 */
package com.nd.complatform.remove;

import android.content.Context;

/**
 * 测试网络设置：是否使用外网
 */
public class TestNetType {
	private static final String PREFS_NAME = "demo_settings";
	private static final String KEY_EXTERNAL_NET = "external_net";

	public static boolean isExternalNet(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_EXTERNAL_NET, true);
	}

	public static void setExternalNet(Context context, boolean external) {
		// commit writes before returning.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_EXTERNAL_NET, external).commit();
	}
}
