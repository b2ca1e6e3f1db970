/*
 * Immutable holder for a single account field's string value.
 */
package com.nd.commplatform.local;

/**
 * 账号的一项资料
 */
public class AccountInfo {
	private String value;

	public AccountInfo(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
