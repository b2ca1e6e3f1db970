/*
 * Immutable entry of a page stack: the category and view code a page was opened with, plus the
 * page content itself.
 */
package com.nd.commplatform.local;

import com.nd.commplatform.widget.NdFrameInnerContent;

/**
 * 页面栈中的一页
 */
public class PageRecord {
	public final int category;
	public final int view;
	public final NdFrameInnerContent content;

	public PageRecord(int category, int view, NdFrameInnerContent content) {
		this.category = category;
		this.view = view;
		this.content = content;
	}
}
