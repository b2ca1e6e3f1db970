// Stand-in for the platform's sign-in screen: signs in at once, reports through NdMiscCallbackListener and finishes.
package com.nd.commplatform.activity;

import android.app.Activity;
import android.os.Bundle;

import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.local.AccountManager;
import com.nd.commplatform.local.ActivityNavigator;

public class SNSLoginActivity extends Activity {
	public static final String EXTRA_GUEST = "intent_guest";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountManager accounts = AccountManager.getInstance();
		int code = getIntent().getBooleanExtra(EXTRA_GUEST, false) ? accounts.loginAsGuest()
				: accounts.login(getIntent().getStringExtra(ActivityNavigator.EXTRA_ACCOUNT));
		finish();
		NdMiscCallbackListener.finishLoginProcess(code);
	}
}
