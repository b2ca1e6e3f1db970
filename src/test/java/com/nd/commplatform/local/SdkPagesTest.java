/*
 * Drives the SDK's control-centre pages under Robolectric: password change, phone binding, remark
 * editing, per-category page stacks, login and account switching, and the new-app count poller.
 * Each test resets the shared PlatformServer and logs out first. tearDown clears the
 * ActivityNavigator host, so a host set in one test is not carried into the next. A screen is
 * reached by asking NdCommplatform or ActivityNavigator to start it, and the queued intent is then
 * built with startNext. Clicks are followed by idle, so the main-looper work that shows toasts or
 * updates the server has run before any assertion.
 */
package com.nd.commplatform.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.nd.commplatform.local.Results.idle;
import static com.nd.commplatform.local.Results.startNext;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.entry.NdSetEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkPagesTest {
	private Application app;
	private PlatformServer platform;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		platform = PlatformServer.getInstance();
		platform.reset();
		AccountManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		ActivityNavigator.setHost(null);
	}

	/**
	 * Starts login with a callback that ignores the result, then builds the login activity that
	 * ndLogin queued. Other tests expect the signed-in account to be "demo".
	 */
	static void signIn() {
		NdCommplatform.getInstance().ndLogin(RuntimeEnvironment.getApplication(), code -> { });
		startNext(SNSLoginActivity.class);
	}

	/**
	 * Idles after the click, because page handlers post their results, including toasts and server
	 * changes, to the main looper.
	 */
	private static void click(View view) {
		view.performClick();
		idle();
	}

	private static void type(SNSControlCenterActivity centre, int id, String text) {
		((EditText) centre.findViewById(id)).setText(text);
	}

	/**
	 * Input is checked in order. "abc" is rejected as invalid, then a confirm field that differs
	 * is rejected as a mismatch. Only when both checks pass does the server's password change and
	 * the page finish.
	 */
	@Test
	public void passwordChangeChecksInputAndChangesThePassword() {
		signIn();
		NdCommplatform.getInstance().ndEnterSetting(NdSetEnum.PASS_MANAGE, app);
		SNSControlCenterActivity centre = startNext(SNSControlCenterActivity.class);
		View submit = centre.findViewById(ResourceIds.ViewIds.passwordSubmit);

		type(centre, ResourceIds.ViewIds.passwordInput, "abc");
		click(submit);
		assertEquals(app.getString(ResourceIds.StringIds.passwordInvalid), ShadowToast.getTextOfLatestToast());
		type(centre, ResourceIds.ViewIds.passwordInput, "abc123");
		type(centre, ResourceIds.ViewIds.passwordConfirmInput, "abc124");
		click(submit);
		assertEquals(app.getString(ResourceIds.StringIds.passwordMismatch), ShadowToast.getTextOfLatestToast());
		// The server still holds the starting password, which shows that the rejected submits
		// never reached it.
		assertEquals("123456", platform.accounts.get("demo").password);

		type(centre, ResourceIds.ViewIds.passwordConfirmInput, "abc123");
		click(submit);
		assertEquals("abc123", platform.accounts.get("demo").password);
		assertEquals(app.getString(ResourceIds.StringIds.passwordChanged), ShadowToast.getTextOfLatestToast());
		assertTrue(centre.isFinishing());
	}

	/**
	 * The send button rejects an empty number, then a number containing a letter. Only a valid
	 * number gets a code. The bind button then rejects an empty code and a wrong code before it
	 * accepts the code the server generated.
	 */
	@Test
	public void phoneBindingSendsACodeAndBindsOnlyWithIt() {
		signIn();
		assertEquals(0, NdCommplatform.getInstance().ndEnterBindPhoneNumber(1, null, app));
		SNSControlCenterActivity centre = startNext(SNSControlCenterActivity.class);
		View send = centre.findViewById(ResourceIds.ViewIds.bindSendCode);
		View bind = centre.findViewById(ResourceIds.ViewIds.bindSubmit);
		assertEquals("手机号码将绑定到账号：demo", ((TextView) centre.findViewById(ResourceIds.ViewIds.bindHint)).getText().toString());

		click(send);
		assertEquals(app.getString(ResourceIds.StringIds.phoneEmpty), ShadowToast.getTextOfLatestToast());
		type(centre, ResourceIds.ViewIds.bindPhoneInput, "1380013800a");
		click(send);
		assertEquals(app.getString(ResourceIds.StringIds.phoneInvalid), ShadowToast.getTextOfLatestToast());

		type(centre, ResourceIds.ViewIds.bindPhoneInput, "13800138000");
		click(send);
		assertEquals(app.getString(ResourceIds.StringIds.verifyCodeSent), ShadowToast.getTextOfLatestToast());
		TextView countdown = centre.findViewById(ResourceIds.ViewIds.bindCountdown);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		// After sending, the countdown is shown starting at 40 through countdownFormat, and the
		// send button stays disabled.
		assertEquals(app.getString(ResourceIds.StringIds.countdownFormat, 40), countdown.getText().toString());
		assertFalse(send.isEnabled());

		click(bind);
		assertEquals(app.getString(ResourceIds.StringIds.verifyCodeEmpty), ShadowToast.getTextOfLatestToast());
		// The server keeps the SMS code per phone number. Appending "1" gives a code that is
		// guaranteed wrong.
		String code = platform.smsCodes.get("13800138000");
		type(centre, ResourceIds.ViewIds.bindCodeInput, code + "1");
		click(bind);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(centre, ResourceIds.ViewIds.bindCodeInput, code);
		click(bind);
		assertEquals(app.getString(ResourceIds.StringIds.phoneBindSuccess), ShadowToast.getTextOfLatestToast());
		// Once the phone is bound, the entry call returns -1, where it returned 0 before binding.
		assertEquals(-1, NdCommplatform.getInstance().ndEnterBindPhoneNumber(1, null, app));
	}

	/**
	 * The remark stored for the user appears in the input. Confirming the same value shows no
	 * toast and leaves the page open. A new value is saved to the server, a toast is shown and the
	 * page finishes.
	 */
	@Test
	public void uinEditShowsSavesAndIgnoresTheSameValue() {
		signIn();
		platform.remarks.put("10000001", "老王");
		NdCommplatform.getInstance().ndEnterSetting(NdSetEnum.SET_PERSON_INFO, app);
		SNSControlCenterActivity centre = startNext(SNSControlCenterActivity.class);
		EditText input = centre.findViewById(ResourceIds.ViewIds.editUinInput);
		assertEquals("老王", input.getText().toString());
		View confirm = centre.findViewById(ResourceIds.ViewIds.titleBarRight);

		click(confirm);
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(centre.isFinishing());

		input.setText("小李");
		click(confirm);
		assertEquals("小李", platform.remarks.get("10000001"));
		assertEquals(app.getString(ResourceIds.StringIds.editUinSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(centre.isFinishing());
	}

	/**
	 * openControlCenter in category 1 with page 9100 uses the bundle's "feature" extra as the
	 * title and lists the other extras in the page's first child. openPage pushes onto category
	 * 1's stack. showPage in category 2 changes the current view without touching category 1.
	 * popPage(1) removes from category 1 only, so the current view stays 9200.
	 */
	@Test
	public void pagesOpenFinishAndPopWithinTheirCategory() {
		MessageBundle bundle = new MessageBundle(9100);
		bundle.putExtra("feature", "测试页");
		bundle.putExtra("key", "value");
		ActivityNavigator.openControlCenter(app, 1, 9100, bundle);
		SNSControlCenterActivity centre = startNext(SNSControlCenterActivity.class);
		assertEquals(9100, ActivityNavigator.getCurrentView());
		assertEquals("测试页", ((TextView) centre.findViewById(ResourceIds.ViewIds.titleBarTitle)).getText().toString());
		TextView page = (TextView) ((ViewGroup) centre.findViewById(9100)).getChildAt(0);
		assertTrue(page.getText().toString().contains("key: value"));
		// takePage hands back the bundle stored for 9100, extras included.
		assertEquals("value", ActivityNavigator.takePage(9100).getExtra("key"));

		ActivityNavigator.openPage(9101, null);
		ActivityNavigator.showPage(2, 9200, null);
		assertEquals(2, centre.getPageStack(1).size());
		assertEquals(9200, ActivityNavigator.getCurrentView());
		ActivityNavigator.popPage(1);
		assertEquals(1, centre.getPageStack(1).size());
		assertEquals(9200, ActivityNavigator.getCurrentView());

		centre.findViewById(ResourceIds.ViewIds.titleBarBack).performClick();
		assertTrue(centre.isFinishing());
	}

	/**
	 * Login started from the control centre queues the login screen with view 1014. That screen
	 * finishes itself once signed in, while the centre stays open. A switch-account request queues
	 * view 1004. Reporting a logged-out state finishes the centre.
	 */
	@Test
	public void loginAndSwitchAccountSignInAndTellTheHost() {
		ActivityNavigator.openControlCenter(app, 0, 9100, null);
		SNSControlCenterActivity centre = startNext(SNSControlCenterActivity.class);

		ActivityNavigator.startLoginFlow(centre);
		// Peeks rather than takes, so startNext can still consume the same intent afterwards.
		Intent login = shadowOf(app).peekNextStartedActivity();
		assertEquals(1014, login.getIntExtra(ActivityNavigator.EXTRA_VIEW, 0));
		assertTrue(startNext(SNSLoginActivity.class).isFinishing());
		assertTrue(AccountManager.getInstance().isLoggedIn());
		assertFalse(centre.isFinishing());

		ActivityNavigator.startSwitchAccount(true);
		login = shadowOf(app).peekNextStartedActivity();
		assertEquals(1004, login.getIntExtra(ActivityNavigator.EXTRA_VIEW, 0));
		startNext(SNSLoginActivity.class);
		assertEquals("demo", AccountManager.getInstance().getLoginName());

		ActivityNavigator.notifyLoginState(false);
		assertTrue(centre.isFinishing());
	}

	/**
	 * Registers three apps with different update times and one system message. The test expects no
	 * item count before sign-in, an item count of 2 after sign-in, and later counts of 1 system
	 * message and 3 new apps. After saveState and stop, polling must cease. A new manager then
	 * reports 1 once a newer fourth app appears, so it starts from the saved state rather than
	 * from scratch.
	 */
	@Test
	public void newAppCountStartsFromTheSavedItemAndStopsPolling() {
		PlatformServer.App old = new PlatformServer.App(1, "旧应用");
		old.updateTime = "1999-12-31 08:00:00";
		PlatformServer.App first = new PlatformServer.App(2, "新应用");
		first.updateTime = "2012-05-01 10:00:00";
		PlatformServer.App second = new PlatformServer.App(3, "最新应用");
		second.updateTime = "2012-06-01 10:00:00";
		platform.apps.put(1, old);
		platform.apps.put(2, first);
		platform.apps.put(3, second);
		platform.messages.add("欢迎");

		final List<Integer> items = new ArrayList<Integer>();
		final List<int[]> counts = new ArrayList<int[]>();
		NewAppCountManager.NewAppListener listener = new NewAppCountManager.NewAppListener() {
			public void onCountChanged(int systemMsg, int newApp) {
				counts.add(new int[] {systemMsg, newApp});
			}

			public void onItemCount(int newItems) {
				items.add(newItems);
			}
		};
		NewAppCountManager manager = new NewAppCountManager();
		manager.start(app, listener);
		// idleFor advances the looper clock and runs the delayed posts it passes over, so 8
		// seconds of polling happen without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(items.isEmpty());

		signIn();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(List.of(2), items);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(1, counts.get(counts.size() - 1)[0]);
		assertEquals(3, counts.get(counts.size() - 1)[1]);

		// State is saved before stopping, because the second manager below reads it back.
		manager.saveState();
		manager.stop();
		// Records how many count reports arrived before stop. Three more simulated minutes must
		// add none.
		int polled = counts.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals(polled, counts.size());

		PlatformServer.App third = new PlatformServer.App(4, "又一个应用");
		third.updateTime = "2013-01-01 10:00:00";
		platform.apps.put(4, third);
		new NewAppCountManager().start(app, listener);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(List.of(2, 1), items);
	}
}
