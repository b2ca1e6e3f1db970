/*
 * Looks up this package's ApplicationInfo with GET_META_DATA and returns the ChannelId entry as
 * text.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil
{
	/**
	 * 渠道号，取自清单的 meta-data ChannelId，没有时为 0
	 */
	public static String getChannelId(Context context)
	{
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("ChannelId") != null)
			{
				// get returns an Object, so a numeric manifest value such as 1001 becomes the
				// string "1001".
				return String.valueOf(info.metaData.get("ChannelId"));
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return "0";
	}
}
