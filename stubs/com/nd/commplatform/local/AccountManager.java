// Stand-in for the platform SDK's account manager: the members the project calls, over the stand-in platform's data.
package com.nd.commplatform.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdNewAppCount;

import java.util.Random;
import java.util.UUID;

public class AccountManager {
	private static AccountManager instance;

	private PlatformServer.Account current;
	private boolean guest;

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	private static PlatformServer platform() {
		return PlatformServer.getInstance();
	}

	/** Signs in with the account, or the platform's one account when none is given. */
	public int login(String account) {
		String name = account == null || account.isEmpty() ? PlatformServer.DEFAULT_ACCOUNT : account;
		PlatformServer.Account found = platform().accounts.get(name);
		if (found == null) {
			return PlatformServer.CODE_ACCOUNT_NOT_EXIST;
		}
		current = found;
		guest = false;
		startSession();
		return 0;
	}

	public int loginAsGuest() {
		current = new PlatformServer.Account("guest", "guest-" + UUID.randomUUID(), null);
		guest = true;
		startSession();
		return 0;
	}

	private void startSession() {
		String session = UUID.randomUUID().toString();
		platform().sessions.add(session);
		SessionState.sessionId = session;
		SessionState.sessionValid = true;
	}

	public void logout() {
		current = null;
		guest = false;
		SessionState.sessionId = null;
		SessionState.sessionValid = false;
	}

	public boolean isLoggedIn() {
		return current != null && SessionState.sessionValid;
	}

	public boolean isGuest() {
		return guest;
	}

	public String getSessionId() {
		return SessionState.sessionValid ? SessionState.sessionId : null;
	}

	public String getLoginName() {
		return current == null ? null : current.name;
	}

	public String getUin() {
		return current == null ? null : current.uin;
	}

	public String getBindPhone() {
		return current == null ? null : current.phone;
	}

	public AccountInfo getAccountInfo(String uin) {
		return new AccountInfo(platform().remarks.get(uin));
	}

	public void modifyAccountInfo(String uin, String value, Context context, NdCallbackListener listener) {
		platform().remarks.put(uin, value);
		answer(listener, 0, null, null);
	}

	public void changePassword(String account, String password, Context context, NdCallbackListener<String> listener) {
		PlatformServer.Account target = account == null ? current : platform().accounts.get(account);
		if (target == null) {
			answer(listener, PlatformServer.CODE_ACCOUNT_NOT_EXIST, null, "账号不存在");
			return;
		}
		target.password = password;
		answer(listener, 0, null, null);
	}

	public void sendBindCode(String phone, Context context, NdCallbackListener<Object> listener) {
		if (!isLoggedIn()) {
			answer(listener, PlatformServer.CODE_NOT_LOGGED_IN, null, "请先登录");
			return;
		}
		platform().smsCodes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
		answer(listener, 0, null, null);
	}

	public void verifyPhoneBind(String code, String phone, Context context, NdCallbackListener<Object> listener) {
		if (!isLoggedIn() || !code.equals(platform().smsCodes.get(phone))) {
			answer(listener, PlatformServer.CODE_WRONG_SMS_CODE, null, "验证码错误");
			return;
		}
		platform().smsCodes.remove(phone);
		current.phone = phone;
		answer(listener, 0, null, null);
	}

	/** The number of apps put on the platform after the given time, and the newest of their times. */
	public void queryNewAppCount(Context context, String since, NdCallbackListener<NdNewAppCount> listener) {
		int count = 0;
		String newest = since;
		synchronized (platform().apps) {
			for (PlatformServer.App app : platform().apps.values()) {
				if (app.updateTime.compareTo(since) > 0) {
					count++;
					if (app.updateTime.compareTo(newest) > 0) {
						newest = app.updateTime;
					}
				}
			}
		}
		answer(listener, 0, new NdNewAppCount(count, newest), null);
	}

	/** The system message count and the app count. */
	public void queryMessageCounts(Context context, NdCallbackListener<int[]> listener) {
		if (getSessionId() == null) {
			answer(listener, PlatformServer.CODE_NOT_LOGGED_IN, null, null);
			return;
		}
		answer(listener, 0, new int[] {platform().messages.size(), platform().apps.size()}, null);
	}

	/** The package of a promoted app: its download address on the platform, package, version and size. */
	public void requestApkInfo(Context context, int appId, NdCallbackListener<ApkInfo> listener) {
		PlatformServer.App app = platform().apps.get(appId);
		if (app == null || app.apk == null) {
			answer(listener, PlatformServer.CODE_UNKNOWN_APP, null, null);
			return;
		}
		answer(listener, 0, new ApkInfo(platform().apkUrl(appId), app.packageName, app.version, app.apk.length), null);
	}

	public int requestIcon(String appId, String checkSum, int dimension, Context context, NdCallbackListener listener) {
		return new IconRequest().requestIcon(appId, checkSum, context, listener);
	}

	public static <T> void answer(final NdCallbackListener<T> listener, final int code, final T data, String description) {
		listener.setErrorDescription(description);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!listener.isDestroy()) {
					listener.callback(code, data);
				}
			}
		});
	}
}
