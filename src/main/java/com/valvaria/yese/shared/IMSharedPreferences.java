/*
 * Keeps the chat account name, password and a logged-in flag in the private "im" preferences file,
 * with test account constants beside them. saveIM and the getters handle the account,
 * saveIsLoginIM and getIsLogin handle the flag, and clearIMInfo wipes both.
 */
package com.valvaria.yese.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class IMSharedPreferences {

	/**
	 * File name used by every method here.
	 */
	private static final String IM = "im";
	private static final String USER_NAME = "user_name";
	private static final String PASSWORD = "password";
	private static final String ISLOGIN = "islogin";

	/**
	 * 存储环信的账号密码
	 * 
	 * @param context
	 * @param user
	 * @param password
	 */
	public static void saveIM(Context context, String user, String password) {
		SharedPreferences shaPreferences = context.getSharedPreferences(IM,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shaPreferences.edit();
		editor.putString(USER_NAME, user);
		editor.putString(PASSWORD, password);
		editor.commit();
	}

	/**
	 * 删除环信账号密码
	 * 
	 * @param context
	 */
	public static void clearIMInfo(Context context) {
		SharedPreferences shaPreferences = context.getSharedPreferences(IM,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shaPreferences.edit();

		// Clears the flag too, so getIsLogin returns false afterwards.
		editor.clear().commit();
	}

	/**
	 * 查询是否已有环信账号密码
	 * 
	 * @param context
	 */
	public static boolean isLoginIM(Context context) {
		SharedPreferences shaPreferences = context.getSharedPreferences(IM,
				Context.MODE_PRIVATE);
		String userName = shaPreferences.getString(USER_NAME, null);
		String password = shaPreferences.getString(PASSWORD, null);
		// Only the stored name and password count here; the separate ISLOGIN flag is not read. An
		// empty string still counts as present.
		if (userName != null && password != null) {
			return true;
		}
		return false;
	}

	public static String getUserName(Context context) {
		SharedPreferences shaPreferences = context.getSharedPreferences(IM,
				Context.MODE_PRIVATE);
		// Null when no account was saved.
		String userName = shaPreferences.getString(USER_NAME, null);
		return userName;
	}

	public static String getPassword(Context context) {
		SharedPreferences shaPreferences = context.getSharedPreferences(IM,
				Context.MODE_PRIVATE);
		String password = shaPreferences.getString(PASSWORD, null);
		return password;
	}

	/**
	 * 获取测试账号
	 * @return
	 */
	public static String getTestUserName() {
		// Returns a constant, whatever saveIM has stored.
		return "admin3";
	}

	/**
	 * 获取测试密码
	 * @return
	 */
	public static String getTestPassword() {
		return "TEST_PASSWORD";
	}

	/**
	 * 保存是否已登录环信
	 * 
	 * @param mContext
	 */
	public static void saveIsLoginIM(Context mContext, boolean islogin) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				IM, mContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(ISLOGIN, islogin);
		editor.commit();
	}

	public static Boolean getIsLogin(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(IM,
				mContext.MODE_PRIVATE);
		// Defaults to false when the flag was never saved, so the boxed result is never null.
		return sharedPreferences.getBoolean(ISLOGIN, false);
	}
}
