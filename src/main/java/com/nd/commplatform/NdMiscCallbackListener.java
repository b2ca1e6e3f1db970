/*
 * Keeps one static login listener; finishLoginProcess passes the code to it and clears it, and
 * account switching ends the same way.
 */
package com.nd.commplatform;

public class NdMiscCallbackListener {

	private static OnLoginProcessListener loginProcessListener;

	public static void setOnLoginProcessListener(OnLoginProcessListener listener) {
		loginProcessListener = listener;
	}

	/**
	 * 登录流程结束，通知并清除当前的登录回调
	 */
	public static void finishLoginProcess(int code) {
		// Clearing before calling fires each listener once, and keeps any replacement it registers
		// from being wiped.
		OnLoginProcessListener listener = loginProcessListener;
		loginProcessListener = null;
		if (listener != null) {
			listener.finishLoginProcess(code);
		}
	}

	/**
	 * 切换账号结束
	 */
	public static void onSwitchAccount(int code) {
		finishLoginProcess(code);
	}

	/**
	 * 登录流程结束的回调
	 */
	public interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}

	/**
	 * 支付流程结束的回调
	 */
	public interface OnPayProcessListener {
		void finishPayProcess(int code);
	}
}
