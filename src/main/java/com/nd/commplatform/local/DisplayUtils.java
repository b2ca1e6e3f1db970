/*
 * Static password-format and dp-to-pixel helpers.
 */
package com.nd.commplatform.local;

import android.content.Context;

public class DisplayUtils {

	/**
	 * 密码为 6 到 12 位字母或数字
	 */
	public static boolean isValidPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,12}");
	}

	public static int dipToPx(Context context, float dip) {
		// Adds 0.5 before truncation to round: 3dp at density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
