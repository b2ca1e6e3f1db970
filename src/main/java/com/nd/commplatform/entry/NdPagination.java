/*
 * Paging request with defaults page 1 and size 10; setters accept any value without checks.
 */
package com.nd.commplatform.entry;

/**
 * 分页请求：页码从 1 开始
 */
public class NdPagination {
	private int pageIndex = 1;
	private int pageSize = 10;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
