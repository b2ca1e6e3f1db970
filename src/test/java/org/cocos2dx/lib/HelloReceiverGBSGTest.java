/*
 * Checks the reminder flow of HelloReceiverGBSG by broadcasting to the NodifyServiceGBSG that is
 * created before each test. Items added through the AddFszbNodify action are written to the
 * OfflineNodify file with a countdown, and each time tick lowers it. A due item is then posted as
 * a notification and dropped from the file. The last test checks when the receiver starts the
 * service.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HelloReceiverGBSGTest {
	private Application app;

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(NodifyServiceGBSG.class).create();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Runs the main looper so that the receiver has handled the broadcast before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void add(String delay, String content) {
		send(new Intent("AddFszbNodify").putExtra("ticker", "t").putExtra("title", "封神争霸").putExtra("delay", delay).putExtra("content", content));
	}

	private int posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	private String savedList() throws Exception {
		return new FileService(app).read("OfflineNodify");
	}

	@Test
	public void delayedItemIsSavedCountedDownAndPostedWhenDue() throws Exception {
		add("120", "开服活动");
		// A delay of 120 is stored as 2, one per minute tick; only the start of the saved line is
		// compared.
		assertEquals("t:封神争霸:开服活动:2:", savedList().substring(0, "t:封神争霸:开服活动:2:".length()));

		send(new Intent(Intent.ACTION_TIME_TICK));
		assertTrue(savedList().startsWith("t:封神争霸:开服活动:1:"));
		// The ticks take the count from 1 to 0 without posting; the item is posted on the tick
		// after it reaches 0, and the saved list is then empty.
		send(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(0, posted());
		send(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(1, posted());
		assertEquals("", savedList());
	}

	@Test
	public void zeroDelayPostsAtOnceAndShortContentClearsAll() throws Exception {
		add("0", "开服活动");
		assertEquals(1, posted());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.app_name), manager.getNotificationChannels().get(0).getName().toString());
		// Content of just "x" with zero delay clears everything: the posted notification goes
		// away, and the pending item with delay 60 never posts, although two ticks would be enough
		// for it, as the first test shows.
		add("60", "开服活动");
		add("0", "x");
		assertEquals(0, posted());
		send(new Intent(Intent.ACTION_TIME_TICK));
		send(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(0, posted());
	}

	@Test
	public void fileKeepsANonLatinName() throws Exception {
		new FileService(app).save("提醒", "开服活动");
		assertEquals("开服活动", new FileService(app).read("提醒"));
	}

	@Test
	public void bootAndTickStartTheServiceOnlyWhenNotRunning() {
		// Boot and a tick both start the service by action and package while the activity manager
		// lists no running service; once NodifyServiceGBSG is listed as running, a tick starts
		// nothing.
		new HelloReceiverGBSG().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("NodifyServiceGBSG", started.getAction());
		assertEquals(app.getPackageName(), started.getPackage());

		new HelloReceiverGBSG().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		started = shadowOf(app).getNextStartedService();
		assertEquals("NodifyServiceGBSG", started.getAction());
		assertEquals(app.getPackageName(), started.getPackage());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, NodifyServiceGBSG.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		new HelloReceiverGBSG().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
