/*
 * Hosts platform pages inside one activity: each category id maps to its own stack of PageRecords,
 * and the current category's top page fills the frame under a shared title bar. The PageHost
 * methods change these stacks through push, display and showTopOrFinish, which hide the old top,
 * build the new content and copy the page's title-bar fields onto the bar. Page content is
 * released when it leaves its stack or when the activity is destroyed, and emptying the current
 * stack finishes the activity.
 */
package com.nd.commplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.local.ActivityNavigator;
import com.nd.commplatform.local.MessageBundle;
import com.nd.commplatform.local.PageHost;
import com.nd.commplatform.local.PageRecord;
import com.nd.commplatform.local.PasswordChangeContent;
import com.nd.commplatform.local.PhoneBindContent;
import com.nd.commplatform.local.PromotionListContent;
import com.nd.commplatform.local.ResourceIds;
import com.nd.commplatform.local.UinEditContent;
import com.nd.commplatform.local.ViewHost;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 平台控制中心：按分类保存页面栈，显示当前页面和它的标题栏
 */
public class SNSControlCenterActivity extends Activity implements PageHost, ViewHost {
	public static final int VIEW_UIN_EDIT = 204;
	public static final int VIEW_PHONE_BIND = 4003;
	public static final int VIEW_PASSWORD_CHANGE = 4006;
	public static final int VIEW_APP_CENTER = 5001;

	/**
	 * Stacks keyed by category and created lazily by stack(); index 0 is each stack's bottom page.
	 */
	private final HashMap<Integer, Stack<PageRecord>> mPages = new HashMap<Integer, Stack<PageRecord>>();
	/**
	 * Category whose top page is on screen; openPage, replacePage, updatePage and finishPage act
	 * on it.
	 */
	private int mCategory;
	private View mRoot;
	private View mTitleBar;
	private TextView mTitle;
	private Button mBack;
	private Button mRight;
	private Button mClose;
	private View mProgress;
	private FrameLayout mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = LayoutInflater.from(this).inflate(ResourceIds.LayoutIds.titleBarLayout, root, false);
		root.addView(mTitleBar);
		mTitle = (TextView) mTitleBar.findViewById(ResourceIds.ViewIds.titleBarTitle);
		mBack = (Button) mTitleBar.findViewById(ResourceIds.ViewIds.titleBarBack);
		mRight = (Button) mTitleBar.findViewById(ResourceIds.ViewIds.titleBarRight);
		mClose = (Button) mTitleBar.findViewById(ResourceIds.ViewIds.titleBarClose);
		mProgress = mTitleBar.findViewById(ResourceIds.ViewIds.titleBarProgress);
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishPage();
			}
		});
		mClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		mContainer = new FrameLayout(this);
		mContainer.setId(ResourceIds.ViewIds.pageContent);
		// Height 0 with weight 1 makes the page frame fill all space below the title bar.
		root.addView(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mRoot = root;
		setContentView(root);

		ActivityNavigator.setHost(this);
		// Missing extras arrive as -1, so category -1 gets its own stack and view -1 falls through
		// to PlainPage.
		showPage(getIntent().getIntExtra(ActivityNavigator.EXTRA_CATEGORY, -1), getIntent().getIntExtra(ActivityNavigator.EXTRA_VIEW, -1));
	}

	@Override
	protected void onDestroy() {
		// Releases pages in every category, not only the current one, before dropping the stacks.
		for (Stack<PageRecord> pages : mPages.values()) {
			for (PageRecord page : pages) {
				page.content.release();
			}
		}
		mPages.clear();
		// Clears the navigator's host only while it still points at this activity, leaving a host
		// set by another instance in place.
		if (ActivityNavigator.getActivity() == this) {
			ActivityNavigator.setHost(null);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finishPage();
	}

	protected NdFrameInnerContent createPage(int view) {
		switch (view) {
		case VIEW_PASSWORD_CHANGE:
			return new PasswordChangeContent(this);
		case VIEW_PHONE_BIND:
			return new PhoneBindContent(this);
		case VIEW_UIN_EDIT:
			return new UinEditContent(this);
		case VIEW_APP_CENTER:
			return new AppCenterPage(this);
		default:
			return new PlainPage(this);
		}
	}

	/**
	 * Returns the category's stack, storing a new empty one on first use, so callers never see
	 * null.
	 */
	private Stack<PageRecord> stack(int category) {
		Stack<PageRecord> pages = mPages.get(category);
		if (pages == null) {
			pages = new Stack<PageRecord>();
			mPages.put(category, pages);
		}
		return pages;
	}

	/**
	 * Unlike stack(), creates nothing: null when the current category has no stack yet or it is
	 * empty.
	 */
	private PageRecord current() {
		Stack<PageRecord> pages = mPages.get(mCategory);
		return pages == null || pages.isEmpty() ? null : pages.peek();
	}

	/**
	 * The old top gets show(false) with the incoming view id before mCategory changes; the new
	 * content is then built, pushed and displayed with notify so it gets show(true).
	 */
	private void push(int category, int view) {
		PageRecord top = current();
		if (top != null) {
			top.content.show(false, view);
		}
		mCategory = category;
		NdFrameInnerContent content = createPage(view);
		content.build(view);
		PageRecord record = new PageRecord(category, view, content);
		stack(category).push(record);
		display(record, true);
	}

	/**
	 * With notify false the page is re-attached and the bar updated without a show call; the right
	 * button's listener is replaced on every display.
	 */
	private void display(PageRecord record, boolean notify) {
		mContainer.removeAllViews();
		mContainer.addView(record.content);
		NdFrameInnerContent page = record.content;
		if (notify) {
			page.show(true, record.view);
		}
		mTitleBar.setVisibility(page.titleBarVisible ? View.VISIBLE : View.GONE);
		mTitle.setText(page.title);
		mBack.setVisibility(page.backButtonVisible ? View.VISIBLE : View.GONE);
		mRight.setVisibility(page.rightButtonVisible ? View.VISIBLE : View.GONE);
		mRight.setText(page.rightButtonText);
		mRight.setEnabled(page.rightButtonEnabled);
		mRight.setOnClickListener(page.rightButtonListener);
		mClose.setVisibility(page.closeButtonVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * An emptied stack closes the activity; otherwise the new top is shown again with show(true).
	 */
	private void showTopOrFinish(Stack<PageRecord> pages) {
		if (pages.isEmpty()) {
			finish();
		} else {
			display(pages.peek(), true);
		}
	}

	public Stack<PageRecord> getPageStack(int category) {
		return mPages.get(category);
	}

	/**
	 * A matching top only switches category and redisplays, calling show only if refresh is true;
	 * otherwise a page is pushed, e.g. top 4003 and request 4006 pushes a password-change page.
	 */
	public void switchToPage(int category, int view, boolean refresh) {
		Stack<PageRecord> pages = stack(category);
		if (!pages.isEmpty() && pages.peek().view == view) {
			mCategory = category;
			display(pages.peek(), refresh);
		} else {
			push(category, view);
		}
	}

	public void showPage(int category, int view) {
		push(category, view);
	}

	public void openPage(int view) {
		push(mCategory, view);
	}

	public void pausePage(int view) {
		push(mCategory, view);
	}

	/**
	 * Index counts from the bottom (0 is the first page); out-of-range values do nothing.
	 */
	public void hidePageAt(int index) {
		Stack<PageRecord> pages = stack(mCategory);
		if (index >= 0 && index < pages.size()) {
			pages.remove(index).content.release();
			showTopOrFinish(pages);
		}
	}

	public void updatePage(int view, boolean shouldPush) {
		Stack<PageRecord> pages = stack(mCategory);
		int index = -1;
		// Later matches overwrite index, so the topmost one wins: views [204, 4003, 204, 4006] and
		// view 204 give index 2, and only 4006 is popped.
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).view == view) {
				index = i;
			}
		}
		if (shouldPush || index < 0) {
			push(mCategory, view);
			return;
		}
		while (pages.size() > index + 1) {
			pages.pop().content.release();
		}
		display(pages.peek(), true);
	}

	/**
	 * The old top is removed before push, so the page beneath it receives the show(false) call.
	 */
	public void replacePage(int view) {
		Stack<PageRecord> pages = stack(mCategory);
		if (!pages.isEmpty()) {
			pages.pop().content.release();
		}
		push(mCategory, view);
	}

	public void refreshPage() {
		PageRecord top = current();
		if (top != null) {
			top.content.refresh(top.view);
		}
	}

	public void recreatePage() {
		PageRecord top = current();
		if (top != null) {
			replacePage(top.view);
		}
	}

	/**
	 * Only a pop in the current category changes the screen; a background category can empty
	 * without finishing the activity.
	 */
	public void popPage(int category) {
		Stack<PageRecord> pages = stack(category);
		if (!pages.isEmpty()) {
			pages.pop().content.release();
		}
		if (category == mCategory) {
			showTopOrFinish(pages);
		}
	}

	public void finishPage() {
		popPage(mCategory);
	}

	public Activity getActivity() {
		return this;
	}

	public int getCurrentView() {
		PageRecord top = current();
		return top == null ? -1 : top.view;
	}

	public int indexOfContent(NdFrameInnerContent content) {
		Stack<PageRecord> pages = stack(mCategory);
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).content == content) {
				return i;
			}
		}
		return -1;
	}

	public ViewHost getFrame() {
		return this;
	}

	/**
	 * Login refreshes the top page in place; logout closes the whole control center.
	 */
	public void onLoginStateChanged(boolean loggedIn) {
		if (loggedIn) {
			refreshPage();
		} else {
			finish();
		}
	}

	public Context getContext() {
		return this;
	}

	public View getContentView() {
		return mRoot;
	}

	public void showLoading(boolean show) {
		mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void close() {
		finish();
	}

	/**
	 * 应用中心：推广应用列表
	 */
	static class AppCenterPage extends NdFrameInnerContent {
		private final PromotionListContent mList;

		AppCenterPage(Activity activity) {
			super(activity);
			mList = new PromotionListContent(activity);
			titleBarVisible = false;
		}

		@Override
		protected View createContentView(LayoutInflater inflater) {
			return mList.createView();
		}

		@Override
		protected void onShow(boolean isShow, int nextTag) {
			if (isShow) {
				mList.loadIfNeeded();
			}
		}

		@Override
		public void release() {
			super.release();
			mList.release();
		}
	}

	/**
	 * 项目中没有的平台功能：显示功能名和收到的参数
	 */
	static class PlainPage extends NdFrameInnerContent {
		private TextView mText;

		PlainPage(Context context) {
			super(context);
		}

		@Override
		protected View createContentView(LayoutInflater inflater) {
			mText = new TextView(getContext());
			return mText;
		}

		@Override
		protected void onShow(boolean isShow, int nextTag) {
			// The bundle is found by this view's id; when hidden or without a bundle the text
			// stays as it was.
			MessageBundle bundle = ActivityNavigator.getPage(getId());
			if (!isShow || bundle == null) {
				return;
			}
			StringBuilder text = new StringBuilder();
			for (Map.Entry<String, Object> extra : bundle.getExtras().entrySet()) {
				// The feature extra becomes the title instead of a line: {feature=Forum, uid=7}
				// yields the text Forum then uid: 7.
				if (extra.getKey().equals("feature")) {
					title = String.valueOf(extra.getValue());
				} else {
					text.append(extra.getKey()).append(": ").append(extra.getValue()).append('\n');
				}
			}
			// Prepending after the loop puts the title first whatever order the extras come in.
			text.insert(0, title + "\n");
			mText.setText(text.toString());
		}
	}
}
