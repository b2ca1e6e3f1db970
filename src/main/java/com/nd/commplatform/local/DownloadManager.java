/*
 * Runs HTTP POSTs and file downloads on a cached thread pool and reports each outcome to a
 * Downloader on the main thread. submit and start return a new int id and mark it active; every
 * callback goes through post, which runs it only if the id is still active when the main looper
 * reaches it. cancel and stop remove the id, which drops pending callbacks and makes a running
 * file download stop and delete its partial file.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在后台线程收发数据，在主线程回调.
 */
public class DownloadManager
{
	private static DownloadManager instance;

	private final AtomicInteger nextId = new AtomicInteger(1);

	/**
	 * A concurrent set, since worker threads read it while other threads remove ids.
	 */
	private final Set<Integer> active = ConcurrentHashMap.newKeySet();

	private final ExecutorService executor = Executors.newCachedThreadPool();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized DownloadManager getInstance()
	{
		if (instance == null)
		{
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 把 body POST 到 url，应答放入 task
	 */
	public int submit(final String url, final byte[] body, final RequestTask task, final Map<String, String> headers, final Downloader listener, Context context)
	{
		final int id = nextId.getAndIncrement();
		active.add(id);
		executor.execute(new Runnable()
		{
			public void run()
			{
				try
				{
					HttpURLConnection connection = open(url, headers);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
					// Any status other than 200, other 2xx codes included, goes to status() and
					// leaves the task's data unset.
					final int httpCode = connection.getResponseCode();
					if (httpCode != HttpURLConnection.HTTP_OK)
					{
						post(id, new Runnable()
						{
							public void run()
							{
								listener.status(id, httpCode);
							}
						});
						return;
					}
					// The body is fully buffered and stored in the task before complete() is
					// posted, so complete can read it.
					task.setData(readAll(connection.getInputStream()));
					post(id, new Runnable()
					{
						public void run()
						{
							listener.complete(id, httpCode);
						}
					});
				}
				catch (final IOException e)
				{
					post(id, new Runnable()
					{
						public void run()
						{
							listener.error(id, -1, e);
						}
					});
				}
			}
		});
		return id;
	}

	public void cancel(int id, Downloader listener)
	{
		// Removes the id only; an in-flight POST keeps running, but its callbacks are dropped by
		// post.
		active.remove(id);
	}

	/**
	 * 把 url 下载到 savePath，大小未知时总长记为 Integer.MAX_VALUE
	 */
	public int start(final String url, final String savePath, boolean resume, final Map<String, String> headers, final Downloader listener, Context context)
	{
		final int id = nextId.getAndIncrement();
		active.add(id);
		executor.execute(new Runnable()
		{
			public void run()
			{
				File file = new File(savePath);
				try
				{
					HttpURLConnection connection = open(url, headers);
					final int httpCode = connection.getResponseCode();
					// Non-200 goes to result() here rather than status(), before any file is
					// opened.
					if (httpCode != HttpURLConnection.HTTP_OK)
					{
						post(id, new Runnable()
						{
							public void run()
							{
								listener.result(id, httpCode);
							}
						});
						return;
					}
					long length = connection.getContentLengthLong();
					final long total = length < 0 ? Integer.MAX_VALUE : length;
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					long lastReport = 0;
					int read;
					while ((read = in.read(buffer)) != -1)
					{
						// Checked once per chunk of up to 8 KB; a cancelled download closes both
						// streams and deletes the partial file with no callback.
						if (!active.contains(id))
						{
							in.close();
							out.close();
							file.delete();
							return;
						}
						out.write(buffer, 0, read);
						done += read;
						long now = System.currentTimeMillis();
						// At most one progress post per 500 ms; lastReport starts at 0, so the
						// first chunk always reports.
						if (now - lastReport >= 500)
						{
							lastReport = now;
							postProgress(id, listener, done, total);
						}
					}
					in.close();
					out.close();
					// A last progress with the final byte count precedes complete, covering bytes
					// that arrived inside the 500 ms window.
					postProgress(id, listener, done, total);
					post(id, new Runnable()
					{
						public void run()
						{
							listener.complete(id, httpCode);
						}
					});
				}
				catch (final IOException e)
				{
					// Deletes the partial file before reporting code -1 with the exception.
					file.delete();
					post(id, new Runnable()
					{
						public void run()
						{
							listener.error(id, -1, e);
						}
					});
				}
			}
		});
		return id;
	}

	public void stop(int id, Downloader listener)
	{
		cancel(id, listener);
	}

	private void postProgress(final int id, final Downloader listener, final long done, final long total)
	{
		post(id, new Runnable()
		{
			public void run()
			{
				listener.progress(id, done, total);
			}
		});
	}

	/**
	 * Sets 10 s connect and 30 s read timeouts; null headers are skipped.
	 */
	private HttpURLConnection open(String url, Map<String, String> headers) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		if (headers != null)
		{
			for (Map.Entry<String, String> header : headers.entrySet())
			{
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return connection;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, length);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * 任务未取消时在主线程执行
	 */
	private void post(final int id, final Runnable callback)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				// Checked when the Runnable runs, not when it is posted, so a cancel between the
				// two still suppresses the callback.
				if (active.contains(id))
				{
					callback.run();
				}
			}
		});
	}
}
