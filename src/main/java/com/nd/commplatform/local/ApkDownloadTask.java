/*
 * Bundles a download's URL, file name, size and title into an Intent and starts NdDownloadService
 * with it.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.content.Intent;

import com.nd.commplatform.service.NdDownloadService;

/**
 * 交给下载服务的安装包下载
 */
public class ApkDownloadTask
{
	private String url;
	private String fileName;
	/**
	 * Byte size passed through unchanged as a long extra.
	 */
	private long fileSize;
	private String title;

	public ApkDownloadTask(String url, String fileName, long fileSize, String title)
	{
		this.url = url;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.title = title;
	}

	/**
	 * 开始下载，saveDir 为空时存到下载服务的默认目录
	 */
	public void start(Context context, String saveDir)
	{
		Intent intent = new Intent(context, NdDownloadService.class);
		intent.putExtra(NdDownloadService.EXTRA_URL, url);
		intent.putExtra(NdDownloadService.EXTRA_FILE_NAME, fileName);
		intent.putExtra(NdDownloadService.EXTRA_FILE_SIZE, fileSize);
		intent.putExtra(NdDownloadService.EXTRA_TITLE, title);
		intent.putExtra(NdDownloadService.EXTRA_SAVE_DIR, saveDir);
		// startService returns at once; nothing here waits for the download or reports on it.
		context.startService(intent);
	}
}
