/*
 * Gives demo screens an empty initUI hook and one reusable progress dialog.
 */
package com.nd.complatform.stardemo;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 演示界面的基类：界面初始化和加载提示
 */
public class BaseActivity extends Activity {
	private ProgressDialog mLoading;

	public void initUI() {
	}

	public void showLoading() {
		if (mLoading == null) {
			mLoading = new ProgressDialog(this);
			mLoading.setMessage("请稍候...");
		}
		mLoading.show();
	}

	public void hideLoading() {
		// Does nothing when the dialog was never created or is already hidden.
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}
}
