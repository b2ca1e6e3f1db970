/*
 * Device helpers: decode image bytes into a Bitmap and read the IMEI, falling back to an empty
 * string.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

public class DeviceInfo
{
	public static Bitmap decodeBitmap(byte[] data)
	{
		// Returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 设备 IMEI，无权读取时为空串
	 */
	public static String getImei(Context context)
	{
		try
		{
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = manager.getDeviceId();
			return imei == null ? "" : imei;
		}
		catch (SecurityException e)
		{
			return "";
		}
	}
}
