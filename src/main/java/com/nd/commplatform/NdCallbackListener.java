package com.nd.commplatform;

/**
 * 异步调用的回调，销毁后不再接收结果
 */
public abstract class NdCallbackListener<T> {

	private volatile boolean destroyed = false;

	public abstract void callback(int responseCode, T t);

	public void destroy() {
		destroyed = true;
	}

	public boolean isDestroy() {
		return destroyed;
	}
}
