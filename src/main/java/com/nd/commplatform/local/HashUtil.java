/*
 * Computes the MD5 digest of a byte array as a lowercase hex string.
 */
package com.nd.commplatform.local;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil
{
	public static String md5(byte[] data)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder builder = new StringBuilder();
			for (byte b : digest)
			{
				// Negative bytes print unsigned (-1 gives ff) with two digits each, so the result
				// is always 32 characters.
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
