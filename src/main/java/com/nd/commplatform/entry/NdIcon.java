/*
 * Mutable icon record: an id, a decoded Bitmap and a checksum string.
 */
package com.nd.commplatform.entry;

import android.graphics.Bitmap;

public class NdIcon {
	private String id;
	private Bitmap img;
	private String checkSum;
	private int dimension;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Bitmap getImg() {
		return img;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	/**
	 * Dimension has a setter but no getter, so outside code can only write it.
	 */
	public void setDimension(int dimension) {
		this.dimension = dimension;
	}
}
