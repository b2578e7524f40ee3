// Stands in for the old AMap location API's AMapLocation: an Android Location plus its city.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city;

	AMapLocation(Location location, String city) {
		super(location);
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
