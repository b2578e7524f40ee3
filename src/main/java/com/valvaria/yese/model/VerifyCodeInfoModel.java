/*
 * Login response with getters only: user id, access token, the IM account name and password, the
 * avatar and the nested profile. expire and done_user_info are Strings, so expire must be parsed
 * before any time arithmetic.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

/**
 * 登录返回：expire为token有效秒数；done_user_info为"1"时资料未完善
 */
public class VerifyCodeInfoModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String access_token;
	private String expire;
	private String avatar;
	private String im_user;
	private String im_pwd;
	private String done_user_info;
	private UserInfoModel userInfoModel;

	public String getUser_id() {
		return user_id;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getExpire() {
		return expire;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getIm_user() {
		return im_user;
	}

	public String getIm_pwd() {
		return im_pwd;
	}

	public String getDone_user_info() {
		return done_user_info;
	}

	public UserInfoModel getUserInfoModel() {
		return userInfoModel;
	}
}
