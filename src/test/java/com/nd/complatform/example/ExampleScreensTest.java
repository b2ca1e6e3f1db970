/*
 * Drives the example app's promotion and virtual-goods screens under Robolectric against the
 * in-process PlatformServer. setUp resets the server and logs in. tearDown clears the navigator
 * host and logs out, since both live in static singletons shared by every test. The helpers build
 * activities straight from intents and idle the main looper, so request callbacks and toasts have
 * run. The assertions then read widget text, the latest toast, the next started intent, and the
 * server's maps to see what each click changed.
 */
package com.nd.complatform.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.nd.commplatform.local.Results.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.local.AccountManager;
import com.nd.commplatform.local.ActivityNavigator;
import com.nd.commplatform.local.PlatformRequestsTest;
import com.nd.commplatform.local.PlatformServer;
import com.nd.commplatform.local.Results;
import com.nd.complatform.example.constant.Constant;
import com.nd.complatform.example.promotion.AppPromotionAwardListActivity;
import com.nd.complatform.example.promotion.AppPromotionDetailActivity;
import com.nd.complatform.example.promotion.AppPromotionListActivity;
import com.nd.complatform.example.virstore.DeveloperGoodsListActivity;
import com.nd.complatform.example.virstore.GoodsPurchasedDetailActivity;
import com.nd.complatform.example.virstore.GoodsTypeChoiceActivity;
import com.nd.complatform.example.virstore.OwnGoodsActivity;

import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExampleScreensTest {
	private Application app;
	private PlatformServer platform;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		platform = PlatformServer.getInstance();
		platform.reset();
		AccountManager.getInstance().login(null);
	}

	@After
	public void tearDown() {
		ActivityNavigator.setHost(null);
		AccountManager.getInstance().logout();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Removes the intent from the queue, so each call consumes one started activity.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Registers an app with a description, award and 4-pixel icon. The promotion list and detail
	 * screens show these fields, and the icon request fetches the icon.
	 */
	private PlatformServer.App addApp(int id, String name) throws Exception {
		PlatformServer.App game = new PlatformServer.App(id, name);
		game.desc = name + "的介绍";
		game.awardName = "金币";
		game.awardCount = 100;
		game.ext = "首次推广";
		game.icon = PlatformRequestsTest.png(4);
		platform.apps.put(id, game);
		return game;
	}

	/**
	 * Initializes the platform with this app id. The award list query uses that id, so an
	 * unregistered id makes the server report a missing app.
	 */
	private void initialApp(int appId) {
		NdAppInfo info = new NdAppInfo();
		info.setAppId(appId);
		info.setAppKey("key");
		info.setCtx(app);
		NdCommplatform.getInstance().initial(0, info);
	}

	/**
	 * The target must be the control centre, and the page named by the intent's EXTRA_VIEW id must
	 * carry this appId. If the extra is missing, -1 is looked up.
	 */
	private void assertOpensAppDetailOf(int appId) {
		Intent intent = next();
		assertEquals(SNSControlCenterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(appId, ActivityNavigator.getPage(intent.getIntExtra(ActivityNavigator.EXTRA_VIEW, -1)).getExtra("appId"));
	}

	/**
	 * Two registered apps give two rows, and row 1 shows the second app added. Its icon loads
	 * asynchronously in place of the default drawable, and clicking the row opens that app's
	 * detail page. When logged out, the list shows its failure toast instead.
	 */
	@Test
	public void promotedAppsAreListedWithIconsAndOpenTheAppCentre() throws Exception {
		addApp(11, "封神争霸");
		addApp(12, "兔子跳");
		AppPromotionListActivity list = open(AppPromotionListActivity.class, new Intent(app, AppPromotionListActivity.class));
		ListView view = list.findViewById(R.id.listview);
		assertEquals(2, view.getAdapter().getCount());
		View row = view.getAdapter().getView(1, null, view);
		assertEquals("兔子跳", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
		assertEquals("兔子跳的介绍", ((TextView) row.findViewById(R.id.app_desc)).getText().toString());
		ImageView icon = row.findViewById(R.id.app_image);
		// The icon arrives through a request after the row is built, so the test polls until the
		// drawable no longer comes from the default icon resource.
		Results.waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != com.nd.commplatform.local.ResourceIds.DrawableIds.defaultIcon);
		row.performClick();
		assertOpensAppDetailOf(12);

		AccountManager.getInstance().logout();
		open(AppPromotionListActivity.class, new Intent(app, AppPromotionListActivity.class));
		assertEquals("获取待推广软件列表失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * One stored award gives one row with its text. Initializing with unregistered app 77 yields
	 * the server's missing-app message. Logging out yields the award-list failure toast.
	 */
	@Test
	public void awardsAreListedAndFailuresExplained() throws Exception {
		addApp(50, "星际迷航");
		initialApp(50);
		platform.awards.add("推广兔子跳获得金币 x100");
		AppPromotionAwardListActivity list = open(AppPromotionAwardListActivity.class, new Intent(app, AppPromotionAwardListActivity.class));
		ListView view = list.findViewById(R.id.listview);
		assertEquals(1, view.getAdapter().getCount());
		assertEquals("推广兔子跳获得金币 x100", ((TextView) view.getAdapter().getView(0, null, view)).getText().toString());

		initialApp(77);
		open(AppPromotionAwardListActivity.class, new Intent(app, AppPromotionAwardListActivity.class));
		assertEquals("被查询的应用不存在或已经下架", ShadowToast.getTextOfLatestToast());
		AccountManager.getInstance().logout();
		open(AppPromotionAwardListActivity.class, new Intent(app, AppPromotionAwardListActivity.class));
		assertEquals("获取已推广软件奖励失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a promotion in which only appId varies, and passes it under the "NdAppPromotion"
	 * extra that the detail screen reads.
	 */
	private AppPromotionDetailActivity detail(int appId) {
		NdAppPromotion promotion = new NdAppPromotion();
		promotion.setAppId(appId);
		promotion.setAppName("封神争霸");
		promotion.setDesc("大型SLG");
		promotion.setAwardName("金币");
		promotion.setAwardCount(100);
		promotion.setExt("首次推广");
		return open(AppPromotionDetailActivity.class, new Intent(app, AppPromotionDetailActivity.class).putExtra("NdAppPromotion", promotion));
	}

	/**
	 * Clicks, idles so the request answer is shown, then compares the newest toast to the expected
	 * text.
	 */
	private void click(Activity activity, int id, String toast) {
		activity.findViewById(id).performClick();
		idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The promotion's fields fill the goods_* views. The icon gets its click listener only after
	 * loading, so the test waits for it. Activating before promoting fails; promoting then
	 * succeeds; activating then succeeds and adds an award line on the server. Switching the
	 * AppKey fails for app 60 but succeeds for Constant.appID_91Bean. Unregistered app 99 is
	 * reported as missing. Logged out, the screen asks for login, and its login button leads to a
	 * successful sign-in toast.
	 */
	@Test
	public void promotedAppDetailShowsTheAppAndThePlatformsAnswers() throws Exception {
		addApp(60, "封神争霸");
		AppPromotionDetailActivity detail = detail(60);
		assertEquals("封神争霸", text(detail, R.id.goods_name));
		assertEquals("大型SLG", text(detail, R.id.goods_desc));
		assertEquals("金币", text(detail, R.id.goods_org_price));
		assertEquals("100", text(detail, R.id.goods_cur_price));
		assertEquals("首次推广", text(detail, R.id.goods_unit));
		Results.waitUntil(() -> detail.findViewById(R.id.goods_icon).hasOnClickListeners());
		detail.findViewById(R.id.goods_icon).performClick();
		assertOpensAppDetailOf(60);

		click(detail, R.id.switchapp_active, "当前用户并未推广过该应用");
		click(detail, R.id.view_ownership, "开始软件推广成功");
		click(detail, R.id.switchapp_active, "被推广软件激活成功");
		assertEquals("推广封神争霸获得金币 x100", platform.awards.get(0));
		click(detail, R.id.switchapp_account, "切换AppKey失败");
		click(detail(Constant.appID_91Bean), R.id.switchapp_account, "切换AppKey成功");
		click(detail(99), R.id.view_ownership, "被点击的应用不存在或已经下架");

		AccountManager.getInstance().logout();
		click(detail, R.id.view_ownership, "需要登录才能继续操作");
		detail.findViewById(R.id.switchapp_login).performClick();
		open(SNSLoginActivity.class, next());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Two categories produce five children in the choice list, with the all-categories row at
	 * index 4. Picking a category with no fee type ticked shows a toast. Each single fee box maps
	 * to a mask: non-consume 1, consume 4, subscribe 2. That mask and cateId c1 are handed to the
	 * virtual shop page.
	 */
	@Test
	public void categoriesOpenTheShopForTheTickedFeeTypes() {
		platform.categories.put("c1", "道具");
		platform.categories.put("c2", "装备");
		platform.goods.add(new PlatformServer.Goods("p1", "血瓶", "c1", 4));
		platform.goods.add(new PlatformServer.Goods("p2", "宝剑", "c2", 1));
		platform.goods.add(new PlatformServer.Goods("p3", "月卡", "c1", 2));
		GoodsTypeChoiceActivity.show(Robolectric.buildActivity(Activity.class).setup().get());
		GoodsTypeChoiceActivity choice = open(GoodsTypeChoiceActivity.class, next());
		ViewGroup rows = choice.findViewById(R.id.goods_cate_type);
		assertEquals(5, rows.getChildCount());
		assertEquals("所有类别", ((TextView) rows.getChildAt(4)).getText().toString());

		rows.getChildAt(0).performClick();
		assertEquals("请选择计费类型", ShadowToast.getTextOfLatestToast());
		int[][] masks = {{R.id.fee_non_consume, 1}, {R.id.fee_consume, 4}, {R.id.fee_subscribe, 2}};
		for (int[] mask : masks) {
			for (int[] other : masks) {
				((CheckBox) choice.findViewById(other[0])).setChecked(other == mask);
			}
			rows.getChildAt(0).performClick();
			Intent shop = next();
			assertEquals(NdCommplatform.VIEW_VIRTUAL_SHOP, shop.getIntExtra(ActivityNavigator.EXTRA_VIEW, -1));
			assertEquals("c1", ActivityNavigator.getPage(NdCommplatform.VIEW_VIRTUAL_SHOP).getExtra("cateId"));
			assertEquals(mask[1], ActivityNavigator.getPage(NdCommplatform.VIEW_VIRTUAL_SHOP).getExtra("feeType"));
		}

		// With "gotosdk" false, the all-categories row opens the developer goods list instead.
		// With consume (4) and subscribe (2) ticked, the list shows goods with fee type 4 or 2
		// (血瓶, 月卡) and leaves out the fee-type-1 item.
		GoodsTypeChoiceActivity developer = open(GoodsTypeChoiceActivity.class, new Intent(app, GoodsTypeChoiceActivity.class).putExtra("gotosdk", false));
		((CheckBox) developer.findViewById(R.id.fee_consume)).setChecked(true);
		((CheckBox) developer.findViewById(R.id.fee_subscribe)).setChecked(true);
		((ViewGroup) developer.findViewById(R.id.goods_cate_type)).getChildAt(4).performClick();
		DeveloperGoodsListActivity goods = open(DeveloperGoodsListActivity.class, next());
		ListView list = goods.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("血瓶", list.getAdapter().getItem(0));
		assertEquals("月卡", list.getAdapter().getItem(1));
	}

	/**
	 * There are 25 holdings, loaded 10 at a time. Building the view of the last loaded row fetches
	 * the next page: 10 to 20, then 20 to 25. At row 24 there is nothing more, so the count stays
	 * 25.
	 */
	@Test
	public void ownedGoodsLoadPageByPageAndOpenTheirDetail() {
		for (int i = 1; i <= 25; i++) {
			PlatformServer.Goods goods = new PlatformServer.Goods("p" + i, "商品" + i, "c1", 4);
			platform.holdings.put(goods.productId, new PlatformServer.Holding(goods, i));
		}
		OwnGoodsActivity own = open(OwnGoodsActivity.class, new Intent(app, OwnGoodsActivity.class));
		ListView list = own.findViewById(R.id.listview);
		assertEquals(10, list.getAdapter().getCount());
		list.getAdapter().getView(9, null, list);
		idle();
		assertEquals(20, list.getAdapter().getCount());
		list.getAdapter().getView(19, null, list);
		idle();
		assertEquals(25, list.getAdapter().getCount());
		list.getAdapter().getView(24, null, list);
		idle();
		assertEquals(25, list.getAdapter().getCount());

		// Clicking row 12 is expected to open the purchased-goods detail for the 13th item, passed
		// as a parcelable extra.
		list.getAdapter().getView(12, null, list).performClick();
		Intent detail = next();
		assertEquals(GoodsPurchasedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("商品13", ((NdPurchasedProductInfo) detail.getParcelableExtra("NdPurchasedProductInfo")).getProductName());
	}

	/**
	 * Wraps the product and its authorization info in the "NdPurchasedProductInfo" extra that the
	 * detail screen reads.
	 */
	private GoodsPurchasedDetailActivity goodsDetail(String productId, int feeType, NdProductAuthInfo auth) {
		NdPurchasedProductInfo product = new NdPurchasedProductInfo(productId, "月卡", feeType, auth);
		return open(GoodsPurchasedDetailActivity.class, new Intent(app, GoodsPurchasedDetailActivity.class).putExtra("NdPurchasedProductInfo", product));
	}

	/**
	 * A subscription item with 5 uses and a time window shows its type, a limit flag, count 5 and
	 * the window. Using 2 leaves 3 on both the server and the screen. Asking for 9 of the
	 * remaining 3 is refused with no change. An item with count -1 shows as unlimited, hides the
	 * time group, and is refused when used.
	 */
	@Test
	public void goodsDetailShowsTheGoodsAndUsesCounts() {
		PlatformServer.Holding card = new PlatformServer.Holding(new PlatformServer.Goods("p1", "月卡", "c1", 2), 5);
		platform.holdings.put("p1", card);
		GoodsPurchasedDetailActivity detail = goodsDetail("p1", 2, new NdProductAuthInfo(5, true, "2013-04-01 00:00:00", "2013-05-01 00:00:00"));
		assertEquals("月卡", text(detail, R.id.goods_name));
		assertEquals("订阅型", text(detail, R.id.goods_fee_type));
		assertEquals("是", text(detail, R.id.goods_limit));
		assertEquals("5", text(detail, R.id.goods_remian_count));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.goods_starttime_group).getVisibility());
		assertEquals("2013-04-01 00:00:00", text(detail, R.id.goods_starttime));
		assertEquals("2013-05-01 00:00:00", text(detail, R.id.goods_endtime));

		EditText count = detail.findViewById(R.id.use_count);
		// Empty, zero and non-numeric counts must not change the server's remaining count from 5.
		for (String nothing : new String[] {"", "0", "abc"}) {
			count.setText(nothing);
			detail.findViewById(R.id.submit).performClick();
			idle();
			assertEquals(5, card.remainCount);
		}
		count.setText("2");
		click(detail, R.id.submit, "使用成功");
		assertEquals(3, card.remainCount);
		assertEquals("3", text(detail, R.id.goods_remian_count));
		count.setText("9");
		click(detail, R.id.submit, "剩余数量不足");
		assertEquals(3, card.remainCount);

		GoodsPurchasedDetailActivity unlimited = goodsDetail("p2", 4, new NdProductAuthInfo(-1, false, null, null));
		assertEquals("无限", text(unlimited, R.id.goods_remian_count));
		assertEquals(View.GONE, unlimited.findViewById(R.id.goods_starttime_group).getVisibility());
		((EditText) unlimited.findViewById(R.id.use_count)).setText("1");
		click(unlimited, R.id.submit, "对不起，该商品仅允许在购买机器使用");
	}
}
