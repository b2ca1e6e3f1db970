/*
 * Purchased product record that is Parcelable together with its nested NdProductAuthInfo; the
 * Parcel constructor reads two strings, the int fee type and then the nested object, matching
 * writeToParcel.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户已购买的商品
 */
public class NdPurchasedProductInfo implements Parcelable {
	private String productId;
	private String productName;
	private int feeType;
	private NdProductAuthInfo productAuthInfo;

	public NdPurchasedProductInfo(String productId, String productName, int feeType, NdProductAuthInfo productAuthInfo) {
		this.productId = productId;
		this.productName = productName;
		this.feeType = feeType;
		this.productAuthInfo = productAuthInfo;
	}

	protected NdPurchasedProductInfo(Parcel in) {
		// readParcelable needs NdProductAuthInfo's class loader to find its CREATOR; arguments are
		// read left to right, so their order must match writeToParcel.
		this(in.readString(), in.readString(), in.readInt(), (NdProductAuthInfo) in.readParcelable(NdProductAuthInfo.class.getClassLoader()));
	}

	public static final Parcelable.Creator<NdPurchasedProductInfo> CREATOR = new Parcelable.Creator<NdPurchasedProductInfo>() {
		public NdPurchasedProductInfo createFromParcel(Parcel in) {
			return new NdPurchasedProductInfo(in);
		}

		public NdPurchasedProductInfo[] newArray(int size) {
			return new NdPurchasedProductInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(productId);
		out.writeString(productName);
		out.writeInt(feeType);
		// writeParcelable records the class name before the object and accepts null, so a purchase
		// without auth info still round-trips.
		out.writeParcelable(productAuthInfo, flags);
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getFeeType() {
		return feeType;
	}

	public NdProductAuthInfo getProductAuthInfo() {
		return productAuthInfo;
	}

	public void setProductAuthInfo(NdProductAuthInfo productAuthInfo) {
		this.productAuthInfo = productAuthInfo;
	}
}
