/*
 * Lets the user tick one or more fee types and pick a product category, then opens either the
 * SDK's virtual shop or DeveloperGoodsListActivity with those choices. initUI wires up the three
 * checkboxes and requests the category list. The callback builds one clickable text row per
 * category, with a line after each, plus a final all-categories row. Each checkbox change
 * recomputes the mFeeType bitmask, and a row tap requires that mask to be non-zero before it uses
 * the row's tag as the category id. The gotosdk extra, read in onCreate, picks where the tap
 * leads.
 */
package com.nd.complatform.example.virstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.complatform.stardemo.BaseActivity;

import java.util.List;

import org.cocos2dx.lib.R;

/**
 * 商品分类选择界面
 */
public class GoodsTypeChoiceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private CheckBox mNonConsume;
	private CheckBox mConsume;
	private CheckBox mSubscribe;
	/**
	 * Bitmask of the ticked fee types. 0 means none are ticked, and category taps are then
	 * refused.
	 */
	private int mFeeType = 0;
	private ViewGroup mCateGroup;
	private ViewGroup mCateListGroup;
	private String mCateId;
	/**
	 * True sends taps to ndEnterVirtualShop; false sends them to DeveloperGoodsListActivity.
	 */
	private boolean mGotoSdk = true;

	/**
	 * Starts the activity with gotosdk set to true.
	 */
	public static void show(Context context) {
		Intent cateIntent = new Intent(context, GoodsTypeChoiceActivity.class);
		cateIntent.putExtra("gotosdk", true);
		context.startActivity(cateIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodstypechoice);
		setTitle("商品类别");

		// getExtras() must return non-null here, so the launching Intent needs at least one extra.
		// If the key is absent, the value defaults to true.
		mGotoSdk = getIntent().getExtras().getBoolean("gotosdk", true);
		
		initUI();
	}

	@Override
	public void initUI() {
		super.initUI();
		mNonConsume = (CheckBox) findViewById(R.id.fee_non_consume);
		mNonConsume.setOnCheckedChangeListener(this);
		mConsume = (CheckBox) findViewById(R.id.fee_consume);
		mConsume.setOnCheckedChangeListener(this);
		mSubscribe = (CheckBox) findViewById(R.id.fee_subscribe);
		mSubscribe.setOnCheckedChangeListener(this);
		mCateGroup = (ViewGroup) findViewById(R.id.goods_cate_group);
		// Hidden until the categories arrive, so a failed request leaves this section invisible.
		mCateGroup.setVisibility(View.GONE);
		mCateListGroup = (ViewGroup) findViewById(R.id.goods_cate_type);
		requestCateList();
	}
	
	NdCallbackListener<List<NdCateInfo>> mGetCateListCallback = null;
	private void requestCateList() {
		mGetCateListCallback = new NdCallbackListener<List<NdCateInfo>>() {

			@Override
			public void callback(int responseCode,
					List<NdCateInfo> t) {
				hideLoading();
				
				// A zero code with a null list shows nothing and no toast; only non-zero codes
				// show the failure toast.
				if (responseCode == 0 && t != null) {
					showCateList(t);
				}
				
				if (responseCode != 0) {
					Toast.makeText(GoodsTypeChoiceActivity.this, "获取商品类别失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		showLoading();
		NdCommplatform sdk = NdCommplatform.getInstance();
		sdk.ndGetCategoryList(this, mGetCateListCallback);
	}
	
	private void showCateList(List<NdCateInfo> list) {
		mCateGroup.setVisibility(View.VISIBLE);
		// Each category is followed by a split line, and the all-categories row comes last without
		// one. For example, two categories give five children: A, line, B, line, all.
		for (NdCateInfo cate : list) {
			addCateItem(cate.getCateName(), cate.getCateId());
			addSplitLine();
		}
		
		addAllItem();
	}
	
	private void addCateItem(String name, String cateId) {
		TextView item = new TextView(this);
		item.setText(name);
		item.setTextColor(Color.BLACK);
		// The tag carries the category id that onClick reads back; it is null for the
		// all-categories row.
		item.setTag(cateId);
		item.setHeight(50);
		item.setGravity(Gravity.LEFT | Gravity.CENTER);
		item.setOnClickListener(this);
		item.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mCateListGroup.addView(item);
	}
	
	private void addAllItem() {
		// Its null id is passed on to the shop or the list as the category.
		addCateItem("所有类别", null);
	}
	
	private void addSplitLine() {
		ImageView line = new ImageView(this);
		line.setBackgroundResource(R.drawable.horizontal_line);
		line.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mCateListGroup.addView(line);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mGetCateListCallback != null) {
			mGetCateListCallback.destroy();
			mGetCateListCallback = null;
		}
		hideLoading();
	}

	// 1: 非消费型, 4: 消费型, 2: 订阅型
	private void updateFeeType() {
		// Rebuilt from zero so that unticking a box removes its bit. For example, non-consume plus
		// subscribe gives 1|2 = 3, and all three give 7.
		mFeeType = 0;
		mFeeType |= mNonConsume.isChecked()? 1 : 0;
		mFeeType |= mConsume.isChecked()? 4 : 0;
		mFeeType |= mSubscribe.isChecked()? 2 : 0;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateFeeType();
	}
	
	@Override
	public void onClick(View v) {
		if (mFeeType == 0) {
			Toast.makeText(this, "请选择计费类型", Toast.LENGTH_LONG).show();
		} else {
			// Only the category rows get this listener, so v is always a TextView whose tag is a
			// String or null.
			TextView item = (TextView)v;
			mCateId = (String) item.getTag();
			NdCommplatform sdk = NdCommplatform.getInstance();
			if(mGotoSdk){
				sdk.ndEnterVirtualShop(mCateId, mFeeType, 0, this);
			}else{
				Intent intent = new Intent(this, DeveloperGoodsListActivity.class);
				intent.putExtra("feetype", mFeeType);
				intent.putExtra("cateId", mCateId);
				startActivity(intent);
			}
		}
	}
	
}
