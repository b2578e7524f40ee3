/*
 * Runs a one-shot location lookup through the map SDK's location proxy and reports the result to
 * one registered listener. startLocate sets the locating status and subscribes, and each callback
 * either saves and reports a non-null fix or counts a null one toward the retry limit. Both
 * outcomes end in stopLocate, which releases the proxy and resets the counter.
 */
package com.valvaria.yese.ui.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.valvaria.yese.shared.LocationSharedPreferences;
import com.valvaria.yese.ui.util.loveframework.L;

/**
 * 类描述：更新定位信息
 */
public class LocationManager implements AMapLocationListener {

	public static final String ONLOCATING_MARKER = "正在定位";
	public static final String ONLOCATE_SUCCEED_MARKER = "定位成功";
	public static final String ONLOCATE_FAILED_MARKER = "定位失败";

	/**
	 * Process-wide singleton; getInstance keeps the first Context it receives and ignores any
	 * Context passed on later calls.
	 */
	private static LocationManager mLocationManager;

	private Context mContext;
	private LocationChangeListener mLocationChangeListener;
	private LocationManagerProxy mAmapLocationManager;
	// 定位最多定几次
	private int mMaxLocateTimes = 5;
	/**
	 * Number of callbacks since the last stopLocate; it is compared against mMaxLocateTimes only
	 * when a fix is null.
	 */
	private int mLocateTimes;
	/**
	 * Null until the first startLocate, then set to one of the three marker strings.
	 */
	private String mLocateStatus;

	private LocationManager(Context context) {
		mContext = context;
		L.l("LocationManager init......");
	}

	public static LocationManager getInstance(Context context) {
		if (mLocationManager == null) {
			mLocationManager = new LocationManager(context);
		}
		return mLocationManager;
	}

	/**
	 * 使用网络定位，正在定位时不重复启动
	 */
	public void startLocate() {
		// Equality with the locating marker is the only guard, and a null status on first use
		// passes it, so the first call always subscribes.
		if (!ONLOCATING_MARKER.equals(getStatus())) {
			L.l("LocationManager startLocate()......");
			setStatus(ONLOCATING_MARKER);
			mAmapLocationManager = LocationManagerProxy.getInstance(mContext);
			mAmapLocationManager.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		mLocateTimes += 1;
		// The first non-null fix is persisted, reported and ends locating.
		if (location != null) {
			setStatus(ONLOCATE_SUCCEED_MARKER);
			LocationSharedPreferences.saveLocation(mContext, location);
			if (mLocationChangeListener != null) {
				mLocationChangeListener.onLocateSucceed(location.getCity(),
						location.getLatitude() + "", location.getLongitude() + "");
			}
			stopLocate();
		} else {
			// With the default limit of 5, the fifth null callback in a row reports failure,
			// because a non-null fix stops locating and resets the count.
			if (mLocateTimes >= mMaxLocateTimes) {
				L.l("LocationManager locate failed......");
				setStatus(ONLOCATE_FAILED_MARKER);

				if (mLocationChangeListener != null) {
					mLocationChangeListener.onLocateFailed();
				}
				// The listener is dropped after a failure but kept after a success, so callers
				// must register it again before retrying a failed lookup.
				mLocationChangeListener = null;
				stopLocate();
			}
		}

	}

	/**
	 * The listener interface requires this method; plain platform Location updates are ignored
	 * here.
	 */
	@Override
	public void onLocationChanged(Location location) {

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

	public void stopLocate() {
		L.l("LocationManager stop locate......");
		// Clearing the field makes a repeated stopLocate skip this block, while the counter is
		// reset either way.
		if (mAmapLocationManager != null) {
			mAmapLocationManager.removeUpdates(this);
			mAmapLocationManager.destory();
			mAmapLocationManager = null;
		}
		mLocateTimes = 0;
	}

	private void setStatus(String statusMarker) {
		mLocateStatus = statusMarker;
	}

	public void setLocationChangeListener(
			LocationChangeListener mLocationChangeListener) {
		this.mLocationChangeListener = mLocationChangeListener;
	}

	public String getStatus() {
		return mLocateStatus;
	}

	/**
	 * 
	 * 类描述：定位成功和失败
	 */
	public interface LocationChangeListener {
		/**
		 * The first argument receives the fix's city, and the coordinates arrive as decimal
		 * strings built by string concatenation.
		 */
		public abstract void onLocateSucceed(String address, String latitude,
				String longitude);

		public abstract void onLocateFailed();
	}

}
