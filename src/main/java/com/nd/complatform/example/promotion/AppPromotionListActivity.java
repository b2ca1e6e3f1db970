/*
 * Lists the apps offered for cross-promotion, each row showing an icon, a name and a description,
 * and opens the platform app center when a row is tapped. Each onResume clears mList and sends one
 * SDK list request, guarded by mPending. The reply fills mList and then attaches or refreshes the
 * adapter. The adapter keeps an AppPromotionItemHolder in each row view's tag. The holder binds
 * one app, fetches its icon asynchronously and handles the row click.
 */
package com.nd.complatform.example.promotion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdIcon;
import com.nd.complatform.stardemo.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.R;

/**
 * 显示待推广软件列表的入口类。
 * 
 */
public class AppPromotionListActivity extends BaseActivity {
    // 定义列表控件
    private ListView mListView;

    /**
     * 待推广软件数据对象列表
     */
    private List<NdAppPromotion> mList = new ArrayList<NdAppPromotion>();

    private boolean mPending = false;

    private NdCallbackListener<List<NdAppPromotion>> mAppPromotionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载该Activity对应的布局资源文件
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.promotionlist, null);
        setContentView(v);
        setTitle("软件互推");
        initUI();
    }

    /**
     * Builds an explicit Intent for this class and starts it from the given Context.
     */
    public static void show(Context ctx) {
        Intent in = new Intent();
        in.setClass(ctx, AppPromotionListActivity.class);
        ctx.startActivity(in);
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
     * Clears the rows and the pending flag and discards the old listener before each reload, so
     * every resume shows a fresh list instead of adding to the previous one.
     */
    private void initView() {
        mList.clear();
        mPending = false;

        if (mAppPromotionCallback != null) {
            mAppPromotionCallback.destroy();
            mAppPromotionCallback = null;
        }

        if (mListView.getAdapter() != null) {
            mAdapter.notifyDataSetChanged();
        }

        requestPage(0);
    }

    /**
     * 获取指定的待推广软件数据列表。
     * 
     * @param pageNo 请求页码
     */
    private void requestPage(int pageNo) {
        // While a request is outstanding, further calls return immediately.
        if (mPending == false) {
            mPending = true;

            // 显示等待进度框
            showLoading();

            NdCommplatform sdk = NdCommplatform.getInstance();
            if (mAppPromotionCallback == null) {
                mAppPromotionCallback = new NdCallbackListener<List<NdAppPromotion>>() {
                    @Override
                    public void callback(int responseCode,
                            List<NdAppPromotion> list) {
                        // Clears the dialog and the pending flag whatever the outcome, so a
                        // failure never blocks the next reload.
                        hideLoading();
                        mPending = false;

                        if (responseCode == 0) {
                            mList.addAll(list);
                            if (mListView.getAdapter() == null) {
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // 其它非零的错误码表示操作失败,可以根据错误码的值修改提示语
                            Toast.makeText(AppPromotionListActivity.this,
                                    "获取待推广软件列表失败",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                };
            }

            // The list listener is reused across requests until initView destroys it.
            sdk.ndGetAppPromotionList(this, 0, mAppPromotionCallback);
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

    private AppPromotionAdapter mAdapter = new AppPromotionAdapter();

    /**
     * 列表适配器
     */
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
            AppPromotionItemHolder holder = null;
            // A new row view gets a holder stored in its tag. A recycled view already carries one,
            // so the child views are looked up only once per view.
            if (convert == null) {
                convert = View.inflate(AppPromotionListActivity.this,
                        R.layout.promotion_item, null);
                holder = new AppPromotionItemHolder(convert);
                convert.setTag(holder);
            } else {
                holder = (AppPromotionItemHolder) convert.getTag();
            }

            NdAppPromotion app = mList.get(position);
            // setApp skips rebinding when the holder already shows the same app ID.
            holder.setApp(app);

            return convert;
        }

    }

    /**
     * AppPromotion界面mView的布局视图帮助类
     */
    final class AppPromotionItemHolder implements View.OnClickListener {
        /**
         * The app currently bound to this row; setApp compares against its ID.
         */
        private NdAppPromotion mApp;

        /**
         * The pending icon listener for this row, kept so that a rebind can destroy it.
         */
        private NdCallbackListener<NdIcon> mIconRequest;

        private ImageView mAppIcon;

        private TextView mAppName;

        private TextView mAppDesc;

        public AppPromotionItemHolder(View v) {

            mAppIcon = (ImageView) v.findViewById(R.id.app_image);
            mAppName = (TextView) v.findViewById(R.id.app_name);
            mAppDesc = (TextView) v.findViewById(R.id.app_desc);

            // 如果需要处理item的点击操作,按以下两行操作
            v.setClickable(true);
            v.setOnClickListener(this);
        }

        /**
         * 设置mView里面每各组件对应的数据
         */
        public void setApp(NdAppPromotion app) {
            // A null app is ignored, and the row keeps its previous content.
            if (app != null) {
                int id = app.getAppId();
                // For example, a recycled view bound to app ID 5 that is handed app ID 5 again
                // does nothing, so no second icon request goes out. Handed app ID 7, it updates
                // the text and requests a new icon.
                if (mApp == null || id != mApp.getAppId()) {
                    mApp = app;
                    setAppName(mApp.getAppName());
                    setAppDesc(mApp.getDesc());
                    setAppIcon();
                }
            }
        }

        private void setAppIcon() {
            // Destroys the previously bound app's request before issuing a new one, and shows the
            // default icon until the new one arrives.
            if (mIconRequest != null) {
                mIconRequest.destroy();
                mIconRequest = null;
            }
            mAppIcon.setImageResource(R.drawable.nd3_app_icon_default);

            NdCommplatform sdk = NdCommplatform.getInstance();
            mIconRequest = new NdCallbackListener<NdIcon>() {
                @Override
                public void callback(int res, NdIcon icon) {
                    // The bitmap is set only for a zero code with a non-null image; otherwise the
                    // view is left as it is.
                    if (res == 0) {
                        Bitmap bm = icon.getImg();
                        if (bm != null) {
                            mAppIcon.setImageBitmap(bm);
                        }
                    }
                }
            };
            sdk.ndGetAppIcon(mApp.getAppId(), mApp.getIconChecksum(), 1,
                    AppPromotionListActivity.this, mIconRequest);
        }

        private void setAppName(String name) {
            mAppName.setText(name);
        }

        private void setAppDesc(String desc) {
            mAppDesc.setText(desc);
        }

        @Override
        public void onClick(View v) {
            // 展示APP中心操作；供APP点到APP中心查看对应的推广信息
            if (mApp != null) {
                // Opens the app center for whichever app this holder bound last; before any bind,
                // the click is ignored.
                NdCommplatform.getInstance().ndEnterAppCenter(0,
                        AppPromotionListActivity.this,
                        mApp.getAppId());
            }
        }
    }
}
