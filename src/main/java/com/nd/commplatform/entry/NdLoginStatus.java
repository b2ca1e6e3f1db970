/*
 * Three login states: not logged in, guest and full account.
 */
package com.nd.commplatform.entry;

public enum NdLoginStatus {
	NotLogin, GuestLogin, AccountLogin
}
