/*
 * Helper for native game code, which fetches the shared instance through rtnJniTestHelper. Its
 * haha method posts a fixed notification through NodifyServiceGBSG. It then sends a blocking HTTP
 * GET to a report server on the calling thread.
 */
package org.cocos2dx.rabbitjump;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.NodifyServiceGBSG;

public class JniTestHelper {
	static JniTestHelper instance = new JniTestHelper();
	public static final String REPORT_SERVER_SETTING = "rabbitjump.report.server";
	static class NodifyData
	{
		public String tickertext;
		public String title;
		public String content;
		public int delay;
		public long completeTime;
		public NodifyData()
		{
			tickertext = new String();
			title = new String();
			content = new String();
			delay = 0;
			completeTime = 0;
			
		}
	}
	public static native void setPackageName(String packageName);
    public static native void exitApp();
    private static Handler mHandler;
	
    public static void init(Handler handler){
       mHandler = handler;
    }
    
    /**
     * This returns the single instance built when the class loaded.
     */
    public static Object rtnJniTestHelper() {
  	  Log.i("Nodify7c", "LoadOfflineNodify : 李华21");
        return instance;
    }
    
	private static void showTipDialog(final String msgTitle, final String msgContent) {
		Log.i("Nodify7c", "showTipDialog : 显示log");
	}
	
    public static void MyStartService(final String scriptName) {
		Log.i("Nodify7c", "MyStartService : 显示log");
    }
    
	public void haha(){
		
		Log.e("Nodify7c", "haha : 显示log");
		
		String pMessage = "1";
		String title = "封神争霸";
		String content = "示例工作室首款大型SLG手机网游，期待你的加入";
		String delay = "-1";
		String time = "100";
		
		NodifyData nodify = new NodifyData();
		nodify.tickertext = pMessage;
		nodify.title = title;
		nodify.content = content;
		// Integer.valueOf turns "-1" into -1 and throws NumberFormatException on non-numeric text.
		nodify.delay = Integer.valueOf(delay);
		nodify.completeTime = Long.valueOf(time);
		
		NodifyServiceGBSG.showNotification(R.drawable.fszb, nodify.tickertext, nodify.title, nodify.content, nodify.completeTime);
		
		
		// Report the ad event together with the device MAC address
		String urlFormat = "http://" + System.getProperty(REPORT_SERVER_SETTING, "203.0.113.10:9800") + "/Logview/mobileGameQuery.do?opType=GameEventAdd&gameid=10001&mac=%s&event=%s";
		String cc = "[ad][rabbitjump][downloadFSZB]";
		try {
			// The bytes come from the platform charset and are decoded as ISO-8859-1, one char per
			// byte, so this all-ASCII tag stays unchanged.
			cc=new String(cc.getBytes(),"iso-8859-1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url=String.format(urlFormat, Cocos2dxActivity.getMacAddress(),cc);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);  

			// BasicResponseHandler returns the body as text and throws HttpResponseException, a
			// ClientProtocolException, for status 300 or higher.
			String result = httpclient.execute(httpGet, new BasicResponseHandler());
			
			Log.e("Nodify7c", "haha : 显示log");
			
			Log.v("response text", result);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block releases connections whether the request succeeds or throws.
			httpclient.getConnectionManager().shutdown();
		}

	}
  }
