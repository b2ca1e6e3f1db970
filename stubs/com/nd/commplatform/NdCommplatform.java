// Stand-in for the platform SDK's facade: the calls the project makes, over the stand-in platform's data.
package com.nd.commplatform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdAppPromotionAward;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdCommodityInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdPayResultInfo;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdSetEnum;
import com.nd.commplatform.local.AccountManager;
import com.nd.commplatform.local.AccountService;
import com.nd.commplatform.local.DeviceInfo;
import com.nd.commplatform.local.MessageBundle;
import com.nd.commplatform.local.ActivityNavigator;
import com.nd.commplatform.local.PlatformInfoRequest;
import com.nd.commplatform.local.PlatformServer;
import com.nd.commplatform.local.StatsReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NdCommplatform {
	public static final int VIEW_PLATFORM = 9001;
	public static final int VIEW_RECHARGE = 9002;
	public static final int VIEW_RECORDS = 9003;
	public static final int VIEW_ACHIEVEMENT = 9004;
	public static final int VIEW_LEADERBOARD = 9005;
	public static final int VIEW_SHARE = 9006;
	public static final int VIEW_USER_CENTER = 9007;
	public static final int VIEW_INVITE = 9008;
	public static final int VIEW_UPDATE = 9009;
	public static final int VIEW_VIRTUAL_SHOP = 9010;
	public static final int APP_NOT_EXIST = -2001;
	public static final int PAY_FAILED = -18003;

	private static NdCommplatform instance;

	private NdAppInfo appInfo;
	private boolean restartWhenSwitchAccount = false;
	private int screenOrientation = 0;
	private int debugMode = -1;

	public static synchronized NdCommplatform getInstance() {
		if (instance == null) {
			instance = new NdCommplatform();
		}
		return instance;
	}

	public int initial(int flag, NdAppInfo info) {
		appInfo = info;
		PlatformServer.getInstance();
		new PlatformInfoRequest().request(info.getCtx(), null);
		return 0;
	}

	public void ndSetDebugMode(int mode) {
		debugMode = mode;
	}

	public void ndSetScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public boolean isRestartWhenSwitchAccount() {
		return restartWhenSwitchAccount;
	}

	public void setRestartWhenSwitchAccount(boolean restart) {
		restartWhenSwitchAccount = restart;
	}

	public String getAppName() {
		if (appInfo == null) {
			return null;
		}
		PlatformServer.App app = PlatformServer.getInstance().apps.get(appInfo.getAppId());
		if (app != null) {
			return app.name;
		}
		Context context = appInfo.getCtx();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		NdMiscCallbackListener.setOnLoginProcessListener(listener);
		ActivityNavigator.openLogin(context, false);
	}

	public void ndLoginEx(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		NdMiscCallbackListener.setOnLoginProcessListener(listener);
		Intent intent = new Intent(context, SNSLoginActivity.class);
		intent.putExtra(SNSLoginActivity.EXTRA_GUEST, true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public NdLoginStatus ndGetLoginStatus() {
		AccountManager accounts = AccountManager.getInstance();
		if (!accounts.isLoggedIn()) {
			return NdLoginStatus.NotLogin;
		}
		return accounts.isGuest() ? NdLoginStatus.GuestLogin : NdLoginStatus.AccountLogin;
	}

	public void ndEnterSetting(NdSetEnum setting, Context context) {
		switch (setting) {
		case PASS_MANAGE: {
			MessageBundle bundle = new MessageBundle(10004);
			bundle.putExtra("account", AccountManager.getInstance().getLoginName());
			ActivityNavigator.openControlCenter(context, 0, SNSControlCenterActivity.VIEW_PASSWORD_CHANGE, bundle);
			break;
		}
		case SET_PERSON_INFO: {
			MessageBundle bundle = new MessageBundle(112);
			bundle.putExtra("uin", AccountManager.getInstance().getUin());
			ActivityNavigator.openControlCenter(context, 0, SNSControlCenterActivity.VIEW_UIN_EDIT, bundle);
			break;
		}
		default:
			AccountService.openFeature(context, VIEW_RECORDS, "消费记录");
			break;
		}
	}

	public int ndEnterBindPhoneNumber(int flag, NdCallbackListener<Integer> listener, Context context) {
		if (AccountManager.getInstance().getBindPhone() != null) {
			return -1;
		}
		ActivityNavigator.openControlCenter(context, 0, SNSControlCenterActivity.VIEW_PHONE_BIND, null);
		return 0;
	}

	public int ndEnterAccountManage(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		if (ndGetLoginStatus() != NdLoginStatus.AccountLogin) {
			return -11;
		}
		AccountService.getInstance().startLogin(context, false, "", listener);
		return 0;
	}

	public void ndEnterPlatform(int flag, Context context) {
		AccountService.openFeature(context, VIEW_PLATFORM, "平台首页", "flag", flag);
	}

	public int ndEnterRecharge(int flag, String content, Context context) {
		AccountService.openFeature(context, VIEW_RECHARGE, "充值", "flag", flag, "content", content);
		return 0;
	}

	public int ndOpenAchievement(Context context, int flag) {
		AccountService.openFeature(context, VIEW_ACHIEVEMENT, "成就", "flag", flag);
		return 0;
	}

	public int ndOpenLeaderBoard(Context context, String leaderBoardId, int flag) {
		AccountService.openFeature(context, VIEW_LEADERBOARD, "排行榜", "leaderBoardId", leaderBoardId, "flag", flag);
		return 0;
	}

	public int ndShareToThirdPlatform(Context context, String content, Bitmap photo) {
		AccountService.openFeature(context, VIEW_SHARE, "分享", "content", content, "photo", photo == null ? "无" : photo.getWidth() + "x" + photo.getHeight());
		return 0;
	}

	public int ndEnterAppUserCenter(Context context, int flag) {
		AccountService.openFeature(context, VIEW_USER_CENTER, "用户中心", "flag", flag);
		return 0;
	}

	public void ndEnterAppCenter(int flag, Context context) {
		ActivityNavigator.openControlCenter(context, 0, SNSControlCenterActivity.VIEW_APP_CENTER, null);
	}

	public void ndEnterAppCenter(int flag, Context context, int appId) {
		AccountService.getInstance().showAppDetail(flag, context, appId);
	}

	/** Compares the app's version with the newest one the platform holds for the initialised app. */
	public void ndAppVersionUpdate(Context context, NdCallbackListener<Integer> listener) {
		PlatformServer.App app = appInfo == null ? null : PlatformServer.getInstance().apps.get(appInfo.getAppId());
		long installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
		} catch (PackageManager.NameNotFoundException e) {
			installed = 0;
		}
		if (app == null || app.versionCode <= installed) {
			AccountManager.answer(listener, 0, 0, null);
			return;
		}
		AccountService.openFeature(context, VIEW_UPDATE, "版本更新", "version", app.version);
		AccountManager.answer(listener, 0, 6, null);
	}

	/** Billing answers unpaid: the order is recorded as not paid and the result, a failure, goes through StatsReporter. */
	public void ndBuyCommodity(String productId, String description, int count, Context context, final NdCallbackListener<NdVirtualPayResult> listener) {
		String serial = UUID.randomUUID().toString().replace("-", "");
		PlatformServer.getInstance().orders.put(serial, new PlatformServer.Order(serial, productId, description, count));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				StatsReporter.putEntry(StatsReporter.KIND_BUY, PAY_FAILED);
				StatsReporter.setCallback(listener);
				StatsReporter.setResult(new NdVirtualPayResult(PAY_FAILED, "购买失败，订单未支付"));
				StatsReporter.fireCallback();
			}
		});
	}

	public int ndUniPay(NdBuyInfo buyInfo, Context context, NdMiscCallbackListener.OnPayProcessListener listener) {
		return pay(buyInfo, listener);
	}

	public int ndUniPayAsyn(NdBuyInfo buyInfo, Context context, NdMiscCallbackListener.OnPayProcessListener listener) {
		return pay(buyInfo, listener);
	}

	/** Records the order unpaid and reports the payment as failed; a serial already used is refused. */
	private int pay(NdBuyInfo buyInfo, final NdMiscCallbackListener.OnPayProcessListener listener) {
		PlatformServer platform = PlatformServer.getInstance();
		if (platform.orders.containsKey(buyInfo.getSerial())) {
			return -1;
		}
		platform.orders.put(buyInfo.getSerial(), new PlatformServer.Order(buyInfo.getSerial(), buyInfo.getProductId(), buyInfo.getProductName(), buyInfo.getCount()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.finishPayProcess(PAY_FAILED);
			}
		});
		return 0;
	}

	public void ndSearchPayResultInfo(String serial, Context context, NdCallbackListener<NdPayResultInfo> listener) {
		PlatformServer.Order order = PlatformServer.getInstance().orders.get(serial);
		if (order == null) {
			AccountManager.answer(listener, -19032, null, null);
		} else {
			AccountManager.answer(listener, 0, new NdPayResultInfo(order.paid, order.goodsName), null);
		}
	}

	public void ndGetAppPromotionList(Context context, int flag, NdCallbackListener<List<NdAppPromotion>> listener) {
		AccountService.getInstance().loadAppPromotions(context, flag, listener);
	}

	public void ndGetAppIcon(int appId, String checkSum, int dimension, Context context, NdCallbackListener<NdIcon> listener) {
		AccountManager.getInstance().requestIcon(String.valueOf(appId), checkSum, dimension, context, listener);
	}

	/** The current user's promotion awards for this app; -2001 when the platform lacks the app. */
	public void ndQueryAppPromotionAwardList(Context context, NdCallbackListener<List<NdAppPromotionAward>> listener) {
		PlatformServer platform = PlatformServer.getInstance();
		if (!AccountManager.getInstance().isLoggedIn()) {
			AccountManager.answer(listener, PlatformServer.CODE_NOT_LOGGED_IN, null, null);
		} else if (appInfo == null || !platform.apps.containsKey(appInfo.getAppId())) {
			AccountManager.answer(listener, APP_NOT_EXIST, null, null);
		} else {
			List<NdAppPromotionAward> awards = new ArrayList<NdAppPromotionAward>();
			synchronized (platform.awards) {
				for (String message : platform.awards) {
					awards.add(new NdAppPromotionAward(message));
				}
			}
			AccountManager.answer(listener, 0, awards, null);
		}
	}

	public void ndStartAppPromotion(Context context, int appId, NdCallbackListener<Boolean> listener) {
		PlatformServer platform = PlatformServer.getInstance();
		if (!AccountManager.getInstance().isLoggedIn()) {
			AccountManager.answer(listener, PlatformServer.CODE_NOT_LOGGED_IN, null, null);
		} else if (!platform.apps.containsKey(appId)) {
			AccountManager.answer(listener, APP_NOT_EXIST, null, null);
		} else {
			platform.promoted.add(appId);
			AccountManager.answer(listener, 0, true, null);
		}
	}

	/** Each app the user promoted gives its award, which then appears in the award list. */
	public void ndReachAppPromotionAwardCondition(Context context, NdCallbackListener<Boolean> listener) {
		PlatformServer platform = PlatformServer.getInstance();
		synchronized (platform.promoted) {
			if (platform.promoted.isEmpty()) {
				AccountManager.answer(listener, -27002, null, null);
				return;
			}
			for (int appId : platform.promoted) {
				PlatformServer.App app = platform.apps.get(appId);
				platform.awards.add("推广" + app.name + "获得" + app.awardName + " x" + app.awardCount);
			}
			platform.promoted.clear();
		}
		AccountManager.answer(listener, 0, true, null);
	}

	public void ndGetCategoryList(Context context, NdCallbackListener<List<NdCateInfo>> listener) {
		List<NdCateInfo> list = new ArrayList<NdCateInfo>();
		synchronized (PlatformServer.getInstance().categories) {
			for (Map.Entry<String, String> category : PlatformServer.getInstance().categories.entrySet()) {
				list.add(new NdCateInfo(category.getKey(), category.getValue()));
			}
		}
		AccountManager.answer(listener, 0, list, null);
	}

	/** The goods of a category (all for null) whose fee type is in the mask. */
	public void ndGetCommodityList(String cateId, int feeType, Context context, NdCallbackListener<List<NdCommodityInfo>> listener) {
		List<NdCommodityInfo> list = new ArrayList<NdCommodityInfo>();
		synchronized (PlatformServer.getInstance().goods) {
			for (PlatformServer.Goods goods : PlatformServer.getInstance().goods) {
				if ((cateId == null || cateId.equals(goods.cateId)) && (goods.feeType & feeType) != 0) {
					list.add(new NdCommodityInfo(goods.productId, goods.name, goods.feeType));
				}
			}
		}
		AccountManager.answer(listener, 0, list, null);
	}

	public void ndEnterVirtualShop(String cateId, int feeType, int flag, Context context) {
		AccountService.openFeature(context, VIEW_VIRTUAL_SHOP, "虚拟商店", "cateId", cateId, "feeType", feeType);
	}

	/** One page of the goods the user owns, with their total. */
	public void ndGetUserProductList(NdPagination pagination, Context context, NdCallbackListener<NdPageList<NdPurchasedProductInfo>> listener) {
		List<PlatformServer.Holding> all;
		synchronized (PlatformServer.getInstance().holdings) {
			all = new ArrayList<PlatformServer.Holding>(PlatformServer.getInstance().holdings.values());
		}
		int from = Math.min(all.size(), (pagination.getPageIndex() - 1) * pagination.getPageSize());
		int to = Math.min(all.size(), from + pagination.getPageSize());
		List<NdPurchasedProductInfo> page = new ArrayList<NdPurchasedProductInfo>();
		for (PlatformServer.Holding holding : all.subList(from, to)) {
			page.add(new NdPurchasedProductInfo(holding.goods.productId, holding.goods.name, holding.goods.feeType, authInfo(holding)));
		}
		AccountManager.answer(listener, 0, new NdPageList<NdPurchasedProductInfo>(page, all.size()), null);
	}

	public void ndGetProductIcon(String productId, String checkSum, int dimension, Context context, NdCallbackListener<NdIcon> listener) {
		PlatformServer.Holding holding = PlatformServer.getInstance().holdings.get(productId);
		if (holding == null || holding.icon == null) {
			AccountManager.answer(listener, PlatformServer.CODE_UNKNOWN_APP, null, null);
			return;
		}
		NdIcon icon = new NdIcon();
		icon.setId(productId);
		icon.setImg(DeviceInfo.decodeBitmap(holding.icon));
		AccountManager.answer(listener, 0, icon, null);
	}

	/** Takes the count off the remaining count; more than remains fails with the platform's description. */
	public void ndUseHolding(String productId, int count, String extra, Context context, NdCallbackListener<NdProductUseResult> listener) {
		PlatformServer.Holding holding = PlatformServer.getInstance().holdings.get(productId);
		if (holding == null) {
			AccountManager.answer(listener, 0, new NdProductUseResult(false, "未购买该商品", 0, null), null);
		} else if (holding.remainCount != -1 && count > holding.remainCount) {
			AccountManager.answer(listener, 0, new NdProductUseResult(false, "剩余数量不足", holding.goods.feeType, authInfo(holding)), null);
		} else {
			if (holding.remainCount != -1) {
				holding.remainCount -= count;
			}
			AccountManager.answer(listener, 0, new NdProductUseResult(true, null, holding.goods.feeType, authInfo(holding)), null);
		}
	}

	private static NdProductAuthInfo authInfo(PlatformServer.Holding holding) {
		return new NdProductAuthInfo(holding.remainCount, holding.usableOnThisDevice, holding.startTime, holding.endTime);
	}

	public int ndInviteFriend(String message, Context context) {
		AccountService.openFeature(context, VIEW_INVITE, "邀请好友", "message", message);
		return 0;
	}
}
