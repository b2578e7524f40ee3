/*
 * Keeps login state in the private "login" preferences file. saveInitInfo stores defaults and
 * image URL templates, saveVerify stores the account, the token and its absolute expiry, and
 * saveAvatar replaces the avatar. Getters read single keys with fixed defaults. deleteUser and
 * clear both empty the whole file, init values included.
 */
package com.valvaria.yese.shared;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.valvaria.yese.model.InitInfoModel;
import com.valvaria.yese.model.VerifyCodeInfoModel;

public class LoginSharedpreferences {

	/**
	 * Keys written by saveInitInfo; TOKEN_EXPIRE is also rewritten by saveVerify.
	 */
	private static final String NOW_TIME = "now_time";
	private static final String USER_CTRL = "user_ctrl";
	private static final String TOKEN_EXPIRE = "expire";
	private static final String IMG_QN_TMPL = "img_qn_tmpl";
	private static final String IMG_URL_TMPL = "img_url_tmpl";

	private static final String LOGIN = "login";
	private static final String AVATAR = "avatar";
	private static final String USER_ID = "user_id";
	private static final String TOKEN = "token";
	/**
	 * Holds the absolute expiry in seconds, while TOKEN_EXPIRE holds the duration.
	 */
	private static final String TOKEN_PAST = "token_past";

	/**
	 * 存储默认值
	 * 
	 * @param context
	 * @param model
	 */
	@SuppressLint("CommitPrefEdits")
	public static void saveInitInfo(Context context, InitInfoModel model) {
		SharedPreferences initPreferences = context.getSharedPreferences(LOGIN,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = initPreferences.edit();
		// saveVerify later writes the same key, so after a verification this holds the per-login
		// value instead of the default.
		editor.putString(TOKEN_EXPIRE, model.getDefault_token_expire());
		editor.putString(USER_CTRL, model.getUser_ctrl());
		editor.putString(NOW_TIME, model.getNow_time());
		editor.putString(IMG_URL_TMPL, model.getImg_url_tmpl());
		editor.putString(IMG_QN_TMPL, model.getImg_qn_tmpl());
		editor.commit();
	}

	public static String getExpire(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				LOGIN, Context.MODE_PRIVATE);
		String expire = sharedPreferences.getString(TOKEN_EXPIRE,
				"");
		return expire;

	}

	public static String getUserCtrl(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				LOGIN, Context.MODE_PRIVATE);
		String user_ctrl = sharedPreferences.getString(USER_CTRL, "");
		return user_ctrl;
	}

	public static String getNowTime(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				LOGIN, Context.MODE_PRIVATE);
		String nowTime = sharedPreferences.getString(NOW_TIME, "");
		return nowTime;
	}

	public static String getTmplUrl(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				LOGIN, Context.MODE_PRIVATE);
		String tmplUrl = sharedPreferences.getString(IMG_URL_TMPL, "");
		return tmplUrl;
	}

	public static String getQiNiuTmplUrl(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				LOGIN, Context.MODE_PRIVATE);
		String qiNiuTmplUrl = sharedPreferences.getString(IMG_QN_TMPL, "");
		// With no template saved, a fixed base URL is returned. Otherwise only the text before the
		// first '$' is kept, e.g. "img/$key" gives "img/". A stored template must contain '$':
		// without one, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		if (qiNiuTmplUrl.equals(""))
			qiNiuTmplUrl = "http://img-cdn.example/";
		else
			qiNiuTmplUrl = qiNiuTmplUrl.substring(0, qiNiuTmplUrl.indexOf("$"));
		return qiNiuTmplUrl;
	}

	public static void saveUser(Context context) {
	}

	/**
	 * 存储头像id
	 * 
	 * @param context
	 * @param model
	 */
	public static void saveVerify(Context context, VerifyCodeInfoModel model) {
		SharedPreferences shaPreferences = context.getSharedPreferences(LOGIN,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shaPreferences.edit();
		editor.putString(TOKEN_EXPIRE, model.getExpire());
		editor.putString(AVATAR, model.getAvatar());
		editor.putString(USER_ID, model.getUser_id());
		editor.putString(TOKEN, model.getAccess_token());
		// Stores the absolute expiry in epoch seconds, as TimeUtil.judgeToken reads it. For example,
		// expire "3600" at now = 1,000,000 ms gives "4600".
		editor.putString(
				TOKEN_PAST,
				System.currentTimeMillis() / 1000 + Long.parseLong(model.getExpire()) + "");
		// If Long.parseLong above throws on a null or non-numeric expire, this commit is never
		// reached and none of the values are saved.
		editor.commit();
	}

	public static String getUserId(Context context) {
		SharedPreferences shaPreferences = context.getSharedPreferences(LOGIN,
				Context.MODE_PRIVATE);
		// Null when no user id was saved.
		String userId = shaPreferences.getString(USER_ID, null);
		return userId;
	}

	/**
	 * 获取token值
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserToken(Context context) {
		SharedPreferences shaPreferences = context.getSharedPreferences(LOGIN,
				Context.MODE_PRIVATE);
		String userToken = shaPreferences.getString(TOKEN, null);
		return userToken;
	}

	public static boolean isLogin(Context context) {
		String userId = getUserId(context);
		// TextUtils.isEmpty counts both null and "" as empty, so a saved empty id reads as logged
		// out.
		if (!TextUtils.isEmpty(userId)) {
			return true;
		}

		return false;
	}

	/**
	 * 获取登录状态下的token过期时间
	 * 
	 * @param context
	 * @return
	 */
	public static String getTokenPast(Context context) {
		SharedPreferences shaPreferences = context.getSharedPreferences(LOGIN,
				Context.MODE_PRIVATE);
		// "-1" marks an expiry that was never saved.
		String tokenPast = shaPreferences.getString(TOKEN_PAST, "-1");
		return tokenPast;
	}

	/**
	 * 保存新头像
	 * 
	 * @param context
	 * @param avatar
	 */
	public static void saveAvatar(Context context, String avatar) {
		SharedPreferences shaPreferences = context.getSharedPreferences(LOGIN,
				Context.MODE_PRIVATE);
		// Leaves the other keys in the file as they are.
		shaPreferences.edit().putString(AVATAR, avatar).commit();
	}

	/**
	 * 获取用户头像
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserAvatar(Context context) {
		Log.e("tag", "context=" + context);
		SharedPreferences shaPreferences = context.getSharedPreferences(LOGIN,
				Context.MODE_PRIVATE);
		String avatar = shaPreferences.getString(AVATAR, null);
		return avatar;
	}

	/**
	 * 删除用户信息
	 * 
	 * @param context
	 */
	public static void deleteUser(Context context) {
		SharedPreferences shaPreferences = context.getSharedPreferences(LOGIN,
				Context.MODE_PRIVATE);
		// Also removes the init values from saveInitInfo, so getQiNiuTmplUrl returns its fallback
		// until they are saved again.
		shaPreferences.edit().clear().commit();
	}

	/**
	 * 删除所有信息
	 * 
	 * @param context
	 */
	public static void clear(Context context) {
		SharedPreferences shaPreferences = context.getSharedPreferences(LOGIN,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shaPreferences.edit();

		// Same effect as deleteUser: the entire file is emptied.
		editor.clear().commit();
	}

}
