/*
 * Immutable result: count of new apps plus an upToTime string kept as received, unparsed.
 */
package com.nd.commplatform.entry;

/**
 * 新应用数：某时刻之后上架的应用个数，以及其中最新的时间
 */
public class NdNewAppCount {
	private int count;
	private String upToTime;

	public NdNewAppCount(int count, String upToTime) {
		this.count = count;
		this.upToTime = upToTime;
	}

	public int getCount() {
		return count;
	}

	public String getUpToTime() {
		return upToTime;
	}
}
