/*
 * Immutable store item: product id, name and an int fee type fixed by the constructor, with
 * getters only.
 */
package com.nd.commplatform.entry;

/**
 * 虚拟商店中的商品
 */
public class NdCommodityInfo {
	private String productId;
	private String productName;
	private int feeType;

	public NdCommodityInfo(String productId, String productName, int feeType) {
		this.productId = productId;
		this.productName = productName;
		this.feeType = feeType;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getFeeType() {
		return feeType;
	}
}
