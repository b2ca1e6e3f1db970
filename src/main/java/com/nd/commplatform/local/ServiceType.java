/*
 * Its only constant's lowercase name becomes a path segment in ProtocolConfig.getUrl.
 */
package com.nd.commplatform.local;

/**
 * 服务类别.
 */
public enum ServiceType
{
	DEFAULT
}
