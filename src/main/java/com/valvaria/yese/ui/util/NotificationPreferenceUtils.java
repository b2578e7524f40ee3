package com.valvaria.yese.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The message notification switches of the settings tab (all on by default).
 */
public class NotificationPreferenceUtils {

	private static final String NAME = "notification_setting";
	private SharedPreferences sp;

	private NotificationPreferenceUtils(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static NotificationPreferenceUtils getInstance(Context context) {
		return new NotificationPreferenceUtils(context);
	}

	public boolean getSettingMsgNotification() {
		return sp.getBoolean("msg_notification", true);
	}

	public void setSettingMsgNotification(boolean on) {
		sp.edit().putBoolean("msg_notification", on).commit();
	}

	public boolean getSettingMsgSound() {
		return sp.getBoolean("msg_sound", true);
	}

	public void setSettingMsgSound(boolean on) {
		sp.edit().putBoolean("msg_sound", on).commit();
	}

	public boolean getSettingMsgVibrate() {
		return sp.getBoolean("msg_vibrate", true);
	}

	public void setSettingMsgVibrate(boolean on) {
		sp.edit().putBoolean("msg_vibrate", on).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return sp.getBoolean("msg_speaker", true);
	}

	public void setSettingMsgSpeaker(boolean on) {
		sp.edit().putBoolean("msg_speaker", on).commit();
	}
}
