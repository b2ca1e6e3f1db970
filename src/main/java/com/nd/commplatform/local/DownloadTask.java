/*
 * Wraps one download of a file URL. startDownload registers a Downloader with DownloadManager and
 * keeps the returned task id. A single inner callback object then forwards that task's progress,
 * failure and completion, tagged with the URL, to an optional DownloadListener. After completion,
 * the task is stopped with its own downloader.
 */
package com.nd.commplatform.local;

import android.content.Context;

public class DownloadTask {
	private Context context;
	private String url;
	private String savePath;
	/**
	 * Stays 0 until startDownload assigns the manager's id; every callback compares incoming ids
	 * against it.
	 */
	private int taskId = 0;
	private Downloader downloader;
	private DownloadCallbacks callbacks;
	private DownloadListener listener;

	public DownloadTask(Context context, String fileUrl, String fileName) {
		this.context = context;
		this.url = fileUrl;
		this.savePath = fileName;
	}

	public static void cancelDownload(int taskId) {
		try {
			// Stops by id without a downloader. Any exception is printed and swallowed.
			DownloadManager.getInstance().stop(taskId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void stopTask(int taskId) {
		try {
			DownloadManager.getInstance().stop(taskId, downloader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int startDownload() {
		downloader = new Downloader();
		callbacks = new DownloadCallbacks();
		// One callback object serves as all four listeners, so every event passes through the same
		// taskId check.
		downloader.setResultListener(callbacks);
		downloader.setProgressListener(callbacks);
		downloader.setErrorListener(callbacks);
		downloader.setCompleteListener(callbacks);
		taskId = DownloadManager.getInstance().start(url, savePath, false, null, downloader, context);
		return taskId;
	}
	
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	final class DownloadCallbacks implements Downloader.ResultListener, Downloader.ErrorListener,
			Downloader.ProgressListener, Downloader.CompleteListener {
		@Override
		public void onResult(int id, int status) {
			// Status 0 is ignored; any other status for this task is reported as a failure.
			if (status == 0) return;
			
			if (id == taskId) {
				if (listener != null) {
					listener.onFailed(url);
				}
			}
		}

		@Override
		public void onError(int id, int code, Exception e) {
			if (id != taskId) return;
			
			// Errors with code 0 are not reported.
			if (code != 0 && listener != null) {
				listener.onFailed(url);
			}
		}

		@Override
		public void onProgress(int id, long curSize, long fileSize) {
			if (id == taskId && listener != null) {
				listener.onProgress(url, curSize, fileSize);
			}
		}

		@Override
		public void onComplete(int id, int retCode) {
			if (id == taskId) {
				if (listener != null) {
					listener.onComplete(url, savePath);
				}
				
				// The listener hears about completion before the task is stopped.
				stopTask(taskId);
			}
	    }
	}
}
