/*
 * Saves and reads one boolean flag per type in the private "problem" file, and can clear them all.
 */
package com.valvaria.yese.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags are keyed "is_location" plus type in their own "problem" file.
 */
public class SaveProblemPreferences {
	private static final String PROBLEM = "problem";
	private static final String IS_LOCATION = "is_location";

	public static void saveProblemInfo(Context context,boolean isnet,String type) {
		SharedPreferences problemPreferences = context.getSharedPreferences(
				PROBLEM, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = problemPreferences.edit();
		// The type is appended to the key, e.g. type "2" gives "is_location2", so each type has
		// its own flag; a null type gives "is_locationnull".
		editor.putBoolean(IS_LOCATION+ type, isnet);
		editor.commit();
	}

	public static boolean getProblemInfo(Context context,String type) {
		SharedPreferences problemPreferences = context.getSharedPreferences(
				PROBLEM, Context.MODE_PRIVATE);

		// False for a type that was never saved.
		return problemPreferences.getBoolean(IS_LOCATION+ type, false);
		
	}
	
	/**
	 * Clears every saved flag.
	 */
	public static void clearIsnet(Context context){
		SharedPreferences problemPreferences = context.getSharedPreferences(
				PROBLEM, Context.MODE_PRIVATE);
		problemPreferences.edit().clear().commit();
	};

}
