/*
 * Immutable payment outcome: success flag plus the purchased goods name, set once in the
 * constructor.
 */
package com.nd.commplatform.entry;

/**
 * 订单的支付结果
 */
public class NdPayResultInfo {
	private boolean success;
	private String goodsName;

	public NdPayResultInfo(boolean success, String goodsName) {
		this.success = success;
		this.goodsName = goodsName;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getGoodsName() {
		return goodsName;
	}
}
