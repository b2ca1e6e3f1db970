/*
 * Immutable virtual-goods purchase result pairing an int error code with its description text.
 */
package com.nd.commplatform.entry;

/**
 * 虚拟商品购买结果
 */
public class NdVirtualPayResult {
	private int errorCode;
	private String errDesc;

	public NdVirtualPayResult(int errorCode, String errDesc) {
		this.errorCode = errorCode;
		this.errDesc = errDesc;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrDesc() {
		return errDesc;
	}
}
