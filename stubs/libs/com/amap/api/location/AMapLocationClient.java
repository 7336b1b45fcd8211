// Stand-in for AMap location (com.amap.api.location): takes fixes from Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * startLocation requests updates from the GPS and/or network providers (by the option's mode)
 * and delivers each fix on the main thread with error code 0. Without the permission or an
 * enabled provider it delivers one location with a non-zero code instead.
 */
public class AMapLocationClient {
	public static final int ERROR_NO_PERMISSION = 12;
	public static final int ERROR_NO_PROVIDER = 13;

	private final LocationManager manager;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		List<String> providers = new ArrayList<String>();
		AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
		if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		int requested = 0;
		try {
			for (String provider : providers) {
				if (manager.isProviderEnabled(provider)) {
					// The 2000 ms update interval is fixed here; AMap's option can change it with
					// setInterval, which this stub's option lacks.
					manager.requestLocationUpdates(provider, 2000, 0, updates, Looper.getMainLooper());
					requested++;
				}
			}
		} catch (SecurityException e) {
			fail(ERROR_NO_PERMISSION, "no location permission");
			return;
		}
		if (requested == 0) {
			fail(ERROR_NO_PROVIDER, "no location provider is enabled");
		}
	}

	public void stopLocation() {
		manager.removeUpdates(updates);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void fail(final int code, final String info) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(new AMapLocation(code, info));
				}
			}
		});
	}
}
