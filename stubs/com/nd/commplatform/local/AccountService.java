// Stand-in for the platform SDK's account service: sign-in goes through the stand-in sign-in screen.
package com.nd.commplatform.local;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppPromotion;

import java.util.ArrayList;
import java.util.List;

public class AccountService {
	private static AccountService instance;

	public static synchronized AccountService getInstance() {
		if (instance == null) {
			instance = new AccountService();
		}
		return instance;
	}

	public void startLogin(Context context, boolean controlCenter, String account, NdMiscCallbackListener.OnLoginProcessListener listener) {
		NdMiscCallbackListener.setOnLoginProcessListener(listener);
		ActivityNavigator.openLoginWithAccount(context, controlCenter, account);
	}

	/** The platform's promoted apps; the platform answers only a signed-in caller. */
	public void loadAppPromotions(Context context, int flag, NdCallbackListener<List<NdAppPromotion>> listener) {
		if (AccountManager.getInstance().getSessionId() == null) {
			AccountManager.answer(listener, PlatformServer.CODE_NOT_LOGGED_IN, null, "请先登录");
			return;
		}
		List<NdAppPromotion> promotions = new ArrayList<NdAppPromotion>();
		synchronized (PlatformServer.getInstance().apps) {
			for (PlatformServer.App app : PlatformServer.getInstance().apps.values()) {
				NdAppPromotion promotion = new NdAppPromotion();
				promotion.setAppId(app.appId);
				promotion.setAppName(app.name);
				promotion.setAwardName(app.awardName);
				promotion.setAwardCount(app.awardCount);
				promotion.setDesc(app.desc);
				promotion.setExt(app.ext);
				promotions.add(promotion);
			}
		}
		AccountManager.answer(listener, 0, promotions, null);
	}

	public void showAppDetail(int flag, Context context, int appId) {
		PlatformServer.App app = PlatformServer.getInstance().apps.get(appId);
		openFeature(context, 9100, "应用详情", "appId", appId, "name", app == null ? null : app.name);
	}

	public void reportAppClick(Context context, int appId, NdCallbackListener<Object> listener) {
		PlatformServer.getInstance().clicks.merge(appId, 1, Integer::sum);
	}

	/** Opens the control centre on a plain page that names the feature and the arguments it got. */
	public static void openFeature(Context context, int view, String feature, Object... arguments) {
		MessageBundle bundle = new MessageBundle(view);
		bundle.putExtra("feature", feature);
		for (int i = 0; i + 1 < arguments.length; i += 2) {
			bundle.putExtra((String) arguments[i], arguments[i + 1]);
		}
		ActivityNavigator.openControlCenter(context, 0, view, bundle);
	}
}
