/*
 * Shows a static contact screen with a title bar; its left button reads as a back button and
 * finishes the activity, returning to whatever started it.
 */
package com.nd.complatform.stardemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.cocos2dx.lib.R;

public class AboutActivity extends Activity implements View.OnClickListener {
	private Context ctx;

	public static void show(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;

		// The layout must be set before the title bar views are looked up, or findViewById has
		// nothing to find them in.
		setContentView(R.layout.about);

		mBackBtn = (Button) findViewById(R.id.title_bar_button_left);
		mBackBtn.setText("返回");
		mBackBtn.setOnClickListener(this);
		
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		mTitleView.setText("联系我们");
		
	}

	private Button mBackBtn;
	private TextView mTitleView;

	@Override
	public void onClick(View v) {
		// Compared by identity, so only the button stored in onCreate triggers back.
		if (v == mBackBtn) {
			this.back();
		}
	}

	private void back(){
		this.finish();
	}
}
