/*
 * Saves the longitude, latitude and city of an AMapLocation and reads each back as a string, empty
 * when nothing was saved.
 */
package com.valvaria.yese.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocation;

/**
 * Stores the last location as strings in the "location" file.
 */
public class LocationSharedPreferences {
	private static final String LON = "lon";
	private static final String LOCATION = "location";
	private static final String CITY = "city";
	private static final String LAT = "lat";

	public static void saveLocation(Context mContext, AMapLocation amapLocation) {
		SharedPreferences shaPreferences = mContext.getSharedPreferences(
				LOCATION, mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = shaPreferences.edit();
		// Concatenation with "" turns each value into a string: a latitude of 39.9 becomes "39.9"
		// and a null city becomes "null".
		editor.putString(LON, amapLocation.getLongitude() + "");
		editor.putString(LAT, amapLocation.getLatitude() + "");
		editor.putString(CITY, amapLocation.getCity() + "");
		editor.commit();
	}

	public static String getLon(Context mContext) {
		SharedPreferences shaPreferences = mContext.getSharedPreferences(
				LOCATION, mContext.MODE_PRIVATE);
		// Callers parse the number themselves; an unsaved value comes back as "" rather than null.
		String lontitude = shaPreferences.getString(LON, "");
		return lontitude;
	}
	public static String getLat(Context mContext) {
		SharedPreferences shaPreferences = mContext.getSharedPreferences(
				LOCATION, mContext.MODE_PRIVATE);
		String lat = shaPreferences.getString(LAT, "");
		return lat;
	}
	public static String getCity(Context mContext) {
		SharedPreferences shaPreferences = mContext.getSharedPreferences(
				LOCATION, mContext.MODE_PRIVATE);
		String city = shaPreferences.getString(CITY, "");
		return city;
	}
}
