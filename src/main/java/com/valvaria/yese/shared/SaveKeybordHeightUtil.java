/*
 * Stores the soft keyboard height as one int in a preferences file named by the package name plus
 * "keybord_height", and reads or clears it.
 */
package com.valvaria.yese.shared;

import android.content.Context;
import android.content.SharedPreferences;

import netlib.util.AppUtil;

/**
 * 保存软键盘的高度
 * 
 */
public class SaveKeybordHeightUtil {
	private static final String PREFERENCES_NAME = "keybord_height";

	private static final String HEIGHT = "height";

	/**
	 * 获取软键盘高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getKeybordHeight(Context context) {
		// All three methods build the same file name, so they share one file.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				AppUtil.getPackageName(context) + PREFERENCES_NAME, Context.MODE_PRIVATE);
		// 0 means no height has been saved yet.
		int keybord_height = sharedPreferences.getInt(HEIGHT, 0);
		return keybord_height;

	}

	public static void saveKeybordHeight(Context context, int keybord_height) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				AppUtil.getPackageName(context) + PREFERENCES_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(HEIGHT, keybord_height).commit();
	}

	public static void clearinfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				AppUtil.getPackageName(context) + PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Removes the height, so the getter returns 0 again.
		editor.clear();
		editor.commit();
	}
}
