/*
 * Robolectric tests for the promotion views and the download flow, run against the PlatformServer
 * singleton, which each test resets and fills with apps. They cover the flipper, both slider
 * layouts, the app centre list, and downloading a promoted app through NdDownloadService with its
 * notifications. Logging out of AccountManager makes loads fail. Results.idle and
 * Results.waitUntil let posted and background work finish before the assertions.
 */
package com.nd.commplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.nd.commplatform.local.Results.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.local.AccountManager;
import com.nd.commplatform.local.ActivityNavigator;
import com.nd.commplatform.local.PlatformServer;
import com.nd.commplatform.local.PromotionItem;
import com.nd.commplatform.local.ResourceIds;
import com.nd.commplatform.local.Results;
import com.nd.commplatform.service.NdDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	private Application app;
	private PlatformServer platform;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		platform = PlatformServer.getInstance();
		// The server is a shared singleton, so it is reset before each test. login(null) gives the
		// session that successful loads need.
		platform.reset();
		AccountManager.getInstance().login(null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The navigator host and the login are both static, so they are cleared to keep tests
		// independent.
		ActivityNavigator.setHost(null);
		AccountManager.getInstance().logout();
	}

	/**
	 * Adds an app to the server under its id, with the description the flipper test expects and a
	 * 20000-byte apk whose byte 7 is 42. That byte lets the download test's comparison tell the
	 * file apart from one of zeros.
	 */
	private PlatformServer.App addApp(int id, String name) throws Exception {
		PlatformServer.App game = new PlatformServer.App(id, name);
		game.desc = name + "的介绍";
		game.icon = com.nd.commplatform.local.PlatformRequestsTest.png(4);
		game.packageName = "com.example.app" + id;
		game.version = "1.0";
		game.apk = new byte[20000];
		game.apk[7] = 42;
		platform.apps.put(id, game);
		return game;
	}

	/**
	 * Sends down, move and up events 10 ms apart along y = 50. For example, fling(view, 300, 20)
	 * drags 280 pixels to the left.
	 */
	private static void fling(View view, float fromX, float toX) {
		long time = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	/** Lays the view out on a 320 x 480 screen and runs the scroll animation that drawing would run. */
	private static void scrollWith(ScrollView scroll, View arrow) {
		// Without a measure and layout pass the views have no size, so there is nothing to scroll.
		View root = scroll.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 480);
		arrow.performClick();
		// One second of looper time lets the posted scroll run; computeScroll then applies the
		// scroller's position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		scroll.computeScroll();
	}

	/**
	 * Each call consumes one recorded start, so calls must follow the order in which activities
	 * were started.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void flipperShowsFlipsOpensInstallsAndDismisses() throws Exception {
		addApp(11, "封神争霸");
		addApp(12, "兔子跳");
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		NdAppPromotionFlipperWindowController flipper = NdAppPromotionFlipperWindowController.layoutTo(frame);
		flipper.load();
		idle();
		ViewFlipper view = (ViewFlipper) frame.getChildAt(0);
		assertEquals(2, view.getChildCount());
		assertTrue(view.isFlipping());
		View first = view.getChildAt(0);
		assertEquals("封神争霸", ((TextView) first.findViewById(ResourceIds.ViewIds.appName)).getText().toString());
		assertEquals("封神争霸的介绍", ((TextView) first.findViewById(ResourceIds.ViewIds.appDesc)).getText().toString());
		ImageView icon = first.findViewById(ResourceIds.ViewIds.appIcon);
		// The icon loads after the text, so the test waits until the drawable no longer comes from
		// the default icon.
		Results.waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != ResourceIds.DrawableIds.defaultIcon);

		// A leftward fling shows the next child, and a rightward fling goes back.
		fling(view, 300, 20);
		assertEquals(1, view.getDisplayedChild());
		fling(view, 20, 300);
		assertEquals(0, view.getDisplayedChild());

		// Clicking the item counts one click for app 11 and starts an activity carrying the
		// asserted view code. The action button adds a second click and, after idle, starts the
		// download service.
		first.performClick();
		assertEquals(Integer.valueOf(1), platform.clicks.get(11));
		assertEquals(9100, nextStarted().getIntExtra(ActivityNavigator.EXTRA_VIEW, 0));
		first.findViewById(ResourceIds.ViewIds.appAction).performClick();
		assertEquals(Integer.valueOf(2), platform.clicks.get(11));
		idle();
		assertEquals(NdDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		flipper.dismiss();
		assertFalse(view.isFlipping());
		assertEquals(View.GONE, view.getVisibility());

		// A controller laid out into a RelativeLayout that is not attached to the activity still
		// reports results by toast. An empty app list gives promotionUnavailable, and a failed
		// request after logout gives promotionLoadFailed.
		RelativeLayout relative = new RelativeLayout(activity);
		NdAppPromotionFlipperWindowController empty = NdAppPromotionFlipperWindowController.layoutTo(relative);
		platform.apps.clear();
		empty.load();
		idle();
		assertEquals(app.getString(ResourceIds.StringIds.promotionUnavailable), ShadowToast.getTextOfLatestToast());
		AccountManager.getInstance().logout();
		empty.load();
		idle();
		assertEquals(app.getString(ResourceIds.StringIds.promotionLoadFailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sliderListsScrollsAndFollowsTheDrawer() throws Exception {
		// Twelve apps give twelve item views in the slider's content row.
		for (int i = 1; i <= 12; i++) {
			addApp(i, "应用" + i);
		}
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		NdAppPromotionSliderWindowController slider = NdAppPromotionSliderWindowController.layoutToBottom(frame);
		slider.load();
		idle();
		SlidingDrawer drawer = frame.findViewById(ResourceIds.ViewIds.drawer);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		LinearLayout row = frame.findViewById(ResourceIds.ViewIds.content);
		assertEquals(12, row.getChildCount());

		// The handle's background follows the drawer state, using horizontal drawables in the
		// bottom layout.
		drawer.open();
		assertEquals(ResourceIds.DrawableIds.handleOpenedHorizontal, shadowOf(drawer.getHandle().getBackground()).getCreatedFromResId());
		drawer.close();
		assertEquals(ResourceIds.DrawableIds.handleClosedHorizontal, shadowOf(drawer.getHandle().getBackground()).getCreatedFromResId());

		// The right-hand layout uses vertical handle drawables and a ScrollView. next scrolls it
		// away from the top, and previous brings it back to 0.
		FrameLayout side = new FrameLayout(activity);
		activity.setContentView(side);
		NdAppPromotionSliderWindowController right = NdAppPromotionSliderWindowController.layoutToRight(side);
		right.load();
		idle();
		SlidingDrawer vertical = side.findViewById(ResourceIds.ViewIds.drawer);
		vertical.open();
		assertEquals(ResourceIds.DrawableIds.handleOpenedVertical, shadowOf(vertical.getHandle().getBackground()).getCreatedFromResId());
		ScrollView scroll = (ScrollView) side.findViewById(ResourceIds.ViewIds.content).getParent();
		scrollWith(scroll, side.findViewById(ResourceIds.ViewIds.next));
		assertNotEquals(0, scroll.getScrollY());
		scrollWith(scroll, side.findViewById(ResourceIds.ViewIds.previous));
		assertEquals(0, scroll.getScrollY());

		// Unlike the flipper, the slider shows promotionUnavailable when the request fails after
		// logout.
		AccountManager.getInstance().logout();
		right.load();
		idle();
		assertEquals(app.getString(ResourceIds.StringIds.promotionUnavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appCentreListLoadsShowsEmptyAndRetriesAfterFailure() throws Exception {
		// Logged out, the first load fails. The status reads loading right after create and start,
		// and reads loadFailed once idle has run.
		AccountManager.getInstance().logout();
		NdCommplatform.getInstance().ndEnterAppCenter(0, app);
		Intent intent = nextStarted();
		SNSControlCenterActivity centre = Robolectric.buildActivity(SNSControlCenterActivity.class, intent).create().start().get();
		TextView status = centre.findViewById(ResourceIds.ViewIds.promotionStatus);
		assertEquals(app.getString(ResourceIds.StringIds.loading), status.getText().toString());
		idle();
		assertEquals(app.getString(ResourceIds.StringIds.loadFailed), status.getText().toString());

		// After logging in, tapping the status retries; with no apps, the text becomes
		// promotionEmpty.
		AccountManager.getInstance().login(null);
		status.performClick();
		idle();
		assertEquals(app.getString(ResourceIds.StringIds.promotionEmpty), status.getText().toString());

		addApp(21, "封神争霸");
		addApp(22, "兔子跳");
		// This tap is checked without idle, so the text is still promotionEmpty when the click
		// returns.
		status.performClick();
		assertEquals(app.getString(ResourceIds.StringIds.promotionEmpty), status.getText().toString());
		// With the host cleared, entering the app centre again gives a start intent for a new
		// activity. Its full setup plus idle loads both apps into the list.
		ActivityNavigator.setHost(null);
		NdCommplatform.getInstance().ndEnterAppCenter(0, app);
		centre = Robolectric.buildActivity(SNSControlCenterActivity.class, nextStarted()).setup().get();
		idle();
		ListView list = centre.findViewById(ResourceIds.ViewIds.promotionList);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("兔子跳", ((TextView) row.findViewById(ResourceIds.ViewIds.promotionTitle)).getText().toString());

		centre.findViewById(ResourceIds.ViewIds.promotionBack).performClick();
		assertTrue(centre.isFinishing());
	}

	/**
	 * create() runs only onCreate, so the start intent is delivered by hand with start id 1. The
	 * instance is returned so a cancel can be sent later.
	 */
	private NdDownloadService startDownloadService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(NdDownloadService.class.getName(), intent.getComponent().getClassName());
		NdDownloadService service = Robolectric.buildService(NdDownloadService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	/**
	 * The fixed app name is what the download toasts are checked against.
	 */
	private PromotionItem promotion(int appId) {
		NdAppPromotion promotion = new NdAppPromotion();
		promotion.setAppId(appId);
		promotion.setAppName("封神争霸");
		return new PromotionItem(promotion);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void promotedAppDownloadsWithNotificationsAndOpensForInstall() throws Exception {
		// NdDownloadService checks for mounted external storage before starting a download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformServer.App game = addApp(31, "封神争霸");
		PromotionItem item = promotion(31);
		// Two starts in a row; the latest toast must still be the apk-info loading text.
		item.start(app);
		item.start(app);
		assertEquals(app.getString(ResourceIds.StringIds.apkInfoLoading), ShadowToast.getTextOfLatestToast());
		idle();
		startDownloadService();
		String url = platform.apkUrl(31);
		// The notification id is the URL's hashCode. The wait ends when that notification's
		// content intent is an ACTION_VIEW install intent.
		Results.waitUntil(() -> shadowOf(notifications()).getNotification(url.hashCode()) != null
				&& shadowOf(notifications()).getNotification(url.hashCode()).contentIntent != null
				&& Intent.ACTION_VIEW.equals(shadowOf(shadowOf(notifications()).getNotification(url.hashCode()).contentIntent).getSavedIntent().getAction()));
		Intent install = shadowOf(shadowOf(notifications()).getNotification(url.hashCode()).contentIntent).getSavedIntent();
		// The install intent carries the apk MIME type and points at a file holding exactly the
		// served bytes.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(game.apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("封神争霸"));

		// An id absent from the server makes the apk-info request fail with its own toast.
		PromotionItem unknown = promotion(99);
		unknown.start(app);
		idle();
		assertEquals(app.getString(ResourceIds.StringIds.apkInfoFailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadIsReportedAndCancelStopsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformServer.App game = addApp(41, "封神争霸");
		PromotionItem item = promotion(41);
		item.start(app);
		idle();
		// Removing the apk after the info request but before the service runs makes the download
		// itself fail.
		game.apk = null;
		startDownloadService();
		String url = platform.apkUrl(41);
		Results.waitUntil(() -> "封神争霸下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(notifications()).getNotification(url.hashCode()));

		game.apk = new byte[20000];
		item.start(app);
		NdDownloadService service = startDownloadService();
		// These action and extra strings match NdDownloadService.ACTION_CANCEL and EXTRA_URL.
		Intent cancel = new Intent(app, NdDownloadService.class).setAction("com.nd.commplatform.download.cancel").putExtra("fileurl", url);
		service.onStartCommand(cancel, 0, 2);
		// Two seconds of looper time let any remaining posted work run before checking that no
		// notification offers an install.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		for (Notification notification : posted) {
			assertFalse(notification.contentIntent != null
					&& Intent.ACTION_VIEW.equals(shadowOf(notification.contentIntent).getSavedIntent().getAction()));
		}

		// With storage removed, the service shows the unmounted-storage toast instead of
		// downloading.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		item.start(app);
		startDownloadService();
		assertEquals(app.getString(com.nd.commplatform.activity1.R.string.nd3_unmounted_sdcard), ShadowToast.getTextOfLatestToast());
	}
}
