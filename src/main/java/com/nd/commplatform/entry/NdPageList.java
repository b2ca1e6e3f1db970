/*
 * Immutable pair of one page's items and the total count across all pages; the list reference is
 * stored as given.
 */
package com.nd.commplatform.entry;

import java.util.List;

/**
 * 一页数据和总数
 */
public class NdPageList<T> {
	private List<T> list;
	private int totalCount;

	public NdPageList(List<T> list, int totalCount) {
		this.list = list;
		this.totalCount = totalCount;
	}

	public List<T> getList() {
		return list;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
