/*
 * HashMap with add as another name for put; a repeated key keeps the last value.
 */
package com.nd.commplatform.local;

import java.util.HashMap;

/**
 * 请求参数表.
 */
public class ParamMap<K, V> extends HashMap<K, V>
{
	public void add(K key, V value)
	{
		put(key, value);
	}
}
