/*
 * Holds at most one listener for each of five transfer events (complete, status, error, result and
 * progress) and lets code in this package fire them. Public setters store the listener; the
 * package-private methods pass their arguments to it unchanged.
 */
package com.nd.commplatform.local;

/**
 * 一次传输的监听集合.
 */
public class Downloader
{
	public interface CompleteListener
	{
		void onComplete(int id, int code);
	}

	public interface StatusListener
	{
		void onStatus(int id, int localCode);
	}

	public interface ErrorListener
	{
		void onError(int id, int code, Exception e);
	}

	public interface ResultListener
	{
		void onResult(int id, int status);
	}

	public interface ProgressListener
	{
		void onProgress(int id, long curSize, long fileSize);
	}

	private CompleteListener completeListener;

	private ResultListener resultListener;

	private ProgressListener progressListener;

	private StatusListener statusListener;

	private ErrorListener errorListener;

	/**
	 * Each setter replaces any earlier listener of its kind. Passing null stops that event from
	 * being delivered.
	 */
	public void setCompleteListener(CompleteListener listener)
	{
		completeListener = listener;
	}

	public void setStatusListener(StatusListener listener)
	{
		statusListener = listener;
	}

	public void setErrorListener(ErrorListener listener)
	{
		errorListener = listener;
	}

	public void setResultListener(ResultListener listener)
	{
		resultListener = listener;
	}

	public void setProgressListener(ProgressListener listener)
	{
		progressListener = listener;
	}

	/**
	 * The dispatch methods below share one rule: with no listener set, the event is dropped, not
	 * queued. Events fired before the matching setter runs are lost.
	 */
	void result(int id, int status)
	{
		if (resultListener != null)
		{
			resultListener.onResult(id, status);
		}
	}

	void progress(int id, long curSize, long fileSize)
	{
		if (progressListener != null)
		{
			progressListener.onProgress(id, curSize, fileSize);
		}
	}

	void complete(int id, int code)
	{
		if (completeListener != null)
		{
			completeListener.onComplete(id, code);
		}
	}

	void status(int id, int localCode)
	{
		if (statusListener != null)
		{
			statusListener.onStatus(id, localCode);
		}
	}

	void error(int id, int code, Exception e)
	{
		if (errorListener != null)
		{
			errorListener.onError(id, code, e);
		}
	}
}
