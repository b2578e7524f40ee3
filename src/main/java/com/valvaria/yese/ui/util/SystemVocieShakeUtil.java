/*
 * Alerts the user according to the current ringer mode: the default notification sound in normal
 * mode, a short vibration in vibrate mode, and nothing in silent mode.
 */
package com.valvaria.yese.ui.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

/**
 * 各种提醒方式,震动或者声音
 */
public class SystemVocieShakeUtil {

	public static void startVoiceOrShake(Context context) {
		AudioManager audioService = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// 根据铃声模式选择提醒方式
		if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			// 播放声音
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(context, notification);
			ringtone.play();
		}
		// The ringer modes are exclusive, so at most one of the two branches runs.
		if (audioService.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// The whole pattern lasts 3000 ms and buzzes twice.
			long[] pattern = { 1000, 500, 1000, 500 }; // 停止 开启 停止 开启
			vibrator.vibrate(pattern, -1); // -1 表示不重复
		}

	}

}
