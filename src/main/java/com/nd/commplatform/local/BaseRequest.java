/*
 * Base for requests whose notifyResult copies the response's ErrorDesc onto the listener and posts
 * code and data to the main thread.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;

/**
 * 请求基类.
 */
public abstract class BaseRequest
{
	protected Context context;

	protected String tag = getClass().getSimpleName();

	protected NdCallbackListener callback;

	/**
	 * 在主线程把结果交给回调
	 */
	@SuppressWarnings("unchecked")
	protected void notifyResult(ResponseParser response, final int code, final Object data)
	{
		// A local copy keeps the target fixed if callback is reassigned.
		final NdCallbackListener listener = callback;
		if (listener == null)
		{
			return;
		}
		if (response != null)
		{
			listener.setErrorDescription(response.getValue("ErrorDesc"));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				// Checked at delivery, so a listener destroyed after posting gets nothing.
				if (!listener.isDestroy())
				{
					listener.callback(code, data);
				}
			}
		});
	}
}
