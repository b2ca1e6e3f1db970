/*
 * Three settings destinations: password management, personal info and records.
 */
package com.nd.commplatform.entry;

/**
 * 平台设置页
 */
public enum NdSetEnum {
	PASS_MANAGE, SET_PERSON_INFO, RECORDS
}
