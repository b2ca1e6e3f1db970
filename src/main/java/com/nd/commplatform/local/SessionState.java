/*
 * Static session flag and id; RequestEncoder sends sessionId whenever it is non-null.
 */
package com.nd.commplatform.local;

/**
 * 当前会话.
 */
public class SessionState
{
	public static boolean sessionValid = false;

	public static String sessionId = null;
}
