/*
 * Holds a response body; getData returns null until setData runs.
 */
package com.nd.commplatform.local;

/**
 * 一次请求的应答数据.
 */
public class RequestTask
{
	private byte[] data;

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}
}
