/*
 * Shows short toasts from a resource id or a text, and turns a platform error into a toast.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;

public class MessageHelper {

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示平台对错误码的说明
	 */
	public static void showError(NdCallbackListener listener, Context context, int code) {
		// The listener's description is used first. Only when the listener or its description is
		// null does the code fall back: -2 gives the network-error text, and any other code gives
		// the unknown-error text.
		String message = listener == null ? null : listener.getErrorDescription();
		if (message == null) {
			message = context.getString(code == -2 ? ResourceIds.StringIds.networkError : ResourceIds.StringIds.unknownError);
		}
		showMessage(context, message);
	}
}
