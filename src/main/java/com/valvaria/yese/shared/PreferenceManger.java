/*
 * Wraps one private "default_preference" file behind a lazily created singleton built from the
 * application, with typed save and read methods that commit at once. It also keeps the upload
 * queue as one string in which every path is followed by the "@_@" separator. appendUploadPath
 * adds to the end, getUploadPath reads the last entry and removeUploadPath deletes one.
 */
package com.valvaria.yese.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvaria.yese.BaseApplication;

import netlib.util.CommonUtils;

/**
 * this class like a wrapper the preference
 * 
 */
public class PreferenceManger {

	private static PreferenceManger mPreferenceManger;
	private SharedPreferences mDefaultPreference;
	/**
	 * Shared editor used only by saveDefaultDataNoCommit and commit. The other savers take a fresh
	 * editor each time, and committing that editor does not write the values pending here.
	 */
	private SharedPreferences.Editor mEditor;
	private Context mContext;
	private final static String DEFAULT_PREFERENCE_NAME = "default_preference";
	
	private static final String upload_list_key = "uploadlistkey";
	private static final String upload_list_key_sep = "@_@";

	private PreferenceManger(Context context) {
		mContext = context;
		mDefaultPreference = context.getSharedPreferences(DEFAULT_PREFERENCE_NAME, Context.MODE_PRIVATE);
		mEditor = mDefaultPreference.edit();
	}

	public static PreferenceManger getInstance() {
		// Created on the first call from the application instance; later calls return the same
		// object.
		if (mPreferenceManger == null) {
			mPreferenceManger = new PreferenceManger(
					BaseApplication.getInstance());
		}
		return mPreferenceManger;
	}

	public void removeDefaultKey(String key) {
		mDefaultPreference.edit().remove(key).commit();
	}

	/**
	 * save data to default preference
	 * 
	 * @param key
	 * @param values
	 */
	public void saveDefaultData(String key, String values) {
		mDefaultPreference.edit().putString(key, values).commit();
	}
	
	/**
	 * save upload values
	 * 
	 * @param values
	 */
	public void appendUploadPath(String values) {
		String oldValue = mDefaultPreference.getString(upload_list_key, "");
		// The duplicate check below puts a separator in front so that only whole entries match:
		// for "xa@_@", "@_@xa@_@" does not contain "@_@a@_@", so "a" is still added.
		if(CommonUtils.notEmpty(oldValue)){
			// A path already queued is not added again.
			if(!(upload_list_key_sep + oldValue).contains(upload_list_key_sep + values + upload_list_key_sep)){
				// Appends at the end, e.g. "a@_@" plus "b" becomes "a@_@b@_@".
				saveDefaultData(upload_list_key, oldValue + values + upload_list_key_sep);
			}
		}else{
			saveDefaultData(upload_list_key, values + upload_list_key_sep);
		}
	}
	
	/**
	 * remove upload values
	 * 
	 * @param values
	 */
	public void removeUploadPath(String values) {
		// For example, removing "b" from "a@_@b@_@" leaves "a@_@".
		String oldValue = mDefaultPreference.getString(upload_list_key, "");
		if(CommonUtils.notEmpty(oldValue)){
			// Removes only that path: one queued while it was uploading stays.
			saveDefaultData(upload_list_key, oldValue.replace(values + upload_list_key_sep, ""));
		}
	}
	
	public String getUploadPath(){
		// Stays null when the queue is empty.
		String path = null;
		String oldValue = mDefaultPreference.getString(upload_list_key, "");
		if(CommonUtils.notEmpty(oldValue)){
			// Drops the trailing separator: "a@_@b@_@" becomes "a@_@b".
			String values = oldValue.substring(0,oldValue.lastIndexOf(upload_list_key_sep));
			if(values.contains(upload_list_key_sep)){
				// Takes what follows the last separator, "b" here, so the most recently appended
				// path comes first; a single entry such as "a@_@" yields "a" without this step.
				int start = values.lastIndexOf(upload_list_key_sep) + upload_list_key_sep.length();
				values = values.substring(start);
			}
			path = values;
		}
		return path;
	}

	public void saveDefaultData(String key, int value) {
		mDefaultPreference.edit().putInt(key, value).commit();
	}

	public void saveDefaultData(String key, long value) {
		mDefaultPreference.edit().putLong(key, value).commit();
	}

	public void saveDefaultDataNoCommit(String key, long value) {
		// Stays pending until commit() is called.
		mEditor.putLong(key, value);
	}

	public void commit() {
		mEditor.commit();
	}

	public void saveDefaultData(String key, boolean value) {
		mDefaultPreference.edit().putBoolean(key, value).commit();
	}

	public String getDefaultStringData(String key, String defaultValue) {
		return mDefaultPreference.getString(key, defaultValue);
	}

	public boolean getDefaultBoolData(String key, boolean defaultValue) {
		return mDefaultPreference.getBoolean(key, defaultValue);
	}

	public int getDefaultIntData(String key, int defaultValue) {
		return mDefaultPreference.getInt(key, defaultValue);
	}

	public long getDefaultLongData(String key, long defaultValue) {
		return mDefaultPreference.getLong(key, defaultValue);
	}

	public boolean containsDefaultValue(String key) {
		return mDefaultPreference.contains(key);
	}

}
