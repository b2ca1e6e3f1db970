/*
 * Download callbacks keyed by URL: byte progress, saved path on completion, or failure.
 */
package com.nd.commplatform.local;

public interface DownloadListener {
	void onProgress(String url, long curSize, long fileSize);

	void onComplete(String url, String savePath);

	void onFailed(String url);
}
