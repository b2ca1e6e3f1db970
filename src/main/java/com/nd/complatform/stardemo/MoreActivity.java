/*
 * Builds a menu screen whose rows each open one feature of the NdCommplatform SDK or another demo
 * activity. onCreate inflates the layout, keeps a reference to every row and registers the
 * activity as the single click listener for all of them. onClick then maps the clicked view to one
 * private handler by reference identity. The three payment rows go through an explanatory
 * AlertDialog first and only act when its positive button is pressed. The inflated root view is
 * kept so share() can send a snapshot of it, and switchAccount() pairs the base class's
 * showLoading with a hideLoading in the login callback.
 */
package com.nd.complatform.stardemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdSetEnum;

import org.cocos2dx.lib.R;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private Button mBackBtn;
	private TextView mTitleView;
	private View m91BeanRechargeView;
	private View mSyncPayView;
	private View mAsyncPayView;
	private View mViewRecordView;
	private View mArchieveView;
	private View mLeaderboardView;
	private View mShareView;
	private View mAccountManageView;
	private View mInfoManageView;
	private View mWhoPlayView;
	private View mInviteView;
	private View mBindPhoneView;
	private View mSwitchAccountView;
	private View mAboutView;
	
	/**
	 * Set to this activity in onCreate; the SDK calls that take a Context use it, so it is null
	 * until onCreate has run.
	 */
	private Context ctx;
	/**
	 * Root of the inflated layout, kept so share() can read its drawing cache.
	 */
	private View view;
	
	/**
	 * Starts this screen with an explicit intent that carries no extras.
	 */
	public static void show(Context activity){
		Intent intent = new Intent(activity, MoreActivity.class);
		activity.startActivity(intent);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        // The layout is inflated by hand so the root view is held in a field, and drawing cache is
        // turned on at once so share() later gets a bitmap of what is on screen.
        view = LayoutInflater.from(this).inflate(R.layout.more, null);
        view.setDrawingCacheEnabled(true);
        setContentView(view);

        // Each row is looked up and wired to this activity; onClick tells them apart by comparing
        // against these fields, so a row wired here but not stored in its field would be ignored.
        mBackBtn = (Button) findViewById(R.id.title_bar_button_left);
        mBackBtn.setText("返回");
        mBackBtn.setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mTitleView.setText("更多功能");
        m91BeanRechargeView = findViewById(R.id.ll_91bean_recharge);
        m91BeanRechargeView.setOnClickListener(this);
        mSyncPayView = findViewById(R.id.ll_sync_pay);
        mSyncPayView.setOnClickListener(this);
        mAsyncPayView = findViewById(R.id.ll_async_pay);
        mAsyncPayView.setOnClickListener(this);
        mViewRecordView = findViewById(R.id.ll_view_record);
        mViewRecordView.setOnClickListener(this);
        mArchieveView = findViewById(R.id.ll_archieve);
        mArchieveView.setOnClickListener(this);
        mLeaderboardView = findViewById(R.id.ll_leaderboard);
        mLeaderboardView.setOnClickListener(this);
        mShareView = findViewById(R.id.ll_share);
        mShareView.setOnClickListener(this);
        mAccountManageView = findViewById(R.id.ll_account_manage);
        mAccountManageView.setOnClickListener(this);
        mInfoManageView = findViewById(R.id.ll_info_manage);
        mInfoManageView.setOnClickListener(this);
        mWhoPlayView = findViewById(R.id.ll_who_play);
        mWhoPlayView.setOnClickListener(this);
        mInviteView = findViewById(R.id.ll_invite_friend);
        mInviteView.setOnClickListener(this);
        mBindPhoneView = findViewById(R.id.ll_bind_phone);
        mBindPhoneView.setOnClickListener(this);
        mSwitchAccountView = findViewById(R.id.ll_switch_account);
        mSwitchAccountView.setOnClickListener(this);
        mAboutView = findViewById(R.id.ll_about);
        mAboutView.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Comparison is by identity against the fields set in onCreate; a view matching none of
		// them falls through and nothing happens.
		if (v == mBackBtn) {
			back();
		} else if (v == m91BeanRechargeView) {
			// The three payment rows only open an explanation dialog here; the real action runs
			// from that dialog's positive button.
			showBean91RechargeAlert();						
		} else if (v == mSyncPayView) {
			showSyncPayAlert();												
		} else if (v == mAsyncPayView) {
			showAsyncPayAlert();												
		} else if (v == mViewRecordView) {
			viewRecord();
		} else if (v == mArchieveView) {
			showArchieve();
		} else if (v == mLeaderboardView) {
			showLeaderboard();
		} else if (v == mShareView) {
			share();
		} else if (v == mAccountManageView) {
			showAccountManage();
		} else if (v == mInfoManageView) {
			showInfoManage();
		} else if (v == mWhoPlayView) {
			showWhoPlay();
		} else if (v == mInviteView) {
			showInvite();
		} else if (v == mBindPhoneView) {
			showBindPhone();
		} else if (v == mSwitchAccountView) {
			switchAccount();
		} else if (v == mAboutView) {
			showAbout();
		}
	}
	
	private void back() {
		finish();
	}
	
	private void bean91Recharge(){
		NdCommplatform.getInstance().ndEnterRecharge(0, null, this);
	}
	
	private void syncPay(){
		SynPayActivity.show(this);
	}
	
	private void asyncPay(){
		AsynPayActivity.show(this);
	}
	
	private void viewRecord() {
		NdCommplatform.getInstance().ndEnterSetting(NdSetEnum.RECORDS, ctx);
	}
	
	private void showArchieve() {		
		NdCommplatform.getInstance().ndOpenAchievement(ctx, 0);			
	}
	
	private void showLeaderboard() {
		NdCommplatform.getInstance().ndOpenLeaderBoard(this, "0", 0);
	}
	
	private void share() {
		// Takes the cached bitmap of the whole inflated layout, which exists only because onCreate
		// enabled drawing cache on this view.
		Bitmap photo = view.getDrawingCache();
		NdCommplatform.getInstance().ndShareToThirdPlatform(this, "91移动开发平台，你做主", photo);
	}
	
	private void showAccountManage() {
		NdCommplatform.getInstance().ndEnterSetting(NdSetEnum.PASS_MANAGE, ctx);
	}	
	
	private void showInfoManage() {
		NdCommplatform.getInstance().ndEnterSetting(NdSetEnum.SET_PERSON_INFO, ctx);
	}

	private void showWhoPlay() {
		NdCommplatform.getInstance().ndEnterAppUserCenter(this, 0);
	}

	private void showInvite() {
		// Fallback invite text with a fixed game name; when the SDK reports an app name it is
		// spliced into the same sentence instead, so an app name of Foo gives 我在玩Foo, 相当好玩,赶快来玩吧.
		String msg = "我在玩星际迷航, 相当好玩,赶快来玩吧";
		String appName = NdCommplatform.getInstance().getAppName();
		if (appName != null) {
			msg = "我在玩" + appName + ", 相当好玩,赶快来玩吧";
		}
		NdCommplatform.getInstance().ndInviteFriend(msg, this);
	}

	private void showBindPhone() {
		// -1: the phone number is already bound
		if(NdCommplatform.getInstance().ndEnterBindPhoneNumber(1, null, ctx) == -1) {
			Toast.makeText(ctx, "已经绑定手机号码", Toast.LENGTH_SHORT).show();
		} 
	}
	
	private void switchAccount() {
		// The return value decides the immediate UI: -11 shows a guest toast and no spinner, while
		// anything else shows the loading indicator, which the listener hides when the SDK reports
		// the login result.
		if(NdCommplatform.getInstance().ndEnterAccountManage(this,new NdMiscCallbackListener.OnLoginProcessListener() {
				@Override
				public void finishLoginProcess(int code) {
					// Hides the indicator shown in the else branch below, whatever the result code
					// is.
					hideLoading();
					String resultString;
					if(code == 0){//登录成功
						resultString = "登录成功";
					}else if(code == -12){//取消登录
						resultString = "取消登录";
					}else{//登录失败
						// Any code other than 0 and -12 counts as failure and is appended to the
						// message, so code -5 yields 登录失败，错误代码：-5.
						resultString = "登录失败，错误代码：" + code;
					}
					Toast.makeText(MoreActivity.this,  resultString, Toast.LENGTH_SHORT).show();
				}}
			) == -11) {
			// -11: not logged in (guest)
			Toast.makeText(this, "游客，请先登录", Toast.LENGTH_SHORT).show();
		} else {
			// Shown only after the SDK call returns something other than -11; finishLoginProcess
			// is what hides it again.
			showLoading();
		}
	}

	private void showAbout() {
		AboutActivity.show(this);
	}

	/**
	 * Explains the bean currency in a dialog; only the 确定 button triggers bean91Recharge, and
	 * dismissing the dialog any other way does nothing.
	 */
	private void showBean91RechargeAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("91豆是博远无线公司针对移动支付而发行的一种通用代币，类似Q币，Facebook币一样。具有在91平台中流通的特性。玩家只要通过91账号及其关联账号，就可以使用91豆在91平台旗下的各个移动产品或者合作伙伴的产品中使用移动支付功能。\n1元=1个91豆，可以支持0.01个91豆。开发者将以所在应用中玩家消费的91豆数额作为应用收入的结算。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bean91Recharge();
			}
		});
		builder.show();
	}

	/**
	 * Same pattern as the recharge alert: the explanation text is shown first and syncPay runs
	 * only from the positive button.
	 */
	private void showSyncPayAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("用同步支付，玩家仅能使用余额进行支付。当余额不足时，无法进行支付，需要进行充值，玩家充值成功后，需要重新发起支付操作。在支付结束后，平台会立即向客户端应用程序发送支付结果的通知。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				syncPay();
			}
		});
		builder.show();
	}

	/**
	 * Explanation dialog for the asynchronous mode; asyncPay runs only when the positive button is
	 * pressed.
	 */
	private void showAsyncPayAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("异步支付须满足以下全部条件\n1、物品发货是在服务端进行。例如：网络游戏。玩家购买的道具，直接在服务端将道具划入到玩家帐号下的相关数据库中。客户端通过刷新获取服务端的已购买道具情况。\n2、玩家每次使用时，都向服务端获取已购买道具情况。\n3、对道具发货实时性要求不高。例如：玩家账户上的金币。购买后，玩家看到的金币还没到账，过会儿刷新后，金币就到账了。\n\n异步支付简化了玩家的购买操作，发生余额不足时，玩家不需要充值完成后重新购买。异步购买会在玩家充值完成后，自动购买。\n使用异步支付，支付结果将以消息的方式通知到您的业务服务器或者服务端虚拟商店中。应用接入方需要在开发者后台配置支付回传通知地址。您的业务服务器或者服务端虚拟商店需要处理玩家的支付结果通知。具体参见SDK开发包中的【91移动开发平台服务端与应用服务端接口规范1.00.pdf】。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				asyncPay();
			}
		});
		builder.show();
	}
}
