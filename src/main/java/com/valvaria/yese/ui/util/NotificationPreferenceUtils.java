/*
 * Keeps the four chat notification switches in a private preferences file, one boolean key each,
 * behind a lazily created singleton. Each getter returns true until its setter has stored a value.
 */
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
			// The application context is kept, so the singleton does not hold the caller's
			// activity or whichever context was passed first.
			instance = new NotificationPreferenceUtils(context.getApplicationContext());
		}
		return instance;
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean("msg_notification", true);
	}

	public void setSettingMsgNotification(boolean on) {
		// commit writes synchronously, so the value is on disk when the setter returns; the other
		// setters do the same.
		preferences.edit().putBoolean("msg_notification", on).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean("msg_sound", true);
	}

	public void setSettingMsgSound(boolean on) {
		preferences.edit().putBoolean("msg_sound", on).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean("msg_vibrate", true);
	}

	public void setSettingMsgVibrate(boolean on) {
		preferences.edit().putBoolean("msg_vibrate", on).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return preferences.getBoolean("msg_speaker", true);
	}

	public void setSettingMsgSpeaker(boolean on) {
		preferences.edit().putBoolean("msg_speaker", on).commit();
	}
}
