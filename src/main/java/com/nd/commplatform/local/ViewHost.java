/*
 * Contract for the frame around a page: its context, content view, loading indicator and closing.
 */
package com.nd.commplatform.local;

import android.content.Context;
import android.view.View;

public interface ViewHost {
	Context getContext();

	View getContentView();

	void showLoading(boolean show);

	void close();
}
