/*
 * Shows the awards the user has earned from promoting other apps, as a list of plain text rows.
 * Each onResume clears the list and sends one award query through the platform SDK. The shared
 * listener appends the reply to mList and then attaches or refreshes the adapter, which reads
 * mList directly. mPending blocks a second query while one is outstanding. The listener is created
 * lazily and discarded on every resume.
 */
package com.nd.complatform.example.promotion;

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
import com.nd.commplatform.entry.NdAppPromotionAward;
import com.nd.complatform.stardemo.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.R;

/**
 * 显示用户推广其他软件所获得奖励的列表
 * 
 */
public class AppPromotionAwardListActivity extends BaseActivity {
    // 定义列表控件
    private ListView mListView;

    // 推广软件奖励数据对象列表
    private List<NdAppPromotionAward> mList = new ArrayList<NdAppPromotionAward>();

    // 推广软件奖励数据加载标记
    private boolean mPending = false;

    // 网络请求监听器
    private NdCallbackListener<List<NdAppPromotionAward>> mAppPromotionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载该Activity对应的布局资源文件
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.promotionlist, null);
        setContentView(v);
        setTitle("已推广软件奖励");
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    /**
     * Resets state before each reload. It clears the rows and clears mPending so that a request
     * started before the pause cannot block the new one. It also calls destroy() on the old
     * listener and drops it, so requestPage builds a fresh one.
     */
    private void initView() {
        mList.clear();
        mPending = false;
        if (mAppPromotionCallback != null) {
            mAppPromotionCallback.destroy();
            mAppPromotionCallback = null;
        }

        // Only refreshes when an adapter is attached; before the first successful load nothing is
        // displayed that needs clearing.
        if (mListView.getAdapter() != null) {
            mAdapter.notifyDataSetChanged();
        }

        requestPage(0);
    }

    /**
     * 获取指定的用户奖励列表数据列表。
     * 
     * @param pageNo 请求页码
     */
    private void requestPage(int pageNo) {
        // Guards against overlapping queries: while a reply is pending, further calls return
        // without doing anything.
        if (mPending == false) {
            mPending = true;

            // 显示等待进度框
            showLoading();

            NdCommplatform sdk = NdCommplatform.getInstance();

            // The listener is kept in a field so initView can destroy it; one instance serves
            // every request until the next resume.
            if (mAppPromotionCallback == null) {
                mAppPromotionCallback = new NdCallbackListener<List<NdAppPromotionAward>>() {
                    @Override
                    public void callback(int responseCode,
                            List<NdAppPromotionAward> list) {
                        // Hides the progress dialog and clears mPending on every outcome, so a
                        // failed query does not block the next one.
                        hideLoading();
                        mPending = false;
                        if (responseCode == 0) {
                            mList.addAll(list);
                            // The adapter is attached on the first successful reply rather than in
                            // onCreate; later replies only notify it.
                            if (mListView.getAdapter() == null) {
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }

                        } else if (responseCode == -2001) {
                            // 错误码-2001 :
                            // 表示被查询的应用不存在或者已经下架
                            Toast.makeText(AppPromotionAwardListActivity.this,
                                    "被查询的应用不存在或已经下架",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // 其它非零的错误码表示操作失败,可以根据错误码的值修改提示语
                            Toast.makeText(AppPromotionAwardListActivity.this,
                                    "获取已推广软件奖励失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                };
            }

            sdk.ndQueryAppPromotionAwardList(this, mAppPromotionCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAppPromotionCallback != null) {
            mAppPromotionCallback.destroy();
            mAppPromotionCallback = null;
        }
    }

    /**
     * Initialized with the instance, so it already exists when onCreate and initView reach it.
     */
    private AppPromotionAdapter mAdapter = new AppPromotionAdapter();

    // 列表适配器
    final class AppPromotionAdapter extends BaseAdapter {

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
        public View getView(int position, View convert, ViewGroup parent) {
            // Reuses the supplied TextView when one is passed and builds a new one otherwise.
            // Styling is reapplied every time because a recycled view still carries whatever was
            // set for its previous row.
            TextView item = null;
            if (convert == null) {
                item = new TextView(AppPromotionAwardListActivity.this);
                item.setClickable(true);
                convert = item;
            } else {
                item = (TextView) convert;
            }

            NdAppPromotionAward award = mList.get(position);
            String message = award.getAwardMessage();
            item.setText(message);
            item.setHeight(50);
            item.setBackgroundColor(Color.WHITE);
            item.setTextColor(Color.BLACK);
            item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            // The tag records the row position this view currently shows.
            convert.setTag(Integer.valueOf(position));
            return convert;
        }

    }
}
