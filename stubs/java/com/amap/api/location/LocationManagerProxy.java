// Stands in for the old AMap location API's LocationManagerProxy: reports the fixes of Android's LocationManager
// (network provider, else GPS) on the main looper; every minTime without a fix it reports null.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private String provider;
	private long interval;
	private final LocationListener updates = location -> handler.post(() -> deliver(location));
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			Location last = null;
			try {
				last = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
			}
			deliver(last);
			if (listener != null)
				handler.postDelayed(this, interval);
		}
	};

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** The AMap provider name ("lbs") is not used: the network provider is taken when on, otherwise GPS. */
	public void requestLocationUpdates(String amapProvider, long minTime, float minDistance, AMapLocationListener l) {
		listener = l;
		interval = minTime;
		provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		try {
			manager.requestLocationUpdates(provider, minTime, minDistance, updates, Looper.getMainLooper());
		} catch (SecurityException e) {
		}
		handler.post(tick);
	}

	public void removeUpdates(AMapLocationListener l) {
		if (l == listener)
			destory();
	}

	public void destory() {
		listener = null;
		handler.removeCallbacks(tick);
		manager.removeUpdates(updates);
	}

	private void deliver(Location location) {
		if (listener == null)
			return;
		String city = null;
		if (location != null && Geocoder.isPresent()) {
			try {
				List<Address> a = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (a != null && !a.isEmpty())
					city = a.get(0).getLocality();
			} catch (IOException e) {
			}
		}
		listener.onLocationChanged(location == null ? null : new AMapLocation(location, city));
	}
}
