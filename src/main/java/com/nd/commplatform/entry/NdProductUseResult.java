/*
 * Immutable outcome of using a purchased product: success flag, error description, fee type and
 * authorization info, which the constructor stores even when null.
 */
package com.nd.commplatform.entry;

/**
 * 使用已购商品的结果
 */
public class NdProductUseResult {
	private boolean success;
	private String errDesc;
	private int feeType;
	private NdProductAuthInfo productAuthInfo;

	public NdProductUseResult(boolean success, String errDesc, int feeType, NdProductAuthInfo productAuthInfo) {
		this.success = success;
		this.errDesc = errDesc;
		this.feeType = feeType;
		this.productAuthInfo = productAuthInfo;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getErrDesc() {
		return errDesc;
	}

	public int getFeeType() {
		return feeType;
	}

	public NdProductAuthInfo getProductAuthInfo() {
		return productAuthInfo;
	}
}
