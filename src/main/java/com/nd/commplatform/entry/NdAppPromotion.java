/*
 * Promoted app record that can travel in Intents and Bundles as a Parcelable: the protected Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR is what
 * Android uses to rebuild instances and arrays.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推广应用
 */
public class NdAppPromotion implements Parcelable {
	private int appId;
	private String appName;
	private String iconChecksum;
	private String awardName;
	private int awardCount;
	private String desc;
	private String ext;

	public NdAppPromotion() {
	}

	/**
	 * Reads ints and strings in the same order writeToParcel writes them; adding or reordering a
	 * field in one place without the other shifts every later value.
	 */
	protected NdAppPromotion(Parcel in) {
		appId = in.readInt();
		appName = in.readString();
		iconChecksum = in.readString();
		awardName = in.readString();
		awardCount = in.readInt();
		desc = in.readString();
		ext = in.readString();
	}

	/**
	 * Android finds this field by name when unparcelling, so it must stay public, static and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<NdAppPromotion> CREATOR = new Parcelable.Creator<NdAppPromotion>() {
		public NdAppPromotion createFromParcel(Parcel in) {
			return new NdAppPromotion(in);
		}

		public NdAppPromotion[] newArray(int size) {
			return new NdAppPromotion[size];
		}
	};

	/**
	 * 0 means no file descriptors among the contents.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(appId);
		out.writeString(appName);
		out.writeString(iconChecksum);
		out.writeString(awardName);
		out.writeInt(awardCount);
		out.writeString(desc);
		out.writeString(ext);
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconChecksum() {
		return iconChecksum;
	}

	public void setIconChecksum(String iconChecksum) {
		this.iconChecksum = iconChecksum;
	}

	public String getAwardName() {
		return awardName;
	}

	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}

	public int getAwardCount() {
		return awardCount;
	}

	public void setAwardCount(int awardCount) {
		this.awardCount = awardCount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
