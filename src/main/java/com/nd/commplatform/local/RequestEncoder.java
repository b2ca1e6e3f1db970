/*
 * Copies the caller's parameters, adds fixed header fields, and URL-encodes each non-null pair
 * into bytes. The caller's map is left unchanged.
 */
package com.nd.commplatform.local;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求编码：ServiceId、Flag、会话和参数，按 key=value&... 的 UTF-8 表单编码.
 */
public class RequestEncoder
{
	private byte flag;

	private short serviceId;

	private Context context;

	public RequestEncoder(byte flag, short serviceId, Context context)
	{
		this.flag = flag;
		this.serviceId = serviceId;
		this.context = context;
	}

	public byte[] encode(HashMap<String, String> params)
	{
		HashMap<String, String> all = new HashMap<String, String>(params);
		// The fixed fields are added after the copy, so a caller key named ServiceId, Flag or
		// SessionId is overwritten.
		all.put("ServiceId", String.valueOf(serviceId));
		all.put("Flag", String.valueOf(flag));
		if (SessionState.sessionId != null)
		{
			all.put("SessionId", SessionState.sessionId);
		}
		StringBuilder builder = new StringBuilder();
		try
		{
			// Pairs follow HashMap order, not insertion order. For example, key "a b" with value
			// "x&y" becomes a+b=x%26y.
			for (Map.Entry<String, String> entry : all.entrySet())
			{
				// A null value drops the whole pair, key included.
				if (entry.getValue() == null)
				{
					continue;
				}
				if (builder.length() > 0)
				{
					builder.append('&');
				}
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			return builder.toString().getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
