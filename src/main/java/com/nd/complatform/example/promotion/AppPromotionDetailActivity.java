/*
 * Shows one promotable app that was passed in through the launching Intent, and offers actions on
 * it through the platform SDK. onCreate reads the NdAppPromotion extra, then initUI fills the text
 * fields and starts the icon fetch, so the extra must be present before either runs. Each button
 * is routed through onClick to one action: starting the promotion, switching the SDK to this app's
 * key, logging in, or reporting the award condition. Each network action shows the loading dialog
 * first, and its callback hides the dialog and reports the result with a toast.
 */
package com.nd.complatform.example.promotion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdIcon;
import com.nd.complatform.stardemo.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.R;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 展示即将要推广的软件信息的入口类。
 * 
 */
public class AppPromotionDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private NdAppPromotion mAppPromotion;
    private ImageView mIcon;

    private NdCallbackListener<NdIcon> mGetIconCallback;
    private NdCallbackListener<Boolean> mStartAppPromotionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apppromotiondetail);
        setTitle("待推广软件详情");
        Intent intent = getIntent();
        // The key must match the one the sender used; a missing extra leaves mAppPromotion null,
        // and initUI then throws on its first use.
        mAppPromotion = intent.getParcelableExtra("NdAppPromotion");

        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        mIcon = (ImageView) findViewById(R.id.goods_icon);
        // Starts the asynchronous icon request; the text fields below are filled without waiting
        // for it.
        loadIcon();

        TextView n = (TextView) findViewById(R.id.goods_name);
        n.setText(mAppPromotion.getAppName());

        n = (TextView) findViewById(R.id.goods_desc);
        n.setText(mAppPromotion.getDesc());

        n = (TextView) findViewById(R.id.goods_org_price);
        n.setText(mAppPromotion.getAwardName());

        n = (TextView) findViewById(R.id.goods_cur_price);
        // The award count is numeric, so it is turned into a String; passing the int itself to
        // setText would be read as a resource ID.
        n.setText(String.valueOf(mAppPromotion.getAwardCount()));

        n = (TextView) findViewById(R.id.goods_unit);
        n.setText(mAppPromotion.getExt());

        Button b = (Button) findViewById(R.id.view_ownership);
        b.setOnClickListener(this);

        b = (Button) findViewById(R.id.switchapp_account);
        b.setOnClickListener(this);
        
        b = (Button) findViewById(R.id.switchapp_login);
        b.setOnClickListener(this);
        
        b = (Button) findViewById(R.id.switchapp_active);
        b.setOnClickListener(this);
    }

    /**
     * 获取当前软件推广信息对应的图标信息
     */
    private void loadIcon() {
        // The listener is kept in a field so onDestroy can release it.
        mGetIconCallback = new NdCallbackListener<NdIcon>() {
            @Override
            public void callback(int responseCode, NdIcon icon) {  
                // On a failure code or a missing bitmap nothing changes: the icon stays as laid
                // out and is not clickable.
                if (responseCode == 0) {
                    Bitmap bm = icon.getImg();
                    if (bm != null) {
                        // Writes the returned checksum back into the promotion object, so the
                        // object held here carries the checksum of the icon now shown.
                        mAppPromotion.setIconChecksum(icon.getCheckSum());
                        mIcon.setImageBitmap(bm);
                        // 展示APP中心操作；供APP点到APP中心查看对应的推广信息
                        mIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NdCommplatform.getInstance().ndEnterAppCenter(0,
                                        AppPromotionDetailActivity.this,
                                        mAppPromotion.getAppId());
                            }
                        });
                    }
                }
            }
        };

        NdCommplatform sdk = NdCommplatform.getInstance();
        // Passes the app ID together with the checksum currently held by mAppPromotion.
        sdk.ndGetAppIcon(mAppPromotion.getAppId(),
                mAppPromotion.getIconChecksum(), 1, this, mGetIconCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the icon and promotion listeners and drops the references; hideLoading closes
        // any dialog left open by a request still in flight.
        if (mGetIconCallback != null) {
            mGetIconCallback.destroy();
            mGetIconCallback = null;
        }
        if (mStartAppPromotionCallback != null) {
            mStartAppPromotionCallback.destroy();
            mStartAppPromotionCallback = null;
        }
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        // These are independent ifs rather than else-if; because a view has only one ID, at most
        // one action runs per click.
        if (v.getId() == R.id.view_ownership) {
            startAppPromotion();
        }
        if(v.getId() == R.id.switchapp_account){
            changeAccount();
        }
        if(v.getId() == R.id.switchapp_login){
            startLogin();
        }
        if(v.getId() == R.id.switchapp_active){
            startActive();
        }
    }

    private void startAppPromotion() {
        // Created on the first tap and reused for later taps, so repeated taps share one listener.
        if (mStartAppPromotionCallback == null) {
            mStartAppPromotionCallback = new NdCallbackListener<Boolean>() {
                @Override
                public void callback(int responseCode, Boolean isOn) {
                    AppPromotionDetailActivity.this.hideLoading();
                    // Success needs both a zero code and a true flag. A zero code with false skips
                    // every branch below and reaches the generic failure toast.
                    if (responseCode == 0
                            && isOn == true) {
                        // 开启软件推广成功
                        Toast.makeText(AppPromotionDetailActivity.this,
                                "开始软件推广成功", Toast.LENGTH_LONG).show();
                    } else if (responseCode == -2001) {
                        // 错误码-2001 : 表示被点击的APP不存在或者已经下架
                        Toast.makeText(AppPromotionDetailActivity.this,
                                "被点击的应用不存在或已经下架", Toast.LENGTH_LONG).show();
                    } else if (responseCode == -27001) {
                        // 错误码-27001 : 表示过度频繁的重复点击行为
                        Toast.makeText(AppPromotionDetailActivity.this,
                                "过度频繁的重复点击行为", Toast.LENGTH_LONG).show();
                    } else if (responseCode == -11) {
                        // 错误码-11:需要登录才能继续操作
                        Toast.makeText(AppPromotionDetailActivity.this,
                                "需要登录才能继续操作", Toast.LENGTH_LONG).show();
                    } else {
                        // 开启软件推广失败
                        Toast.makeText(AppPromotionDetailActivity.this,
                                "开始软件推广失败", Toast.LENGTH_LONG).show();
                    }
                }
            };
        }

        // 显示等待进度框
        showLoading();

        // showLoading has already run, so the dialog is up before any reply can hide it.
        NdCommplatform sdk = NdCommplatform.getInstance();
        sdk.ndStartAppPromotion(this, mAppPromotion.getAppId(),
                mStartAppPromotionCallback);
    }

    /**
     * 切换到指定应用的AppKey
     */
    private void changeAccount() {
        // Parse and I/O exceptions are only printed. Either one leaves appKey null, which leads to
        // the failure toast below.
        int appId = mAppPromotion.getAppId();
        String appKey = null;
        try {
            appKey = getAppKey(appId);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a non-empty key re-initializes the SDK, using this app's ID, the key and this
        // activity as context.
        if (!TextUtils.isEmpty(appKey)) {
            NdAppInfo appInfo = new NdAppInfo();
            appInfo.setAppId(appId);
            appInfo.setAppKey(appKey);
            appInfo.setCtx(this);
            NdCommplatform.getInstance().initial(0, appInfo);
            Toast.makeText(this, "切换AppKey成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "切换AppKey失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从随应用发布的 assets/appkeys.xml 读取appId对应的appKey，列表中没有时返回null
     */
    private String getAppKey(int appId) throws XmlPullParserException,
            IOException {
        InputStream in = getAssets().open("appkeys.xml");
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "app".equals(parser.getName())
                        && String.valueOf(appId).equals(parser.getAttributeValue(null, "id"))) {
                    return parser.getAttributeValue(null, "key");
                }
            }
            return null;
        } finally {
            in.close();
        }
    }
    
    /**
     * 跳转到登录界面
     */
    private void startLogin(){
        // The dialog stays up until finishLoginProcess reports; code 0 gives the success toast and
        // any other code the failure toast.
        showLoading();
        NdCommplatform.getInstance().ndLogin(this, new NdMiscCallbackListener.OnLoginProcessListener(){
            
            @Override
            public void finishLoginProcess(int code) {
                hideLoading();
                if(code == 0){
                    Toast.makeText(AppPromotionDetailActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(AppPromotionDetailActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * 上报被推广软件已达到奖励条件（激活）
     */
    private void startActive(){
        // Unlike startAppPromotion, this builds a new listener on every tap and does not store it,
        // so onDestroy never destroys it.
        NdCallbackListener<Boolean> callback = new NdCallbackListener<Boolean>() {
            @Override
            public void callback(int code, Boolean isOn) {
                hideLoading();
                // isOn is unboxed here, and the test needs both code 0 and true. Codes -2001 and
                // -27002 get their own messages, and every other combination gets the generic
                // failure.
                if (code == 0 && isOn) {
                    // 被推广软件激活成功
                    Toast.makeText(AppPromotionDetailActivity.this, "被推广软件激活成功",
                            Toast.LENGTH_LONG).show();
                } else if (code == -2001) {
                    Toast.makeText(AppPromotionDetailActivity.this, "被查询的应用不存在或已经下架",
                            Toast.LENGTH_LONG).show();
                } else if (code == -27002) {
                    // 当前用户并未推广过该应用
                    Toast.makeText(AppPromotionDetailActivity.this, "当前用户并未推广过该应用",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AppPromotionDetailActivity.this, "被推广软件激活失败",
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        showLoading();
        // Only the activity and the listener are passed; no app ID goes with this call, unlike the
        // other promotion calls.
        NdCommplatform.getInstance().ndReachAppPromotionAwardCondition(this, callback);
    }

}
