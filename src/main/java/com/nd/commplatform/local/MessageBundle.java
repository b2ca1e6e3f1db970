/*
 * Pairs a fixed id with a mutable key-value map of extras.
 */
package com.nd.commplatform.local;

import java.util.HashMap;

/**
 * 传给页面的参数
 */
public class MessageBundle {
	private final int id;
	private final HashMap<String, Object> extras = new HashMap<String, Object>();

	public MessageBundle(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void putExtra(String key, Object value) {
		extras.put(key, value);
	}

	public Object getExtra(String key) {
		return extras.get(key);
	}

	/**
	 * Returns the live map, so changes made through it show in getExtra.
	 */
	public HashMap<String, Object> getExtras() {
		return extras;
	}

	/**
	 * Clears only the extras; the id stays.
	 */
	public void recycle() {
		extras.clear();
	}
}
