/*
 * Mutable order description built by setters: serial, product id and name, unit price, count and
 * payment description, with no validation of any field.
 */
package com.nd.commplatform.entry;

/**
 * 支付订单
 */
public class NdBuyInfo {
	/**
	 * Until set, strings are null, the price is 0.0 and the count is 0.
	 */
	private String serial;
	private String productId;
	private String productName;
	private double productPrice;
	private int count;
	private String payDescription;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPayDescription() {
		return payDescription;
	}

	public void setPayDescription(String payDescription) {
		this.payDescription = payDescription;
	}
}
