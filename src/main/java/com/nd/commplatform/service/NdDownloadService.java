/*
 * Android started service that runs one download per URL and reports progress, completion and
 * failure through DownloadNotifier. It keeps a map from each URL to the task id that DownloadTask
 * returns. Each start intent either cancels a URL or requests one. The service stops itself
 * whenever a command or a finished task leaves the map empty.
 */
package com.nd.commplatform.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.nd.commplatform.local.DownloadListener;
import com.nd.commplatform.local.DownloadNotifier;
import com.nd.commplatform.local.DownloadTask;

import java.io.File;
import java.util.HashMap;

/**
 * 下载服务：每个地址一个下载，进度和结果显示在通知栏
 */
public class NdDownloadService extends Service {
	public static final String ACTION_CANCEL = "com.nd.commplatform.download.cancel";
	public static final String EXTRA_URL = "fileurl";
	public static final String EXTRA_FILE_NAME = "filename";
	public static final String EXTRA_FILE_SIZE = "filesize";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SAVE_DIR = "savedir";

	/**
	 * Maps each URL to the task id of a running download; an entry leaves on completion, failure
	 * or cancel.
	 */
	private final HashMap<String, Integer> tasks = new HashMap<String, Integer>();
	private DownloadNotifier notifier;

	@Override
	public void onCreate() {
		super.onCreate();
		notifier = new DownloadNotifier(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL, so it is ignored.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		String url = intent.getStringExtra(EXTRA_URL);
		// Cancel needs the same URL extra used to start the download; an unknown URL only triggers
		// the idle check.
		if (ACTION_CANCEL.equals(intent.getAction())) {
			Integer taskId = tasks.remove(url);
			if (taskId != null) {
				DownloadTask.cancelDownload(taskId);
			}
			stopIfIdle();
			return START_NOT_STICKY;
		}
		String title = intent.getStringExtra(EXTRA_TITLE);
		// A second request for a URL that is already running shows a prompt instead of starting
		// again.
		if (tasks.containsKey(url)) {
			notifier.showDownloadPrompt(title);
			return START_NOT_STICKY;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			notifier.showSdcardError();
			stopIfIdle();
			return START_NOT_STICKY;
		}
		String dir = intent.getStringExtra(EXTRA_SAVE_DIR);
		// Without a save-dir extra, the file goes to the app's own external Downloads directory.
		File saveDir = dir == null ? getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : new File(dir);
		saveDir.mkdirs();
		download(url, new File(saveDir, intent.getStringExtra(EXTRA_FILE_NAME)).getPath(), title);
		return START_NOT_STICKY;
	}

	private void download(final String url, String savePath, final String title) {
		DownloadTask task = new DownloadTask(this, url, savePath);
		task.setListener(new DownloadListener() {
			public void onProgress(String url, long curSize, long fileSize) {
				notifier.updateProgress(url, title, curSize, fileSize);
			}

			public void onComplete(String url, String savePath) {
				tasks.remove(url);
				notifier.completeDownload(url, title, savePath);
				stopIfIdle();
			}

			public void onFailed(String url) {
				tasks.remove(url);
				notifier.showDownloadFailed(url, title);
				stopIfIdle();
			}
		});
		// The id from startDownload is the one cancelDownload takes later.
		tasks.put(url, task.startDownload());
		notifier.showDownloadStarted(url, title);
	}

	private void stopIfIdle() {
		if (tasks.isEmpty()) {
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
