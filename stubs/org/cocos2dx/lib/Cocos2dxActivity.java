// Stand-in for the cocos2d-x engine's activity: a plain blank view and the game state the Java side shares.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
	public static boolean isLogin = false;
	public static int tempCostType = 0;
	public static int CostType = 0;
	private static Context sContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = getApplicationContext();
		setContentView(new View(this));
	}

	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
