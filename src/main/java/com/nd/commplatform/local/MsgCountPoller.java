/*
 * Repeats a platform query for message counts on the main thread, rescheduling itself after each
 * query until stopped.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;

/**
 * 按间隔向平台查询系统消息数和新应用数，直到停止
 */
public class MsgCountPoller {
	private final Context context;
	private final NdCallbackListener<int[]> listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable poll;

	public MsgCountPoller(Context context, NdCallbackListener<int[]> listener) {
		this.context = context;
		this.listener = listener;
	}

	public void start(final int intervalMs) {
		// Stopping first keeps a single loop alive, so calling start twice does not double the
		// query rate.
		stop();
		poll = new Runnable() {
			public void run() {
				AccountManager.getInstance().queryMessageCounts(context, listener);
				// The delay counts from this run, so with 5000 the queries run at about 0, 5000
				// and 10000 ms after start.
				handler.postDelayed(this, intervalMs);
			}
		};
		handler.post(poll);
	}

	public void stop() {
		if (poll != null) {
			handler.removeCallbacks(poll);
			poll = null;
		}
	}
}
