/*
 * Keeps a keyed list of pending notifications and drives it from broadcasts. AddFszbNodify either
 * shows a notification at once, queues it with a delay counted in minutes, or clears everything.
 * Each TIME_TICK counts the queued entries down, shows and removes those that reached zero, and
 * writes the list to storage. Boot and timer broadcasts also start NodifyServiceGBSG; on a timer
 * tick this happens only when the activity manager does not list that service as running.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HelloReceiverGBSG extends BroadcastReceiver{
	
	/**
	 * One queued notification: delay holds the remaining whole minutes, and completeTime holds the
	 * absolute time in milliseconds when it is due.
	 */
	static class NodifyData{
		public String tickertext = new String();
		public String title = new String();
		public String content = new String();
		public int delay = 0;
		public long completeTime = 0;
	}

	static class updateRunnable implements Runnable{
		@Override
		public void run(){
			Log.i("Nodify7c", "LoadOfflineNodify : 线程启动");
		}
	}

	public static void LoadOfflineNodify(Context mContext)
	{
	}
	
	public void SaveOfflineNodify(Context context)
	{
		try
        {
    		FileService fileSave = new FileService(context);
    		if(fileSave != null)
    		{
    			String strtmp = new String();
    			// Serializes each entry as ticker:title:content:delay:completeTime followed by a
    			// semicolon, in the map's iteration order.
    			for(Iterator<Map.Entry<Integer, NodifyData>> iterator = nodifylist.entrySet().iterator(); iterator.hasNext();){
    			     Map.Entry<Integer, NodifyData> entry=iterator.next();
    			     NodifyData pNodifyData = entry.getValue();
    			     strtmp += pNodifyData.tickertext;     	
    			     strtmp += ":";
    			     strtmp += pNodifyData.title;
    			     strtmp += ":";
    			     strtmp += pNodifyData.content;
    			     strtmp += ":";
    			     strtmp += String.valueOf(pNodifyData.delay);
    			     strtmp += ":";
    			     strtmp += String.valueOf(pNodifyData.completeTime);
    			     strtmp += ";";
    			}
        		
        		fileSave.save ("OfflineNodify",strtmp);
        		Log.i("Nodify7c", "SaveOfflineNodify : " + strtmp);
    		}
        }
        catch (Exception e)
        {
        	Log.i("Nodify7c", "SaveOfflineNodify : " + e.getMessage());
        }
	}
	
	private FileService file = null;
	
    /**
     * Pending entries keyed by an increasing counter; only onReceive adds or removes them.
     */
    private Map<Integer,NodifyData> nodifylist = new HashMap<Integer,NodifyData>();

    /**
     * Next map key; it is reset to 0 whenever the list is cleared.
     */
    private int key = 0;

	public void onReceive(Context context, Intent intent) {
		Log.i("Nodify7c", "onReceive !!!");
		try {
			if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {	
				file = new FileService(context);
				String text = "启动机器";
				Intent serviceIntent = new Intent("NodifyServiceGBSG");
				serviceIntent.putExtra("pMessage", text);
				serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				serviceIntent.setPackage(context.getPackageName());
				context.startService(serviceIntent);
				Log.i("Nodify7c", "ACTION_BOOT_COMPLETED !!!");
			}
			
			if (intent.getAction().equals("AddFszbNodify"))
			{
				String tickertext = intent.getExtras().getString("ticker");
			    String title = intent.getExtras().getString("title");
			    String content = intent.getExtras().getString("content");
			    String delay = intent.getExtras().getString("delay");
			    
			    // Content of zero or one character acts as a clear command: the counter resets,
			    // the queue empties and shown notifications are cleared.
			    if(content.length() > 1)
			    {
			    	// The delay extra is in seconds: "300" gives 300000 ms, so completeTime falls
			    	// five minutes ahead, while the stored delay becomes 300 / 60 = 5 minute
			    	// ticks.
			    	long nDelay = (Integer.valueOf(delay) * 1000L);
			    	long completeTime = System.currentTimeMillis() + nDelay;
					
					NodifyData pAddData = new NodifyData();
					pAddData.tickertext = tickertext;
					pAddData.title = title;
					pAddData.content = content;
					pAddData.delay = Integer.valueOf(delay) / 60;
					pAddData.completeTime = completeTime;
					// Any positive delay is queued, even one under a minute: "30" stores delay 0
					// and is shown on the next tick, while zero or negative delays are shown right
					// away.
					if( nDelay > 0)
					{
						nodifylist.put(key, pAddData);
				        key++;
				        SaveOfflineNodify(context);
					}
					else
					{
						NodifyServiceGBSG.showNotification(100, pAddData.tickertext, pAddData.title, pAddData.content, pAddData.completeTime);
					}
				    Log.i("Nodify7c", "AddFszbNodify :" + content );
			    }
			    else
			    {
			    	key = 0;
	        		nodifylist.clear();

			        Log.i("Nodify7c", "clear !!!");
			        NodifyServiceGBSG.clearNotification();
			    }
			}
			if (intent.getAction().equals("com.fjl.broadcast.ACTION"))
			{
		        Log.e("sina","接收到了分享");
		    }
						
			if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
				Log.i("Nodify7c", "onTimer !!!");
				
	        	// TIME_TICK arrives once a minute, so an entry stored with delay 5 counts down to
	        	// 0 over five ticks and is shown on the sixth; removal goes through the iterator
	        	// to avoid a ConcurrentModificationException.
	        	for(Iterator<Map.Entry<Integer, NodifyData>> iterator = nodifylist.entrySet().iterator(); iterator.hasNext();){
	        		Map.Entry<Integer, NodifyData> entry=iterator.next();
	        	    NodifyData pNodifyData = entry.getValue();
	        	    if(pNodifyData.delay <= 0)
	        	    {
	        	    	Log.i("Nodify7c", "showNotification !!!");
	        	    	NodifyServiceGBSG.showNotification(100, pNodifyData.tickertext, pNodifyData.title, pNodifyData.content, pNodifyData.completeTime); 
	        	    	iterator.remove();
	        	    }
	        	    else
	        	    {
	        	    	Log.i("Nodify7c",String.valueOf(pNodifyData.delay));
	        	    	pNodifyData.delay--;
	        	    }
	        	}
	        	
	        	// Saved after every tick so that the stored delays follow the countdown.
	        	SaveOfflineNodify(context);
				
				boolean isServiceRunning = false;
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// Scans the running services by class name and starts NodifyServiceGBSG again if
				// it is no longer listed.
				for (ActivityManager.RunningServiceInfo service : manager
						.getRunningServices(Integer.MAX_VALUE)) {
					Log.i("Nodify7c", service.service.getClassName());
					if ("org.cocos2dx.lib.NodifyServiceGBSG".equals(service.service
							.getClassName())) {
						isServiceRunning = true;
					}
				}				
				if (!isServiceRunning) {					
					file = new FileService(context);
					String text = "启动机器";
					Intent i = new Intent("NodifyServiceGBSG");
					i.putExtra("pMessage", text);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setPackage(context.getPackageName());

					context.startService(i);
					Log.i("Nodify7c", "onTimer !!!");
				}
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
