/*
 * Base view for a platform page, assembled once by build. Subclasses set the public title-bar
 * fields in initTitleBar, return their content from createContentView, and wire controls in
 * initViews. show and refresh run onShow, and release destroys the registered callbacks.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nd.commplatform.NdCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台页面的基类：标题栏设置、内容视图和页面的生命周期
 */
public abstract class NdFrameInnerContent extends FrameLayout {
	public boolean titleBarVisible = true;
	public boolean backButtonVisible = true;
	public String title = "";
	public boolean rightButtonVisible = false;
	public String rightButtonText = "";
	public View.OnClickListener rightButtonListener;
	public boolean rightButtonEnabled = true;
	public boolean closeButtonVisible = true;

	private final List<NdCallbackListener> callbacks = new ArrayList<NdCallbackListener>();
	private ProgressBar loadingView;

	public NdFrameInnerContent(Context context) {
		super(context);
	}

	protected abstract View createContentView(LayoutInflater inflater);

	protected void initTitleBar() {
	}

	protected void initViews(View contentView) {
	}

	protected void onShow(boolean isShow, int nextTag) {
	}

	/**
	 * 建立页面：标题栏设置、内容视图和其中的控件
	 */
	public void build(int view) {
		// The view code becomes the view id, which getContent and refresh compare against.
		setId(view);
		initTitleBar();
		View contentView = createContentView(LayoutInflater.from(getContext()));
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadingView = new ProgressBar(getContext());
		loadingView.setVisibility(View.GONE);
		// Because the spinner is added after the content, it is drawn above it, centred. It stays
		// hidden until showLoading(true), which requires build to have run first.
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		initViews(contentView);
	}

	public void show(boolean isShow, int nextTag) {
		onShow(isShow, nextTag);
	}

	public void showLoading(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 登记回调，页面释放时一并销毁
	 */
	public void addCallback(NdCallbackListener listener) {
		callbacks.add(listener);
	}

	public NdFrameInnerContent getContent(int index) {
		// Returns this page only for its own view code, and null for any other.
		return index == getId() ? this : null;
	}

	public void refresh(int view) {
		if (view == getId()) {
			onShow(true, view);
		}
	}

	/**
	 * Calls destroy on every registered callback, then empties the list so a second release does
	 * nothing.
	 */
	public void release() {
		for (NdCallbackListener callback : callbacks) {
			callback.destroy();
		}
		callbacks.clear();
	}
}
