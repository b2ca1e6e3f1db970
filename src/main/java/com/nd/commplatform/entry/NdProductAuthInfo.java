/*
 * Immutable authorization record that crosses Intent boundaries as a Parcelable; the Parcel
 * constructor delegates to the main constructor, reading values in writeToParcel's order.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已购商品的使用授权：剩余次数（-1 为无限）、是否可在本机使用、订阅的起止时间
 */
public class NdProductAuthInfo implements Parcelable {
	private int remainCnt;
	private boolean usableOnCurrentDevice;
	private String startTime;
	private String endTime;

	public NdProductAuthInfo(int remainCnt, boolean usableOnCurrentDevice, String startTime, String endTime) {
		this.remainCnt = remainCnt;
		this.usableOnCurrentDevice = usableOnCurrentDevice;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	protected NdProductAuthInfo(Parcel in) {
		// Java evaluates arguments left to right, so the reads run in field order; the boolean
		// travels as an int, and any non-zero value reads back true.
		this(in.readInt(), in.readInt() != 0, in.readString(), in.readString());
	}

	public static final Parcelable.Creator<NdProductAuthInfo> CREATOR = new Parcelable.Creator<NdProductAuthInfo>() {
		public NdProductAuthInfo createFromParcel(Parcel in) {
			return new NdProductAuthInfo(in);
		}

		public NdProductAuthInfo[] newArray(int size) {
			return new NdProductAuthInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(remainCnt);
		// Writes 1 or 0 because the boolean is sent as an int.
		out.writeInt(usableOnCurrentDevice ? 1 : 0);
		out.writeString(startTime);
		out.writeString(endTime);
	}

	public int getRemainCnt() {
		return remainCnt;
	}

	public boolean isUsableOnCurrentDevice() {
		return usableOnCurrentDevice;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
