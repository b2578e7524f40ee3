/*
 * Profile fields returned at login, nested in VerifyCodeInfoModel. Every field, gender and option
 * ids included, is a String with a getter only, so comparisons such as the unset value "0" must be
 * string comparisons.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

/**
 * 登录返回的用户资料；gender 1男 2女，position/edu/income为选项id，"0"为未设置
 */
public class UserInfoModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String nick;
	private String birthday;
	private String gender;
	private String position;
	private String edu;
	private String income;
	private String avatar;

	public String getNick() {
		return nick;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getPosition() {
		return position;
	}

	public String getEdu() {
		return edu;
	}

	public String getIncome() {
		return income;
	}

	public String getAvatar() {
		return avatar;
	}
}
