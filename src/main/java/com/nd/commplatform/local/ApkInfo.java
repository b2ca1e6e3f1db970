/*
 * Immutable description of a promoted app's package: download URL, package name, version string
 * and byte size.
 */
package com.nd.commplatform.local;

/**
 * 推广应用的安装包
 */
public class ApkInfo
{
	private String downloadUrl;
	private String packageName;
	private String version;
	/**
	 * A long, like ApkDownloadTask's fileSize, so it can be passed on unchanged.
	 */
	private long fileSize;

	public ApkInfo(String downloadUrl, String packageName, String version, long fileSize)
	{
		this.downloadUrl = downloadUrl;
		this.packageName = packageName;
		this.version = version;
		this.fileSize = fileSize;
	}

	public String getDownloadUrl()
	{
		return downloadUrl;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public String getVersion()
	{
		return version;
	}

	public long getFileSize()
	{
		return fileSize;
	}
}
