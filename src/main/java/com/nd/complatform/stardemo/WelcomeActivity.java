/*
 * Entry screen that sets up NdCommplatform, optionally checks for an app update, logs the user in
 * and then starts a fixed in-game coin purchase. onCreate reads the checkUpdate extra and calls
 * init, which posts initSDK to run on the main loop. initSDK registers the app with the SDK, hides
 * the button row, and then either runs updateVersion (which closes the screen for most outcomes)
 * or goes straight to accountLogin. Login state and the chosen purchase are shared through static
 * fields of Cocos2dxActivity: isLogin lets accountLogin skip the SDK login, tempCostType selects
 * the product in buyGoods, and CostType records it after a successful purchase. Guest login and
 * the app center are reached from the buttons through onClick.
 */
package com.nd.complatform.stardemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.complatform.example.util.AppPreferences;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.R;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Holds the activity itself. The anonymous SDK listeners use it for toasts and as the Context
     * for SDK calls.
     */
    private Context    ctx;
    public static boolean isSuccess=false;
    private boolean    mCheckUpdate;

    public View        mAccountLoginView;
    public View        mGuestLoginView;
    public View        mMoreGameView;
    /**
     * Created fresh on every buyGoods call and passed to ndBuyCommodity, which reports the virtual
     * purchase result to it.
     */
    private NdCallbackListener<NdVirtualPayResult> mBuyCallback;

	/**
	 * Launcher. checkUpdate travels as an Intent extra and decides, in initSDK, whether an update
	 * check or an immediate login follows.
	 */
	public static final void show(Activity activity, boolean checkUpdate)
	{
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtra("checkUpdate", checkUpdate);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);
		mAccountLoginView = findViewById(R.id.nd_login);
		mAccountLoginView.setOnClickListener(this);
		mGuestLoginView = findViewById(R.id.nd_guest_regist);
		mGuestLoginView.setOnClickListener(this);
		mMoreGameView = findViewById(R.id.nd_control_center);
		mMoreGameView.setOnClickListener(this);

		Intent intent = getIntent();
		mCheckUpdate = true;
		// Defaults to true when there is no intent or the extra is absent, so a plain launch
		// checks for updates.
		mCheckUpdate = (intent == null) ? mCheckUpdate : intent.getBooleanExtra("checkUpdate", true);

		ctx = this;
		init();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mSDKSetupThread.quit();
	}

	@Override
	public void onClick(View v)
	{
		if (v == this.mAccountLoginView)
		{
			accountLogin();
		}
		else if (v == this.mGuestLoginView)
		{
			showGuestLoginAlert();
		}
		else if (v == this.mMoreGameView)
		{
			moreGame();
		}
	}

	private HandlerThread mSDKSetupThread;
	private Handler       mUiHandler = new Handler();

	/**
	 * 启动后台线程，并在主线程上投递SDK初始化。
	 */
	public void init()
	{
		mSDKSetupThread = new HandlerThread("init[sdk]", Process.THREAD_PRIORITY_BACKGROUND);
		mSDKSetupThread.start();
		
		// A Handler made without a Looper binds to the calling thread's loop. onCreate runs on the
		// main thread, so initSDK runs there too, but only after onCreate has returned.
		Handler  handler = new Handler();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				initSDK();
			}
		});
	}

	public void initSDK()
	{
		showLoading();

		// Debug mode is switched on only when the stored preference asks for it, and this happens
		// before initial is called in initApp.
		if (AppPreferences.isDebugMode(this))
		{
			final NdCommplatform instance = NdCommplatform.getInstance();
			instance.ndSetDebugMode(0);
		}

		initApp();

		// The button row stays hidden until the update callback or the direct login path makes it
		// visible again.
		this.findViewById (R.id.btn_layout).setVisibility (View.INVISIBLE);
		
		
		// When an update check runs, hideLoading and showing the button row are left to the
		// callback in updateVersion.
		if (mCheckUpdate)
		{
			updateVersion();
		}
		else
		{
			hideLoading();
			accountLogin();
			this.findViewById (R.id.btn_layout).setVisibility (View.VISIBLE);
		}
	}

	public void initApp()
	{
		NdAppInfo ndInfo = new NdAppInfo();
		ndInfo.setCtx(this);
		ndInfo.setAppId(0);
		ndInfo.setAppKey("YOUR_APP_KEY");
		final NdCommplatform instance = NdCommplatform.getInstance();
		instance.initial(0, ndInfo);

		// 设置屏幕方向
		final int currentOrientation = 1;
		NdCommplatform.getInstance().ndSetScreenOrientation(currentOrientation);
	}

	public void accountLogin()
	{
		showLoading();
		// If already logged in, the screen closes and the purchase starts at once, with no further
		// SDK login. The loading shown above is hidden by the purchase callback when a purchase is
		// made.
		if(Cocos2dxActivity.isLogin){
			finish();
			buyGoods();
		}else{
			NdCommplatform.getInstance().ndLogin(WelcomeActivity.this, new NdMiscCallbackListener.OnLoginProcessListener()
			{

				@Override
				public void finishLoginProcess(int code)
				{
					String msg = "";

					hideLoading();

					// Only code 0 sets the static login flag, so later calls skip ndLogin. Every
					// outcome closes this screen, but only success goes on to buyGoods.
					if (code == 0)
					{
						finish();
						msg = "登录成功";
						Cocos2dxActivity.isLogin=true;
						buyGoods();
					}
					else if (code == -12)
					{
						msg = "取消登录";
						finish();
					}
					else
					{
						msg = "登录失败，错误代码：" + code;
						finish();
					}
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Builds an order for one of three fixed coin packs, chosen by Cocos2dxActivity.tempCostType
	 * being 1, 2 or 3. Any other value opens the platform screen instead of buying anything.
	 */
	private void buyGoods()
	{
	    UUID u = UUID.randomUUID();
	    String s = u.toString();
	    s = s.replace("-", "");
	    NdBuyInfo  buyInfo = new NdBuyInfo();
	    if(Cocos2dxActivity.tempCostType ==1||Cocos2dxActivity.tempCostType ==2||Cocos2dxActivity.tempCostType ==3){
			if(Cocos2dxActivity.tempCostType ==1){
				buyInfo.setSerial(s);
				buyInfo.setProductId("109648-20130403-144631623-27");
				buyInfo.setProductName("100金币");
				buyInfo.setProductPrice(0.01);
				buyInfo.setCount(1);
				buyInfo.setPayDescription("内购金币");
			}
			if(Cocos2dxActivity.tempCostType ==2){
				buyInfo.setSerial(s);
			    buyInfo.setProductId("109648-20130318-141810015-60");
				buyInfo.setProductName("550金币");
				buyInfo.setProductPrice(5);
				buyInfo.setCount(1);
				buyInfo.setPayDescription("内购金币");
			}
			if(Cocos2dxActivity.tempCostType ==3){
				buyInfo.setSerial(s);
				buyInfo.setProductId("109648-20130318-142137392-56");
				buyInfo.setProductName("1200金币");
				buyInfo.setProductPrice(10);
				buyInfo.setCount(1);
				buyInfo.setPayDescription("内购金币");	
			} 
			// A new listener is created on every call, so each purchase gets its own callback.
			mBuyCallback =null;
			if(mBuyCallback ==null){
				mBuyCallback = new NdCallbackListener<NdVirtualPayResult>()
				{
						@Override
						public void callback(int ndcode, NdVirtualPayResult data)
						{
							hideLoading();
							// When ndcode is non-zero and data is present, the error text from
							// data is shown. The branches for specific codes below are reached
							// only when data is null.
							if (ndcode == 0)
					            {
								if(data.getErrorCode() ==0){
									Toast.makeText(ctx, "购买成功", Toast.LENGTH_SHORT).show();
									// The requested pack is recorded as bought only when both the
									// call code and the purchase error code are zero.
									Cocos2dxActivity.CostType = Cocos2dxActivity.tempCostType;
								}else{
					                Toast.makeText(ctx, data.getErrDesc(), Toast.LENGTH_LONG).show();
								}
					            }
					            else if (data != null)
					            {
					                Toast.makeText(ctx, data.getErrDesc(), Toast.LENGTH_LONG).show();
					            }
					            else if (ndcode == -18004)
					            {
					            	Toast.makeText(ctx, "取消购买",Toast.LENGTH_LONG).show();
					            }
					            else if (ndcode == -18003)
					            {
					            	Toast.makeText(ctx, "购买失败", Toast.LENGTH_SHORT).show();
					            }
					            else if (ndcode == -6004)
					            {
					            	Toast.makeText(ctx, "订单已提交，充值短信已发送", Toast.LENGTH_SHORT).show();
					            }
					            else if (ndcode == -4004)
					            {
					            	Toast.makeText(ctx, "订单已提交", Toast.LENGTH_SHORT).show();
					            }
					            else if (ndcode == -24001)
					            {
					            	Toast.makeText(ctx, "虚拟币余额查询失败", Toast.LENGTH_SHORT).show();
					            }
					            else if (ndcode == -24002)
					            {
					            	Toast.makeText(ctx, "获取虚拟商品订单号失败", Toast.LENGTH_SHORT).show();
					            }
					            else if (ndcode == -24003)
					            {
					            	Toast.makeText(ctx, "退出充值界面", Toast.LENGTH_SHORT).show();
					            }
					            else
					            {
					            	Toast.makeText(ctx, "购买失败", Toast.LENGTH_SHORT).show();
					            }
						}
				};
			}
	        NdCommplatform plat =NdCommplatform.getInstance();
	        // Only the product id is passed, with count 1 and a fixed description. The serial,
	        // name and price set on buyInfo do not reach this call.
	        plat.ndBuyCommodity(buyInfo.getProductId(), "购买描述", 1, ctx, mBuyCallback);
	    }else{
	    	NdCommplatform.getInstance().ndEnterPlatform(0, ctx);
	    }
	}

	/**
	 * Registers the app again through initApp, then runs ndLoginEx. On success this screen closes
	 * and HomeActivity opens. The toast text depends on the login status the SDK reports, and it
	 * stays empty if the status is neither account nor guest.
	 */
	private void guestLogin()
	{
		showLoading();

		initApp();
		final NdCommplatform instance = NdCommplatform.getInstance();
		instance.ndLoginEx(ctx, new NdMiscCallbackListener.OnLoginProcessListener()
		{
			@Override
			public void finishLoginProcess(int code)
			{
				String msg = "";
				hideLoading();
				if (code == 0)
				{
					finish(); // 关闭本界面
					HomeActivity.show(ctx);

					if (NdCommplatform.getInstance().ndGetLoginStatus() == NdLoginStatus.AccountLogin)
					{
						msg = "账号登录成功";
					}

					else if (NdCommplatform.getInstance().ndGetLoginStatus() == NdLoginStatus.GuestLogin)
					{
						msg = "游客登录成功";
					}
				}
				else if (code == -12)
				{
					msg = "取消账号登录";
				}
				else
				{
					msg = "登录失败，错误代码：" + code;
				}
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 打开应用中心界面。
	 * 
	 * @see com.nd.commplatform.NdCommplatform#ndEnterAppCenter(int, Activity)
	 */
	private void moreGame()
	{
		NdCommplatform.getInstance().ndEnterAppCenter(0, this);
	}

	/**
	 * Guest login starts only from the dialog's positive button; dismissing the dialog does
	 * nothing.
	 */
	private void showGuestLoginAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("如果您想让游戏新手玩家，免去注册或登录时输入账号和密码操作，而快速体验游戏，您可以使用游客登录。游客登录只是系统为游客玩家预分配了一个UIN，您可以通过以这个UIN为标识来保存玩家的游戏数据，等到玩家需要购买道具、升到一定级别或者退出游戏时，再提醒玩家进行转正注册，成为91用户。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				guestLogin();
			}
		});
		builder.show();
	}

	/**
	 * Asks the SDK for an update check. On code 0, count selects the outcome: 0, 1, 3 and 4 show a
	 * toast and close the screen, 6 closes it silently, 5 ends the whole process, and any other
	 * value leaves the screen open. A non-zero code shows a network or server error and closes the
	 * screen.
	 */
	private void updateVersion()
	{
		NdCallbackListener<Integer> listener = new NdCallbackListener<Integer>()
		{
			@Override
			public void callback(int code, Integer count)
			{
				hideLoading();
				if (code == 0)
				{
					switch (count)
					{
					case 0:
						Toast.makeText(ctx, "无新版本", Toast.LENGTH_LONG).show();
						finish();
						break;
					// 无SD卡
					case 1:
						Toast.makeText(ctx, "无sd卡", Toast.LENGTH_LONG).show();
						finish();
						break;

					case 3:
						Toast.makeText(ctx, "取消更新", Toast.LENGTH_LONG).show();
						finish();
						break;

					case 4:
						Toast.makeText(ctx, "取消更新", Toast.LENGTH_LONG).show();
						finish();
						break;

					case 5:
						System.exit(0);
						break;
					case 6:
						finish();
						break;
					default:
						break;
					}
				}
				else
				{
					Toast.makeText(ctx, "网络异常或者服务端出错", Toast.LENGTH_LONG).show();
					finish();
				}
				// Runs for every outcome except count 5, which exits before reaching it, so the
				// button row reappears even when the screen is closing.
				findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
			}
		};

		NdCommplatform.getInstance().ndAppVersionUpdate(ctx, listener);
	}
}
