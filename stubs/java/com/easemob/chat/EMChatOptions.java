// Stands in for the Easemob IM 2.x client's EMChatOptions (notification settings read by EMChatManager).
package com.easemob.chat;

public class EMChatOptions {
	boolean notificationEnable = true, sound = true, vibrate = true, useSpeaker = true;
	OnNotificationClickListener clickListener;
	OnMessageNotifyListener notifyListener;

	/**
	 * This stub ignores the value, while in the real options it sets whether contact invitations
	 * are accepted without asking.
	 */
	public void setAcceptInvitationAlways(boolean value) {
	}

	public void setNotificationEnable(boolean value) {
		notificationEnable = value;
	}

	public void setNoticeBySound(boolean value) {
		sound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		vibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		clickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}
}
