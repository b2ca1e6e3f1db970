/*
 * Entry screen of the demo, with six buttons that each open another demo screen. initUI, called
 * from onCreate after the layout is set, makes this activity the click listener for all six.
 * onClick picks the target by the clicked view's id.
 */
package com.nd.complatform.stardemo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.complatform.example.promotion.AppPromotionAwardListActivity;
import com.nd.complatform.example.promotion.AppPromotionListActivity;
import com.nd.complatform.example.virstore.GoodsTypeChoiceActivity;
import com.nd.complatform.example.virstore.OwnGoodsActivity;

import org.cocos2dx.lib.R;

/**
 * 游客登录后的主界面：打开各个演示界面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	public static void show(Context context) {
		// Starts this screen from the given context with an explicit intent.
		context.startActivity(new Intent(context, HomeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initUI();
	}

	@Override
	public void initUI() {
		super.initUI();
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_change).setOnClickListener(this);
		findViewById(R.id.btn_shop).setOnClickListener(this);
		findViewById(R.id.btn_show).setOnClickListener(this);
		findViewById(R.id.btn_game).setOnClickListener(this);
		findViewById(R.id.btn_earn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not matched below are ignored. Four targets open through their own static show
		// helpers and two through a plain explicit intent.
		int id = v.getId();
		if (id == R.id.btn_more) {
			MoreActivity.show(this);
		} else if (id == R.id.btn_change) {
			SetTestEnvironmentActivity.show(this);
		} else if (id == R.id.btn_shop) {
			GoodsTypeChoiceActivity.show(this);
		} else if (id == R.id.btn_show) {
			startActivity(new Intent(this, OwnGoodsActivity.class));
		} else if (id == R.id.btn_game) {
			AppPromotionListActivity.show(this);
		} else if (id == R.id.btn_earn) {
			startActivity(new Intent(this, AppPromotionAwardListActivity.class));
		}
	}
}
