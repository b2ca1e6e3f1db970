/*
 * Writes messages to the Android log, at debug level for log and at error level for error.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.util.Log;

public class LogUtil
{
	public static void log(String tag, String message, Context context)
	{
		Log.d(tag, message);
	}

	public static void error(String tag, String message, Context context)
	{
		Log.e(tag, message);
	}
}
