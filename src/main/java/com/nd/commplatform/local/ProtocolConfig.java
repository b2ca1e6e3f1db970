/*
 * Builds service URLs from a base that init reads once from a system property.
 */
package com.nd.commplatform.local;

/**
 * 平台协议地址，取自设置 nd.platform.url.
 */
public class ProtocolConfig
{
	public static final String URL_SETTING = "nd.platform.url";

	private static String baseUrl;

	public static void init()
	{
		baseUrl = System.getProperty(URL_SETTING, "http://127.0.0.1:8080");
	}

	public static String getUrl(short serviceId, ServiceType type)
	{
		// init must run first. For example, id 12 with DEFAULT gives the base followed by
		// /default/12.
		return baseUrl + "/" + type.name().toLowerCase() + "/" + serviceId;
	}
}
