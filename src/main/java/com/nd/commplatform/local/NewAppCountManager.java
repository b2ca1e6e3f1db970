/*
 * Tracks counts of new apps and messages for a listener. start resets the retry count, starts a
 * MsgCountPoller that reports every minute through countListener, restores the last seen item from
 * private preferences and posts message 0 after eight seconds. Message 0 runs retryQuery, which
 * asks AccountManager for the count once a session exists and passes the result to updateLastItem.
 * lastItem is kept in memory and reaches preferences only through saveState.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdNewAppCount;

import java.util.ArrayList;

public class NewAppCountManager {
	private static final String PREFS_NAME = "sNewAppPref";
	private static final String ITEM_KEY = "sNewAppItem";

	private static final int POLL_INTERVAL_MS = 1 * 1000 * 60;// 1 min
	private static final int DELAY_MS = 1 * 8 * 1000;// 8 s

	private static final int MAX_RETRIES = 3;
	
	private MsgCountPoller poller;
	private Context context;
	private NewAppListener listener;
	private int newCount = 0;
	private int upToTime = 0;

	private String lastItem = "";

	private int retryCount = 0;

	/**
	 * Built without a Looper argument, so it delivers messages on the thread that constructs this
	 * manager; only message 0 is acted on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				retryQuery();
			}
				break;
			default:
				break;
			}
		}
	};

	private NdCallbackListener<int[]> countListener = new NdCallbackListener<int[]>() {

		@Override
		public void callback(int statusCode, int[] value) {
			handleResult(statusCode, value);
		}

		protected void handleResult(int statusCode, int[] value) {
			// At least two values are needed. Negatives are clamped to 0 before the listener is
			// notified, so {-1, 5} reports (0, 5).
			if (statusCode == 0 && listener != null && value != null
					&& value.length >= 2) {
				newCount = value[0];
				upToTime = value[1];

				if (newCount < 0)
					newCount = 0;
				if (upToTime < 0)
					upToTime = 0;

				listener.onCountChanged(newCount, upToTime);
			}
		}
	};

	private NdCallbackListener<NdNewAppCount> appCountListener = new NdCallbackListener<NdNewAppCount>() {
		@Override
		public void callback(int statusCode, NdNewAppCount newAppCountList) {
			handleResult(statusCode, newAppCountList);
		}

		protected void handleResult(int statusCode,
				NdNewAppCount newAppCountList) {
			if (statusCode == 0) {
				int count = newAppCountList.getCount();
				String item = newAppCountList.getUpToTime();
				updateLastItem(count, item);

			} else if ((statusCode == -4)) {
				Log.d("New App Count", "Session Invalid.");
			}
		}
	};

	private NdCallbackListener<ArrayList<String>> listListener = new NdCallbackListener<ArrayList<String>>() {

		@Override
		public void callback(int statusCode, ArrayList<String> list) {
			handleResult(statusCode, list);
		}

		protected void handleResult(int statusCode, ArrayList<String> list) {
			if (statusCode == 0) {
				// On success the query runs now; on failure it runs again after DELAY_MS. Both
				// paths are counted against MAX_RETRIES.
				retryQuery();
			} else {
				handler.sendEmptyMessageDelayed(0, DELAY_MS);
			}
		}
	};

	private void updateLastItem(int count, String item) {
		// The listener is notified only when the item differs from the last one and the count is
		// positive. A zero count does not advance lastItem, so the same item can still be reported
		// later.
		if (!lastItem.equals(item)) {
			if (count <= 0)
				count = 0;
			if (count > 0) {
				lastItem = item;
				listener.onItemCount(count);
			}
		}
	}

	private void loadState() {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		lastItem = preferences.getString(ITEM_KEY, "");
	}

	private void saveItem() {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ITEM_KEY, lastItem);
		editor.commit();
	}

	// 调用前 判断session是否有效
	private void queryNewApps() {
		AccountManager accountManager = AccountManager.getInstance();

		String item = lastItem;
		// A blank stored item falls back to a fixed timestamp string.
		if (item == null || item.trim().equals(""))
			item = "2000-01-01 12:00:00";

		accountManager.queryNewAppCount(context, item, appCountListener);
	}

	private void retryQuery() {
		// Any pending retry is dropped first, so at most one is queued. retryCount starts at 0 and
		// is tested with <=, so up to four attempts (counts 0 to 3) run before retries stop.
		// Waiting for a session also uses up an attempt.
		handler.removeMessages(0);
		if (retryCount <= MAX_RETRIES) {
			String session = AccountManager.getInstance().getSessionId();
			if (session == null || session.trim().equals("")) {
				handler.sendEmptyMessageDelayed(0, DELAY_MS);
			} else {
				queryNewApps();
			}

			++retryCount;
		}
	}

	public static interface NewAppListener {

		void onCountChanged(int systemMsg, int newApp);

		void onItemCount(int newItems);
	}

	public void start(Context context, NewAppListener listener) {
		// Stops any earlier poller and pending retry, so calling start twice does not leave two
		// pollers running.
		cancelPolling();
		this.context = context;
		this.listener = listener;
		retryCount = 0;
		startPolling();
		loadState();
		handler.sendEmptyMessageDelayed(0, DELAY_MS);
	}

	private void startPolling() {
		poller = new MsgCountPoller(context, countListener);
		poller.start(POLL_INTERVAL_MS);
	}

	public void stop() {
		cancelPolling();
		appCountListener.destroy();
		countListener.destroy();
		listListener.destroy();
	}

	protected void cancelPolling() {
		if (poller != null) {
			poller.stop();
			poller = null;
		}
		handler.removeMessages(0);
	}

	public void saveState() {
		if (!lastItem.equals("")) {
			saveItem();
		}
	}
}
