/*
 * Contract for a screen that hosts platform pages. It keeps one Stack of PageRecord per category,
 * moves between pages by view code, exposes its activity, frame and current view, and is told when
 * the login state changes.
 */
package com.nd.commplatform.local;

import android.app.Activity;

import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.Stack;

/**
 * 承载平台页面的界面，每个分类一个页面栈
 */
public interface PageHost {
	Stack<PageRecord> getPageStack(int category);

	void switchToPage(int category, int view, boolean refresh);

	void showPage(int category, int view);

	void openPage(int view);

	void hidePageAt(int index);

	void updatePage(int view, boolean shouldPush);

	void replacePage(int view);

	void refreshPage();

	void recreatePage();

	void popPage(int category);

	void pausePage(int view);

	void finishPage();

	Activity getActivity();

	int getCurrentView();

	int indexOfContent(NdFrameInnerContent content);

	ViewHost getFrame();

	void onLoginStateChanged(boolean loggedIn);
}
