// Stands in for the Easemob IM 2.x client's OnNotificationClickListener (intent of a message notification).
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {
	Intent onNotificationClick(EMMessage message);
}
