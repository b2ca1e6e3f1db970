/*
 * Shows product names from the platform for a category and fee type passed in the starting intent.
 * onCreate sets the layout and calls initUI itself, which finds the list and sends the request
 * with a loading dialog up. The callback hides the dialog and either fills the list or shows a
 * failure toast.
 */
package com.nd.complatform.example.virstore;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdCommodityInfo;
import com.nd.complatform.stardemo.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.R;

/**
 * 开发者商品列表：列出平台上某个类别、某些计费类型的商品
 */
public class DeveloperGoodsListActivity extends BaseActivity {
	private ListView mListView;
	private NdCallbackListener<List<NdCommodityInfo>> mGetGoodsCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.developergoodslist);
		setTitle("商品列表");
		initUI();
	}

	@Override
	public void initUI() {
		super.initUI();
		mListView = (ListView) findViewById(R.id.listview);
		// Missing extras give a null category id and a fee type of 0.
		requestGoods(getIntent().getStringExtra("cateId"), getIntent().getIntExtra("feetype", 0));
	}

	private void requestGoods(String cateId, int feeType) {
		mGetGoodsCallback = new NdCallbackListener<List<NdCommodityInfo>>() {
			@Override
			public void callback(int responseCode, List<NdCommodityInfo> list) {
				hideLoading();
				// Only response code 0 counts as success. Any other code shows the failure toast
				// and leaves the list as it was.
				if (responseCode == 0) {
					List<String> names = new ArrayList<String>();
					for (NdCommodityInfo goods : list) {
						names.add(goods.getProductName());
					}
					mListView.setAdapter(new ArrayAdapter<String>(DeveloperGoodsListActivity.this,
							android.R.layout.simple_list_item_1, names));
				} else {
					Toast.makeText(DeveloperGoodsListActivity.this, "获取商品列表失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		showLoading();
		NdCommplatform.getInstance().ndGetCommodityList(cateId, feeType, this, mGetGoodsCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stored callback gets destroy and the field is cleared; hideLoading then dismisses
		// the dialog if it is still showing.
		if (mGetGoodsCallback != null) {
			mGetGoodsCallback.destroy();
			mGetGoodsCallback = null;
		}
		hideLoading();
	}
}
