// Stands in for the Umeng analytics MobclickAgent: records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Both methods here do nothing, unlike Umeng's, which report the event and fetch the online
	 * parameters.
	 */
	public static void onEvent(Context context, String eventId) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
