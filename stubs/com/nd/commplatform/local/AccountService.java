// Stand-in for the platform SDK's account service: sign-in goes through the stand-in sign-in screen.
package com.nd.commplatform.local;

import android.content.Context;

import com.nd.commplatform.NdMiscCallbackListener;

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
}
