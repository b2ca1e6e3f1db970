/*
 * Shows download progress, completion and failure as status-bar notifications and toasts, with one
 * notification per download URL. The constructor resolves layout, view and string ids by name into
 * the static ResourceIds tables, which the other methods read. updateProgress lazily builds a
 * per-URL holder of RemoteViews plus a cancel PendingIntent and reposts it. completeDownload
 * rewrites the same views, posts them under the same id with an install intent, and drops the
 * holder. Notification ids and PendingIntent request codes both come from the URL's hashCode.
 */
package com.nd.commplatform.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nd.commplatform.service.NdDownloadService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DownloadNotifier {
	private Context context;
	private NotificationManager notificationManager;
	/**
	 * Holders are weakly held, so one can be collected between updates; getOrCreateHolder then
	 * rebuilds it with fresh views and a new timestamp. Wrapped with Collections.synchronizedMap,
	 * so each get, put and remove call is synchronized.
	 */
	private Map<String, WeakReference<NotificationHolder>> holders;

	public DownloadNotifier(Context context) {
		this.context = context;
		holders = Collections.synchronizedMap(new HashMap<String, WeakReference<NotificationHolder>>());
		notificationManager = (NotificationManager)
		this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ids must be loaded here, before any method builds views or strings. getIdentifier
		// returns 0 for a name it cannot find.
		loadResourceIds();
	}
	
	/**
	 * For example, 1536 of 4096 bytes fills progressFull with both formatted sizes, while a
	 * fullSize of Integer.MAX_VALUE uses progressSingle with only the current size.
	 */
	private String formatProgress(long curSize, long fullSize) {
		// a full size of Integer.MAX_VALUE means the size is unknown
		return fullSize == Integer.MAX_VALUE
				? String.format(context.getString(ResourceIds.StringIds.progressSingle),
					Formatter.formatSize(curSize))
				: String.format(context.getString(ResourceIds.StringIds.progressFull),
					Formatter.formatSize(curSize), Formatter.formatSize(fullSize));
	}
	
	private void showCompletedNotification(RemoteViews completedViews, String title,
			String url, String savePath) {
		// Tapping the finished notification opens the saved file with the package-archive MIME
		// type, which hands it to the system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File updateFile = new File(savePath);
		intent.setDataAndType(Uri.fromFile(updateFile),
				"application/vnd.android.package-archive");
		// The request code is the URL hash, so each download gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				url.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification();
		notification.contentView = completedViews;
		notification.contentIntent = pendingIntent;
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posting under the same id as the progress notification replaces that entry instead of
		// adding a second one.
		notificationManager.notify(
				notificationId(url), notification);
		Toast.makeText(context, context.getString(
				ResourceIds.StringIds.downloadFinished, title),
				Toast.LENGTH_SHORT).show();
	}
	
	private void showNotification(NotificationHolder holder, String url) {
		// Reposting under the URL's id updates the single progress entry in place, and its content
		// intent is the holder's cancel intent.
		Notification notification = new Notification();
		notification.contentView = holder.views;
		notification.contentIntent = holder.pendingIntent;
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(
				notificationId(url), notification);
	}
	
	private void loadResourceIds() {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		ResourceIds.LayoutIds.versionUpdate = res.getIdentifier("nd3_version_update", "layout", pkg);
		ResourceIds.ViewIds.updateRoot = res.getIdentifier("nd3_version_update", "id", pkg);
		ResourceIds.ViewIds.progressTip = res.getIdentifier("nd3_progress_tip", "id", pkg);
		ResourceIds.ViewIds.timeText = res.getIdentifier("nd3_time", "id", pkg);
		ResourceIds.ViewIds.titleText = res.getIdentifier("nd3_title", "id", pkg);
		ResourceIds.StringIds.progressSingle = res.getIdentifier("nd3_version_download_progress_2", "string", pkg);
		ResourceIds.StringIds.progressFull = res.getIdentifier("nd3_version_download_progress", "string", pkg);
		ResourceIds.StringIds.loadedText = res.getIdentifier("nd3_version_update_loaded", "string", pkg);
		ResourceIds.StringIds.loadingTitle = res.getIdentifier("nd3_version_update_loading", "string", pkg);
		ResourceIds.StringIds.downloadFailed = res.getIdentifier("nd_softpromotion_download_fail", "string", pkg);
		ResourceIds.StringIds.downloadFinished = res.getIdentifier("nd_softpromotion_download_finish", "string", pkg);
		ResourceIds.StringIds.sdcardUnmounted = res.getIdentifier("nd3_unmounted_sdcard", "string", pkg);
		ResourceIds.StringIds.downloadNow = res.getIdentifier("nd_softpromotion_download_now", "string", pkg);
		ResourceIds.StringIds.downloadStarted = res.getIdentifier("nd_softpromotion_download_start", "string", pkg);
	}
	
	private void cancelNotification(String url) {
		notificationManager.cancel(notificationId(url));
	}
	
	/**
	 * Progress, completion and cancel calls all share this id, so URLs with equal hashCode values
	 * share one notification slot.
	 */
	private int notificationId(String url) {
		return url.hashCode();
	}

	private NotificationHolder getOrCreateHolder(String url, String title) {
		WeakReference<NotificationHolder> wr = holders.get(url);
		NotificationHolder holder = wr == null ? null : wr.get();
		// Built only when missing or collected. Tapping the progress notification sends the cancel
		// action, with the URL as "fileurl", to NdDownloadService.
		if (holder == null) {
			holder = new NotificationHolder();
			wr = new WeakReference<NotificationHolder>(holder);
			holder.views = createProgressViews(title);
			Intent intent = new Intent(context, NdDownloadService.class);
			intent.setAction("com.nd.commplatform.download.cancel");
			intent.putExtra("fileurl", url);
			holder.pendingIntent = PendingIntent.getService(
					context, url.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			holders.put(url, wr);
		}
		return holder;
	}
	
	private RemoteViews createProgressViews(String title) {
		RemoteViews views = new RemoteViews(context.getPackageName(), ResourceIds.LayoutIds.versionUpdate);
		views.setTextViewText(ResourceIds.ViewIds.titleText, context.getString(
				ResourceIds.StringIds.loadingTitle, title));
		long currentTime = System.currentTimeMillis();
		Date date = new Date(currentTime);
		// Shows only the time for a download started today, and only the date otherwise.
		String timeFormat = DateUtils.isToday(currentTime)
				? DateFormat.getTimeFormat(context).format(date)
				: DateFormat.getDateFormat(context).format(date);
		views.setTextViewText(ResourceIds.ViewIds.timeText, timeFormat);
		// The progress text is visible while downloading; completeDownload hides it again.
		views.setViewVisibility(ResourceIds.ViewIds.progressTip, View.VISIBLE);
		return views;
	}

	public void showSdcardError() {
		// Passes the string resource id directly, using Toast's resource-id overload.
		Toast.makeText(context, ResourceIds.StringIds.sdcardUnmounted, Toast.LENGTH_SHORT).show();
	}

	public void showDownloadPrompt(String title) {
		Toast.makeText(context, context.getString(
				ResourceIds.StringIds.downloadNow,
				title), Toast.LENGTH_SHORT).show();
	}

	public void showDownloadStarted(String url, String title) {
		Toast.makeText(context, context.getString(
				ResourceIds.StringIds.downloadStarted,
				title), Toast.LENGTH_SHORT).show();
	}
	
	public void updateProgress(String url, String title, long curSize, long fullSize) {
		NotificationHolder holder = getOrCreateHolder(url, title);
		RemoteViews views = holder.views;
		// fullSize must be nonzero, since this is integer division. For example, 1024 of 2048
		// gives 50, while 2048 of 2048 gives 100 and is shown as 99, leaving the full bar for
		// completeDownload. With an unknown size (Integer.MAX_VALUE), the percentage stays near 0.
		int percent = (int) (100 * curSize / fullSize);
		views.setProgressBar(ResourceIds.ViewIds.updateRoot, 100,
				percent >= 100 ? 99 : percent, false);
		views.setTextViewText(ResourceIds.ViewIds.progressTip,
				formatProgress(curSize, fullSize));
		showNotification(holder, url);
	}
	
	public void completeDownload(String url, String title, String savePath) {
		// Reuses the existing holder when present, so the finished view keeps its original
		// timestamp. The holder is removed afterwards, so a later updateProgress for the same URL
		// starts a new one.
		NotificationHolder holder = getOrCreateHolder(url, title);
		RemoteViews views = holder.views;
		views.setTextViewText(ResourceIds.ViewIds.titleText, context.getString(
				ResourceIds.StringIds.loadedText, title));
		views.setProgressBar(ResourceIds.ViewIds.updateRoot, 100, 100, false);
		views.setViewVisibility(ResourceIds.ViewIds.progressTip, View.GONE);
		showCompletedNotification(views, title, url, savePath);
		holders.remove(url);
	}
	
	public void showDownloadFailed(String url, String title) {
		Toast.makeText(context, context.getString(
				ResourceIds.StringIds.downloadFailed,
				title), Toast.LENGTH_SHORT).show();
		// Removes any progress notification for the URL after showing the toast.
		cancelNotification(url);
	}
	
	/**
	 * Pairs the reusable notification layout with the cancel intent for one URL.
	 */
	final static class NotificationHolder {
		RemoteViews views;
		PendingIntent pendingIntent;
	}
	
	/**
	 * Filled on each DownloadNotifier construction. Because the fields are static, all instances
	 * share the last loaded values.
	 */
	final static class ResourceIds {
		public static final class ViewIds {
			public static int updateRoot;
			public static int progressTip;
			public static int timeText;
			public static int titleText;
		}

		public static final class LayoutIds {
			public static int versionUpdate;
		}

		public static final class StringIds {
			public static int progressSingle;
			public static int progressFull;
			public static int loadedText;
			public static int loadingTitle;
			public static int sdcardUnmounted;
			public static int downloadNow;
			public static int downloadFailed;
			public static int downloadFinished;			
			public static int downloadStarted;			
		}
	}

}
