// Stand-in for the platform SDK's account manager: the members the project calls, over the stand-in platform.
package com.nd.commplatform.local;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;

public class AccountManager {
	private static AccountManager instance;

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public int requestIcon(String appId, String checkSum, int dimension, Context context, NdCallbackListener listener) {
		return new IconRequest().requestIcon(appId, checkSum, context, listener);
	}
}
