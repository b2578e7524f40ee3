package com.valvaria.yese.ui.constant;

public class BroadcastConstant {
	public static final String HOME_CHANGE_AVATAR_FILTER = "home_changr_avatar_filter";
}
