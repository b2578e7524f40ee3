/*
 * Posts new-friend notifications that open NewFriendActivity with the friend model when tapped. A
 * static counter supplies each notification id, and every post first cancels the previous id, so
 * each new notification replaces the last one.
 */
package com.valvaria.yese.ui.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.valvaria.yese.R;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.NotificationModel;
import com.valvaria.yese.ui.NewFriendActivity;

/**
 * 类描述：通知消息
 */
public class NotificationUtil {

	/**
	 * Id for the next notification, so the last one posted is notificationCount - 1. It lives only
	 * in memory and starts at 0 in each process.
	 */
	private static int notificationCount = 0;
	private static final String NS = Context.NOTIFICATION_SERVICE;

	public static void showNotifiation(Context mContext,
			NotificationModel model, FriendInfoModel friendmodel) {
		// Example: the first call skips the cancel and posts id 0, and the second call cancels id
		// 0 and posts id 1.
		if (notificationCount > 0) {
			dimiss(mContext);
		}
		NotificationManager noManager = (NotificationManager) mContext
				.getSystemService(NS);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				mContext);
		builder.setSmallIcon(R.drawable.ic_launcher_icon);
		builder.setLargeIcon(BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.ic_launcher));
		Intent intent = new Intent(mContext, NewFriendActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("model", friendmodel);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
		// activity, so a tap delivers the newest model.
		PendingIntent pendIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendIntent);
		builder.setContentTitle(model.getOpenTitle());
		builder.setContentText(model.getOpenContent());
		Notification notification = builder.build();
		notification.tickerText = model.getTitle();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		noManager.notify(notificationCount, notification);
		notificationCount++;
	}

	public static void dimiss(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(NS);
		mNotificationManager.cancel(notificationCount - 1);
	}

}
