// Stand-in for AMap location (com.amap.api.location): which device providers the client uses.
package com.amap.api.location;

public class AMapLocationClientOption {
	/** Battery_Saving: network only; Device_Sensors: GPS only; Hight_Accuracy: both. */
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.locationMode = mode;
		return this;
	}

	/**
	 * This getter is package-private in this stub, but public in AMap's option.
	 */
	AMapLocationMode getLocationMode() {
		return locationMode;
	}
}
