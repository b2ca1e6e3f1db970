/*
 * Started service that holds a HelloReceiverGBSG registration while it runs. Its static helpers
 * post notifications on one channel and remember their ids for bulk cancelling. Both helpers read
 * the context saved by onCreate, so the service must be created before either is called.
 */
package org.cocos2dx.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import org.cocos2dx.rabbitjump.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台通知服务：运行期间注册接收 TIME_TICK 与 AddFszbNodify 的广播
 */
public class NodifyServiceGBSG extends Service {
	private static final String CHANNEL_ID = "NodifyServiceGBSG";
	private static Context sContext;
	/**
	 * Ids posted by showNotification, kept until clearNotification; an id posted twice is listed
	 * twice.
	 */
	private static final List<Integer> sPosted = new ArrayList<Integer>();

	private HelloReceiverGBSG mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		mReceiver = new HelloReceiverGBSG();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction("AddFszbNodify");
		// Time-tick broadcasts reach only receivers registered in code, as here.
		// RECEIVER_NOT_EXPORTED keeps other apps from sending the custom action.
		registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts can deliver a null intent, so the extra is read only when an
		// intent is present.
		if (intent != null) {
			Log.i("Nodify7c", "NodifyServiceGBSG : " + intent.getStringExtra("pMessage"));
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		mReceiver = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 发出通知
	 * 
	 * @param id  通知编号
	 */
	public static void showNotification(int id, String ticker, String title, String content, long when) {
		NotificationManager manager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists is allowed, so doing it on every post keeps the
		// channel present.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, sContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(sContext, CHANNEL_ID)
				.setSmallIcon(R.drawable.fszb)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(content)
				.setWhen(when)
				.setAutoCancel(true)
				.build();
		// Posting again with an id already in use replaces that notification.
		manager.notify(id, notification);
		sPosted.add(id);
	}

	public static void clearNotification() {
		NotificationManager manager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id : sPosted) {
			manager.cancel(id);
		}
		sPosted.clear();
	}
}
