/*
 * Launches the GravityBoy activity and follows what it sets off: the notification service, the
 * receiver that service registers, and the ad notification and event report sent through
 * JniTestHelper. launch() creates and starts the service from the very intent the activity
 * started, so the receiver is registered before any check runs.
 */
package org.cocos2dx.rabbitjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.HelloReceiverGBSG;
import org.cocos2dx.lib.NodifyServiceGBSG;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GravityBoyTest {

	/**
	 * The service is built from the activity's own intent and given create and a start command,
	 * because under Robolectric a started intent is only recorded and does not run the service.
	 */
	static Intent launch() {
		GravityBoy activity = Robolectric.setupActivity(GravityBoy.class);
		Intent started = shadowOf(activity).getNextStartedService();
		Robolectric.buildService(NodifyServiceGBSG.class, started).create().startCommand(0, 1);
		return started;
	}

	@Test
	public void launchStartsTheServiceWhichRegistersItsReceiver() {
		Intent started = launch();
		assertEquals(NodifyServiceGBSG.class.getName(), started.getComponent().getClassName());
		assertEquals("启动程序", started.getStringExtra("pMessage"));

		List<ShadowApplication.Wrapper> receivers = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers());
		// Other receivers may be registered, so only those handling AddFszbNodify are kept;
		// exactly one must remain, and it must also take time ticks.
		receivers.removeIf(wrapper -> !wrapper.getIntentFilter().hasAction("AddFszbNodify"));
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0).getIntentFilter().hasAction(Intent.ACTION_TIME_TICK));
		assertTrue(receivers.get(0).getBroadcastReceiver() instanceof HelloReceiverGBSG);
	}

	@Test
	public void adNotificationIsPostedAndReported() throws Exception {
		launch();
		EventReportServer server = new EventReportServer();
		System.setProperty(JniTestHelper.REPORT_SERVER_SETTING, server.getAddress());
		// The report server's address is passed through a system property; the finally block
		// clears it and stops the server even if haha throws.
		try {
			((JniTestHelper) JniTestHelper.rtnJniTestHelper()).haha();
		} finally {
			System.clearProperty(JniTestHelper.REPORT_SERVER_SETTING);
			server.stop();
		}

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("封神争霸", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("示例工作室首款大型SLG手机网游，期待你的加入", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

		// The call to haha sends exactly one event, carrying the game id, this device's MAC from
		// Cocos2dxActivity and the event tag.
		List<EventReportServer.Event> events = server.getEvents();
		assertEquals(1, events.size());
		assertEquals("10001", events.get(0).gameId);
		assertEquals(Cocos2dxActivity.getMacAddress(), events.get(0).mac);
		assertEquals("[ad][rabbitjump][downloadFSZB]", events.get(0).event);
	}
}
