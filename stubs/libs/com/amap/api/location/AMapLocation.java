// Stand-in for AMap location (com.amap.api.location): a fix from the device with an error code and info.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo;

	/** A good fix: error code 0. */
	public AMapLocation(Location location) {
		super(location);
		errorCode = 0;
		errorInfo = "success";
	}

	/** A failure: a non-zero error code and its text. */
	public AMapLocation(int errorCode, String errorInfo) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
