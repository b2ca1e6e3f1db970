/*
 * Base for asynchronous result receivers: callback delivers a response code and payload, and
 * destroy sets a volatile flag that BaseRequest checks on the main thread before delivering.
 */
package com.nd.commplatform;

/**
 * 异步调用的回调，销毁后不再接收结果
 */
public abstract class NdCallbackListener<T> {

	private volatile boolean destroyed = false;

	private String errorDescription;

	public abstract void callback(int responseCode, T t);

	public void destroy() {
		destroyed = true;
	}

	public boolean isDestroy() {
		return destroyed;
	}

	/**
	 * 平台对上次失败给出的说明，没有时为 null
	 */
	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
