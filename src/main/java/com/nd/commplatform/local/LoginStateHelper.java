/*
 * Caches the login name in a static field, refreshed on the main thread by checkState and cleared
 * by clearLoginState. A static flag allows only one refresh to be pending.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 缓存当前登录状态，需要时重新读取
 */
public class LoginStateHelper {

	public interface StateCallback {
		void onReady();
	}

	private static boolean processing = false;
	private static String loginName;

	public static void setProcessing(boolean value) {
		processing = value;
	}

	/**
	 * 读取登录状态后在主线程回调；正在读取时忽略
	 */
	public static void checkState(Context context, final StateCallback callback) {
		// While a refresh is pending, this call returns at once and its callback never runs.
		if (processing) {
			return;
		}
		processing = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loginName = AccountManager.getInstance().getLoginName();
				processing = false;
				callback.onReady();
			}
		});
	}

	public static void clearLoginState(Context context) {
		loginName = null;
	}

	public static String getLoginName() {
		return loginName;
	}
}
