/*
 * Splits a UTF-8 form-encoded reply into decoded name-value pairs and reads ResultCode from them.
 * isValid tells whether that succeeded.
 */
package com.nd.commplatform.local;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 应答解析：ResultCode 和其余的命名值，按 key=value&... 的 UTF-8 表单编码.
 */
public class ResponseParser
{
	private HashMap<String, String> values = new HashMap<String, String>();

	private boolean valid;

	private int resultCode;

	public ResponseParser(byte[] data)
	{
		try
		{
			for (String pair : new String(data, "UTF-8").split("&"))
			{
				int eq = pair.indexOf('=');
				// Pairs without = or with an empty name are skipped, and a repeated name keeps its
				// last value.
				if (eq > 0)
				{
					values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			// A missing ResultCode makes parseInt throw NumberFormatException, which is an
			// IllegalArgumentException, so the reply is marked invalid. Bad % escapes end the same
			// way.
			resultCode = Integer.parseInt(values.get("ResultCode"));
			valid = true;
		}
		catch (UnsupportedEncodingException | IllegalArgumentException e)
		{
			valid = false;
		}
	}

	public boolean isValid()
	{
		return valid;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public String getValue(String name)
	{
		return values.get(name);
	}
}
