/*
 * Drives the demo's screens under Robolectric and checks which activity each click starts, which
 * toast it shows and what the platform records. setUp resets the PlatformServer singleton, logs
 * the AccountManager out and clears the static login and cost fields on Cocos2dxActivity, so one
 * test's orders and logins cannot leak into the next. Started activities are read off the shadow
 * application one at a time through next(), so each click's intent must be consumed before the
 * next click, or the asserts read a stale one. Pay screens are driven through fill, checkForm and
 * payAndQuery, and their outcomes are read from the platform's orders map.
 */
package com.nd.complatform.stardemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.nd.commplatform.local.Results.idle;
import static com.nd.commplatform.local.Results.startNext;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.local.AccountManager;
import com.nd.commplatform.local.ActivityNavigator;
import com.nd.commplatform.local.PlatformServer;
import com.nd.complatform.example.promotion.AppPromotionAwardListActivity;
import com.nd.complatform.example.promotion.AppPromotionListActivity;
import com.nd.complatform.example.util.AppPreferences;
import com.nd.complatform.example.virstore.GoodsTypeChoiceActivity;
import com.nd.complatform.example.virstore.OwnGoodsActivity;
import com.nd.complatform.remove.TestNetType;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {
	private Application app;
	private PlatformServer platform;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		platform = PlatformServer.getInstance();
		platform.reset();
		AccountManager.getInstance().logout();
		Cocos2dxActivity.isLogin = false;
		Cocos2dxActivity.CostType = 0;
	}

	@After
	public void tearDown() {
		// Drops whatever host ActivityNavigator was given during the test, because setUp does not
		// reset it.
		ActivityNavigator.setHost(null);
	}

	/**
	 * Pops the oldest activity intent not yet read, or gives null when nothing was started since
	 * the last call.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Fails unless the next started activity is the control centre, then gives the view it was
	 * asked to open, or -1 when the intent carries no EXTRA_VIEW.
	 */
	private int nextCentreView() {
		Intent intent = next();
		assertEquals(SNSControlCenterActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getIntExtra(ActivityNavigator.EXTRA_VIEW, -1);
	}

	/**
	 * Presses the positive button of the most recent AlertDialog, then idles so the work the click
	 * posts has run before the caller asserts; it throws if no dialog has been shown.
	 */
	private static void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Opens the welcome screen from a freshly built Cocos2dxActivity, as the game does, and
	 * returns the WelcomeActivity that startNext builds from the intent that show started.
	 */
	private WelcomeActivity welcome(boolean checkUpdate) {
		Activity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		WelcomeActivity.show(game, checkUpdate);
		return startNext(WelcomeActivity.class);
	}

	@Test
	public void purchaseFromTheGameSignsInOrdersAndStaysUnpaid() {
		// With tempCostType 2 and nobody logged in, the welcome screen first starts the login
		// screen; once that has run, isLogin is set, the order is placed and the unpaid failure
		// comes back as the toast, leaving CostType at 0.
		Cocos2dxActivity.tempCostType = 2;
		WelcomeActivity first = welcome(false);
		startNext(SNSLoginActivity.class);
		assertTrue(Cocos2dxActivity.isLogin);
		assertTrue(first.isFinishing());
		assertEquals("购买失败，订单未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Cocos2dxActivity.CostType);
		// Only one order exists at this point, so the first value of the map is it.
		assertEquals("109648-20130318-141810015-60", platform.orders.values().iterator().next().productId);

		// isLogin is still true from the first purchase, so cost type 3 orders at once: a second
		// order appears and no screen is started.
		Cocos2dxActivity.tempCostType = 3;
		welcome(false);
		assertEquals(2, platform.orders.size());
		assertNull(next());

		// Cost type 0 opens the platform view of the control centre instead.
		Cocos2dxActivity.tempCostType = 0;
		welcome(false);
		assertEquals(NdCommplatform.VIEW_PLATFORM, nextCentreView());

		// With checkUpdate true the welcome screen runs the version check, which finds no newer
		// version here, shows this toast and finishes.
		WelcomeActivity update = welcome(true);
		assertEquals("无新版本", ShadowToast.getTextOfLatestToast());
		assertTrue(update.isFinishing());
	}

	@Test
	public void guestLoginOpensHomeWhoseButtonsOpenTheirScreens() {
		WelcomeActivity welcome = welcome(false);
		// Discards the intent the welcome screen has already started, so the next one read belongs
		// to the guest path.
		next();
		// The guest button asks for confirmation first; after that, the login screen signs in as a
		// guest and then starts HomeActivity.
		welcome.findViewById(R.id.nd_guest_regist).performClick();
		confirmDialog();
		startNext(SNSLoginActivity.class);
		assertEquals("游客登录成功", ShadowToast.getTextOfLatestToast());
		HomeActivity home = startNext(HomeActivity.class);

		// Each home button is paired with the activity it must start; the loop pops each intent
		// right after its click, so a button that starts nothing fails on a null intent rather
		// than reading an earlier one.
		Object[][] buttons = {
			{R.id.btn_more, MoreActivity.class},
			{R.id.btn_change, SetTestEnvironmentActivity.class},
			{R.id.btn_shop, GoodsTypeChoiceActivity.class},
			{R.id.btn_show, OwnGoodsActivity.class},
			{R.id.btn_game, AppPromotionListActivity.class},
			{R.id.btn_earn, AppPromotionAwardListActivity.class},
		};
		for (Object[] button : buttons) {
			home.findViewById((Integer) button[0]).performClick();
			assertEquals(((Class<?>) button[1]).getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void moreRowsOpenTheirFeatures() {
		// The phone bound to the default account here is what makes the bind-phone row further
		// down answer that a phone is already bound.
		platform.accounts.get(PlatformServer.DEFAULT_ACCOUNT).phone = "13800138000";
		AccountManager.getInstance().login(null);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();

		// Recharge and the two pay rows each ask for confirmation before anything starts, so
		// confirmDialog must run before the intent is read.
		more.findViewById(R.id.ll_91bean_recharge).performClick();
		confirmDialog();
		assertEquals(NdCommplatform.VIEW_RECHARGE, nextCentreView());
		more.findViewById(R.id.ll_sync_pay).performClick();
		confirmDialog();
		assertEquals(SynPayActivity.class.getName(), next().getComponent().getClassName());
		more.findViewById(R.id.ll_async_pay).performClick();
		confirmDialog();
		assertEquals(AsynPayActivity.class.getName(), next().getComponent().getClassName());

		// These rows go straight to the control centre, each with the view it must ask for;
		// password change and profile edit use the control centre's own view numbers rather than
		// NdCommplatform's.
		int[][] rows = {
			{R.id.ll_view_record, NdCommplatform.VIEW_RECORDS},
			{R.id.ll_archieve, NdCommplatform.VIEW_ACHIEVEMENT},
			{R.id.ll_leaderboard, NdCommplatform.VIEW_LEADERBOARD},
			{R.id.ll_share, NdCommplatform.VIEW_SHARE},
			{R.id.ll_account_manage, SNSControlCenterActivity.VIEW_PASSWORD_CHANGE},
			{R.id.ll_info_manage, SNSControlCenterActivity.VIEW_UIN_EDIT},
			{R.id.ll_who_play, NdCommplatform.VIEW_USER_CENTER},
			{R.id.ll_invite_friend, NdCommplatform.VIEW_INVITE},
		};
		for (int[] row : rows) {
			more.findViewById(row[0]).performClick();
			assertEquals(row[1], nextCentreView());
		}

		more.findViewById(R.id.ll_bind_phone).performClick();
		assertEquals("已经绑定手机号码", ShadowToast.getTextOfLatestToast());
		// Switching account while logged in goes through the login screen and ends with its
		// success toast; after logout the same row gives the guest toast instead.
		more.findViewById(R.id.ll_switch_account).performClick();
		startNext(SNSLoginActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		AccountManager.getInstance().logout();
		more.findViewById(R.id.ll_switch_account).performClick();
		assertEquals("游客，请先登录", ShadowToast.getTextOfLatestToast());

		// Each screen's left title-bar button finishes that screen, first About and then More
		// itself.
		more.findViewById(R.id.ll_about).performClick();
		AboutActivity about = startNext(AboutActivity.class);
		about.findViewById(R.id.title_bar_button_left).performClick();
		assertTrue(about.isFinishing());
		more.findViewById(R.id.title_bar_button_left).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void testSettingsShowStoreAndAskToQuit() {
		// The preferences are set before the screen is built so that its controls show them when
		// it is created; idle runs what the screen posted while starting.
		AppPreferences.setAppType(app, 1);
		TestNetType.setExternalNet(app, false);
		AppPreferences.setDebugMode(app, true);
		NdCommplatform.getInstance().setRestartWhenSwitchAccount(true);
		NdCommplatform.getInstance().ndSetScreenOrientation(1);
		SetTestEnvironmentActivity settings = Robolectric.buildActivity(SetTestEnvironmentActivity.class).setup().get();
		idle();
		assertEquals(1, NdCommplatform.getInstance().getScreenOrientation());
		assertTrue(((RadioButton) settings.findViewById(R.id.APPID_1)).isChecked());
		CheckBox net = settings.findViewById(R.id.change_net);
		CheckBox debug = settings.findViewById(R.id.debug_model);
		CheckBox restart = settings.findViewById(R.id.restart_on_switch_account);
		// change_net is checked while the external net is off, so the box reads the opposite of
		// isExternalNet, and unchecking it below turns that value true.
		assertTrue(net.isChecked());
		assertTrue(debug.isChecked());
		assertTrue(restart.isChecked());

		((RadioButton) settings.findViewById(R.id.APPID_0)).setChecked(true);
		// Checking APPID_0 above stores app type 0 at once and shows a dialog, as the net and
		// debug boxes also do; each dialog is dismissed so that the next isShowing check can only
		// pass on a new one.
		assertEquals(0, AppPreferences.getAppType(app));
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		ShadowAlertDialog.getLatestDialog().dismiss();
		net.setChecked(false);
		assertTrue(TestNetType.isExternalNet(app));
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		ShadowAlertDialog.getLatestDialog().dismiss();
		debug.setChecked(false);
		assertFalse(AppPreferences.isDebugMode(app));
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		// The restart box changes the platform flag, and no dialog is checked for it.
		restart.setChecked(false);
		assertFalse(NdCommplatform.getInstance().isRestartWhenSwitchAccount());

		Spinner orientation = settings.findViewById(R.id.screen_orientation);
		// The spinner starts at 1 from the orientation set above, so each of 2, 0 and 1 is a
		// change; idle lets the selection callback run, and the position equals the orientation it
		// stores.
		for (int position : new int[] {2, 0, 1}) {
			orientation.setSelection(position);
			idle();
			assertEquals(position, NdCommplatform.getInstance().getScreenOrientation());
		}
	}

	private void fill(Activity pay, String serial, String price, String amount) {
		((EditText) pay.findViewById(R.id.editSerial)).setText(serial);
		((EditText) pay.findViewById(R.id.editPrice)).setText(price);
		((EditText) pay.findViewById(R.id.editAmount)).setText(amount);
	}

	/**
	 * Each case breaks one field and must be refused before any order is made: the toast names the
	 * problem and the pay button stays enabled. Price 0.001 is under the 0.01 minimum, and 2000
	 * times 600 is 1,200,000, which is over the 1,000,000 limit for one transaction.
	 */
	private void checkForm(Activity pay) {
		String[][] cases = {
			{"", "1", "1", "订单号不能为空"},
			{"s1", "", "1", "商品单价不能为空"},
			{"s1", "0.001", "1", "商品单价不能小于0.01个91豆"},
			{"s1", "1", "", "商品个数不能为空"},
			{"s1", "1", "0", "所购买的商品个数不能小于1"},
			{"s1", "2000", "600", "单笔交易额不能大于1000000个91豆"},
		};
		for (String[] form : cases) {
			fill(pay, form[0], form[1], form[2]);
			pay.findViewById(R.id.btnPay).performClick();
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
			assertTrue(pay.findViewById(R.id.btnPay).isEnabled());
		}
		// None of the refused forms reached the platform.
		assertTrue(platform.orders.isEmpty());
	}

	/**
	 * 0.5 times 3 is 1.5, which is within the limits, so this form is sent. The button stays
	 * disabled until idle runs the failure that the stub's pay posts, and the order stays unpaid.
	 */
	private void payAndQuery(Activity pay) {
		fill(pay, "order-1", "0.5", "3");
		((EditText) pay.findViewById(R.id.editProductName)).setText("金币");
		pay.findViewById(R.id.btnPay).performClick();
		assertFalse(pay.findViewById(R.id.btnPay).isEnabled());
		idle();
		assertFalse(platform.orders.get("order-1").paid);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("购买失败"));
		assertTrue(pay.findViewById(R.id.btnPay).isEnabled());

		// Querying the serial just paid finds the unpaid order; a serial the platform never saw
		// gets code -19032 from ndSearchPayResultInfo, which shows as the no-such-order toast.
		pay.findViewById(R.id.btnQuery).performClick();
		idle();
		assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());
		((EditText) pay.findViewById(R.id.editSerial)).setText("unknown");
		pay.findViewById(R.id.btnQuery).performClick();
		idle();
		assertEquals("无此订单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syncPayChecksTheFormPaysUnpaidAndQueries() {
		SynPayActivity pay = Robolectric.buildActivity(SynPayActivity.class).setup().get();
		checkForm(pay);
		// A price that is not a number gets its own toast before the valid form in payAndQuery is
		// sent.
		fill(pay, "s1", "abc", "1");
		pay.findViewById(R.id.btnPay).performClick();
		assertEquals("订单信息输入有误，请重新输入。", ShadowToast.getTextOfLatestToast());
		payAndQuery(pay);
	}

	@Test
	public void asyncPayChecksTheFormPaysUnpaidAndQueries() {
		AsynPayActivity pay = Robolectric.buildActivity(AsynPayActivity.class).setup().get();
		checkForm(pay);
		payAndQuery(pay);

		((EditText) pay.findViewById(R.id.editSerial)).setText("order-1");
		// The fields still hold the order-1 form, so this resubmits a serial that is already in
		// orders; the stub's pay refuses it with -1, which ends in this toast with the button left
		// enabled.
		pay.findViewById(R.id.btnPay).performClick();
		assertEquals("您输入的商品信息格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.findViewById(R.id.btnPay).isEnabled());
	}
}
