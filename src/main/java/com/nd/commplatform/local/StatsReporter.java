/*
 * Holds process-wide static state: a map from kind to the latest ScoreRecord, plus one pending
 * callback and its result. fireCallback delivers that callback at most once, and only when a
 * KIND_BUY entry is present, which it then consumes.
 */
package com.nd.commplatform.local;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.util.HashMap;

public final class StatsReporter
{
	private static HashMap<Integer, ScoreRecord> entries;

	private static NdCallbackListener<NdVirtualPayResult> callback;
	
	private static NdVirtualPayResult result;

	public static final int KIND_LOGIN = 1;
	
	public static final int KIND_BUY = 2;
	
	public static final int KIND_THREE = 3;

	public static int counter = 0;
	
	public static void clear()
	{
		resetCallbacks();
		
		if (entries != null)
		{
			entries.clear();
			entries = null;
		}
	}
	
	public static void removeEntry(int kind)
	{
		if (entries != null)
		{
			entries.remove(kind);	
		}
	}
	
	public static void putEntry(int kind, int score)
	{
		if (entries == null)
		{
			entries = new HashMap<Integer, ScoreRecord>();
		}
		
		// Replaces any earlier entry, so each kind keeps only its latest score.
		entries.remove(kind);
		
		entries.put(kind, new ScoreRecord(kind, score));
	}

	public static void setCallback(NdCallbackListener<NdVirtualPayResult> callback) {
		StatsReporter.callback = callback;
	}
	
	public static void setResult(NdVirtualPayResult result) {
		StatsReporter.result = result;
	}
	
	public static void resetCallbacks()
	{
		callback = null;
		result = null;
	}
	
	public static void clearEntry(int kind)
	{
		if (entries != null)
		{
			entries.remove(kind);
		}
	}
	
	public static void fireCallback()
	{		
		NdCallbackListener<NdVirtualPayResult> cb = callback;
		
		NdVirtualPayResult result = StatsReporter.result;
		
		// Callback and result are cleared before the check, so when no KIND_BUY entry exists the
		// callback is dropped rather than kept. It must be set again before the next fire.
		resetCallbacks();
		
		if (cb != null && hasEntry(KIND_BUY))
		{
			int score = getScore(KIND_BUY);
			
			removeEntry(KIND_BUY);
			
			// The stored score is passed as the status code.
			cb.callback(score, result);
		}
	}
	
	public static boolean hasEntry(int kind)
	{
		return entries != null && entries.get(kind) != null;
	}
	
	public static int getScore(int kind)
	{
		if (entries == null)
		{
			kind = 0;
		}
		else
		{
			ScoreRecord sr = entries.get(kind);
			
			// kind is reused as the return value; a missing map or a missing entry yields 0.
			kind = sr == null ? 0 : sr.score;
		}
		
		return kind;
	}
}
