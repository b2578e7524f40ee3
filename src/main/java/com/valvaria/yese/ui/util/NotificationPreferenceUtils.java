package com.valvaria.yese.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The message notification settings (notify, sound, vibrate, speaker), all on by default.
 */
public class NotificationPreferenceUtils {
	private static NotificationPreferenceUtils instance;
	private final SharedPreferences preferences;

	private NotificationPreferenceUtils(Context context) {
		preferences = context.getSharedPreferences("notification_setting", Context.MODE_PRIVATE);
	}

	public static NotificationPreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationPreferenceUtils(context.getApplicationContext());
		}
		return instance;
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean("msg_notification", true);
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean("msg_sound", true);
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean("msg_vibrate", true);
	}

	public boolean getSettingMsgSpeaker() {
		return preferences.getBoolean("msg_speaker", true);
	}
}
