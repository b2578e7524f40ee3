// Stands in for the Easemob IM 2.x client's EMChat (init hands the Context to EMChatManager).
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/**
	 * Does nothing here, while the real client switches its debug logging on or off.
	 */
	public void setDebugMode(boolean debug) {
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context.getApplicationContext());
	}

	public void setAppInited() {
	}
}
