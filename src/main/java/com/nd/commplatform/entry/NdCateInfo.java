/*
 * Immutable pair of a category id and its display name, both set at construction.
 */
package com.nd.commplatform.entry;

/**
 * 商品类别
 */
public class NdCateInfo {
	private String cateId;
	private String cateName;

	public NdCateInfo(String cateId, String cateName) {
		this.cateId = cateId;
		this.cateName = cateName;
	}

	public String getCateId() {
		return cateId;
	}

	public String getCateName() {
		return cateName;
	}
}
