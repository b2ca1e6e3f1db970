/*
 * Lists the user's purchased products page by page and opens GoodsPurchasedDetailActivity for a
 * tapped row. Every onResume clears the list and requests page 0 again, so the data refreshes
 * after the user returns from the detail screen. requestPage calls ndGetUserProductList with a
 * one-based page index, and its callback appends the results and records the total. The adapter
 * asks for the next page when it renders the last loaded row and more rows remain. mPending stops
 * requests from overlapping.
 */
package com.nd.complatform.example.virstore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.complatform.stardemo.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.R;

public class OwnGoodsActivity extends BaseActivity implements View.OnClickListener {
	private List<NdPurchasedProductInfo> mList = new ArrayList<NdPurchasedProductInfo>();
	private ListView mListView;
	private PurchasedProductAdapter mAdapter;
	private NdCallbackListener<NdPageList<NdPurchasedProductInfo>> mGetProductCallback;
	/**
	 * Page size, also used by the adapter to turn a row position into a page number.
	 */
	private int mSize = 10;
	/**
	 * Total count reported in the last response, compared with row positions to decide whether
	 * more pages exist.
	 */
	private int mTotal = 0;
	/**
	 * True while a request is outstanding. requestPage ignores calls while it is set, because
	 * getView can render the last row many times.
	 */
	private boolean mPending = false;
	
	public OwnGoodsActivity() {
		mAdapter = new PurchasedProductAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(this).inflate(R.layout.goodsownlist,null);
		setContentView(v);
		setTitle("已购买商品");
		initUI();
	}
	
	public void initUI() {
		super.initUI();
		
		mListView = (ListView) findViewById(R.id.listview);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}
	
	private void initView() {
		mList.clear();
		mTotal = 0;
		mPending = false;
		// Destroys the old listener and clears the field, so requestPage builds a new one.
		if (mGetProductCallback != null) {
			mGetProductCallback.destroy();
			mGetProductCallback = null;
		}
		
		// The adapter is attached only after the first successful response, so before that there
		// is nothing to notify.
		if (mListView.getAdapter() != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		requestPage(0);
	}
	
	private void requestPage(int pageNo) {
		if (!mPending) {
			mPending = true;
			NdPagination pagination = new NdPagination();
			// Callers pass a zero-based page, but the pagination index is one-based, so page 0
			// requests index 1.
			pagination.setPageIndex(pageNo + 1);
			pagination.setPageSize(mSize);
			showLoading();
			NdCommplatform sdk = NdCommplatform.getInstance();
			
			if (mGetProductCallback == null) {
				mGetProductCallback = new NdCallbackListener<NdPageList<NdPurchasedProductInfo>>() {

					@Override
					public void callback(int responseCode,
							NdPageList<NdPurchasedProductInfo> t) {
						hideLoading();
						// Cleared before the response code is checked, so a failed page can be
						// requested again the next time the last row is rendered.
						mPending = false;
						if (responseCode == 0) {
							mList.addAll(t.getList());
							mTotal = t.getTotalCount();
							if (mListView.getAdapter() == null) {
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(OwnGoodsActivity.this, "获取已购买商品列表失败",
									Toast.LENGTH_LONG).show();
						}
					}
				};
			}

			sdk.ndGetUserProductList(pagination, this, mGetProductCallback);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGetProductCallback != null) {
			mGetProductCallback.destroy();
			mGetProductCallback = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the row position set in getView. The bounds check covers a list that initView
		// has cleared.
		int position = (Integer)v.getTag();
		if (position < mList.size()) {
			NdPurchasedProductInfo info = mList.get(position);
			Intent intent = new Intent(this, GoodsPurchasedDetailActivity.class);
			intent.putExtra("NdPurchasedProductInfo", info);
			startActivity(intent);
		}
	}
	
	final class PurchasedProductAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(OwnGoodsActivity.this);
				convertView.setClickable(true);
			}
			
			final TextView textView = (TextView)convertView;
			textView.setText(mList.get(position).getProductName());
			textView.setHeight(50);
			textView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER);
			// The position is tagged again on every bind, because recycled views move between
			// rows.
			convertView.setTag(position);
			convertView.setOnClickListener(OwnGoodsActivity.this);
			
			// Example with mSize 10 and mTotal 25: after the first page, rendering row 9 gives
			// pageNo 0 and requests page 1, which is index 2. After the third page, row 24 equals
			// mTotal - 1, so nothing more is requested.
			if (position == mList.size() - 1) {
				if (position >= mTotal - 1) {
					//获取完了
				} else {
					//自动获取下一个列表
					int pageNo = position / mSize;
					requestPage(pageNo + 1);
				}
			}
			
			return convertView;
		}

	}
}
