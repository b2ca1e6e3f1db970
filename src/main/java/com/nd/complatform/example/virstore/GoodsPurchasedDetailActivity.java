/*
 * Shows one purchased product passed in the launching Intent and lets the user use up some of it.
 * onCreate reads the product, then initUI fills in the name and fee type, starts an asynchronous
 * icon fetch and shows the authorization details through updateAuthInfo. Tapping submit checks
 * that the product is usable on this device and that the typed count is valid, then calls
 * ndUseHolding. Its callback passes the returned authorization back into updateAuthInfo, so the
 * remaining count and dates refresh in place. Both callback listeners are kept in fields so
 * onDestroy can destroy them, and onDestroy also hides the loading indicator.
 */
package com.nd.complatform.example.virstore;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdProductAuthInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.complatform.stardemo.BaseActivity;

import org.cocos2dx.lib.R;

/**
 * 已购商品详情
 */
public class GoodsPurchasedDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set from the Intent extra in onCreate before initUI runs, and read by every other method.
	 * updateAuthInfo replaces its auth info after each successful use.
	 */
	private NdPurchasedProductInfo mProduct;
	private ImageView mIcon;
	/**
	 * Rows for the subscription start and end time, shown only when the fee type is 2.
	 */
	private ViewGroup mStartTimeGroup;
	private ViewGroup mEndTimeGroup;
	private EditText mUseCount;
	private NdCallbackListener<NdIcon> mGetIconCallback;
	private NdCallbackListener<NdProductUseResult> mUseGoodsCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodspurchaseddetail);
		setTitle("商品详情");

		// Must come before initUI, which reads mProduct straight away.
		mProduct = getIntent().getParcelableExtra("NdPurchasedProductInfo");
		initUI();
	}

	@Override
	public void initUI() {
		super.initUI();
		mIcon = (ImageView) findViewById(R.id.goods_icon);
		loadIcon();
		((TextView) findViewById(R.id.goods_name)).setText(mProduct.getProductName());
		mStartTimeGroup = (ViewGroup) findViewById(R.id.goods_starttime_group);
		mEndTimeGroup = (ViewGroup) findViewById(R.id.goods_endtime_group);
		// Any fee type other than 1, 4 or 2 leaves the label empty.
		String feeInfo = "";
		int feeType = mProduct.getFeeType();
		// 1: 非消费型, 4: 消费型, 2: 订阅型
		if (feeType == 1) {
			feeInfo = "非消费型";
		} else if (feeType == 4) {
			feeInfo = "消费型";
		} else if (feeType == 2) {
			feeInfo = "订阅型";
		}
		((TextView) findViewById(R.id.goods_fee_type)).setText(feeInfo);
		updateAuthInfo(feeType, mProduct.getProductAuthInfo());
		mUseCount = (EditText) findViewById(R.id.use_count);
		((Button)findViewById(R.id.submit)).setOnClickListener(this);
	}
	
	/**
	 * Does nothing when info is null, so the values already on screen stay. Otherwise it stores
	 * info back into mProduct, which onClick reads later for the device check.
	 */
	private void updateAuthInfo(int feeType, NdProductAuthInfo info) {
		if (info != null) {
			mProduct.setProductAuthInfo(info);
			((TextView) findViewById(R.id.goods_limit)).setText(info.isUsableOnCurrentDevice()? "是" : "否");
			int remainCount = info.getRemainCnt();
			String count;
			// -1 marks an unlimited count, so it shows the unlimited label instead of the number.
			if (remainCount == -1) {
				count = "无限";
			} else {
				count = String.valueOf(remainCount);
			}
			((TextView) findViewById(R.id.goods_remian_count)).setText(count);
			if (feeType == 2) {
				mStartTimeGroup.setVisibility(View.VISIBLE);
				mEndTimeGroup.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.goods_starttime)).setText(info.getStartTime());
				((TextView) findViewById(R.id.goods_endtime)).setText(info.getEndTime());
			} else {
				mStartTimeGroup.setVisibility(View.GONE);
				mEndTimeGroup.setVisibility(View.GONE);
			}
		}		
	}
	
	private void loadIcon() {
		NdCommplatform sdk = NdCommplatform.getInstance();
		
		// Kept in a field so onDestroy can destroy it while the icon request may still be
		// outstanding.
		mGetIconCallback = new NdCallbackListener<NdIcon>() {

			@Override
			public void callback(int responseCode, NdIcon t) {
				// Only a zero response code with a non-null bitmap replaces the image; otherwise
				// the ImageView keeps what it already shows.
				if (responseCode == 0) {
					Bitmap bm = t.getImg();
					if (bm != null) {
						mIcon.setImageBitmap(bm);
					}
				}
			}
		};
		sdk.ndGetProductIcon(mProduct.getProductId(), null, 1, this, mGetIconCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mGetIconCallback != null) {
			mGetIconCallback.destroy();
			mGetIconCallback = null;
		}
		
		if (mUseGoodsCallback != null) {
			mUseGoodsCallback.destroy();
			mUseGoodsCallback = null;
		}
		
		hideLoading();
	}

	@Override
	public void onClick(View v) {
		// Reads the auth info from mProduct rather than the Intent, so the result of an earlier
		// use is taken into account.
		NdProductAuthInfo authInfo = mProduct.getProductAuthInfo();
		if (!authInfo.isUsableOnCurrentDevice()) {
			Toast.makeText(this, "对不起，该商品仅允许在购买机器使用", Toast.LENGTH_LONG).show();
			return;
		}

		int use;
		// Empty, non-numeric, zero or negative counts return silently without a request. For
		// example, "3" goes on with use = 3, while "0" or "abc" does nothing.
		try {
			use = Integer.parseInt(mUseCount.getText().toString());
			
			if (use <= 0) {
				return;
			}
		} catch (Exception e) {
			return;
		}

		// Created on the first valid click and reused by later clicks.
		if (mUseGoodsCallback == null) {
			mUseGoodsCallback = new NdCallbackListener<NdProductUseResult>() {

				@Override
				public void callback(int responseCode, NdProductUseResult t) {
					// Runs for every outcome, matching the showLoading call below.
					hideLoading();
					String errDesc = null;
					// A non-zero code reports a network failure. A zero code with isSuccess false
					// shows the server's own description. Only success refreshes the displayed
					// auth info.
					if (responseCode == 0) {
						if (t.isSuccess()) {
							Toast.makeText(GoodsPurchasedDetailActivity.this, "使用成功", Toast.LENGTH_LONG).show();
							updateAuthInfo(t.getFeeType(), t.getProductAuthInfo());
						} else {
							errDesc = t.getErrDesc();
						}
					} else {
						errDesc = "网络请求失败";
					}
					
					if (errDesc != null) {
						Toast.makeText(GoodsPurchasedDetailActivity.this, errDesc, Toast.LENGTH_LONG).show();
					}
				}
			};
		}
		
		showLoading();
		NdCommplatform sdk = NdCommplatform.getInstance();
		sdk.ndUseHolding(mProduct.getProductId(), use, null, this, mUseGoodsCallback);
	}
}
