package com.nd.commplatform;

public class NdMiscCallbackListener {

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
