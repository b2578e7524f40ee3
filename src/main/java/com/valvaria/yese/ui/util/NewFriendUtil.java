/*
 * Turns an incoming chat message that announces a new follower into a FriendInfoModel. If
 * HomeActivity is the foreground screen and is the given context, it opens NewFriendActivity
 * directly with that model. Otherwise it posts a system notification that carries the same model.
 */
package com.valvaria.yese.ui.util;

import android.content.Context;
import android.content.Intent;

import com.valvaria.yese.R;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.NotificationModel;
import com.valvaria.yese.ui.HomeActivity;
import com.valvaria.yese.ui.NewFriendActivity;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import netlib.util.AppUtil;

/**
 * 类描述：有新人缘关注你
 */
public class NewFriendUtil {

	public static void startNewFriend(Context context, EMMessage message) {
		FriendInfoModel friendmodel = new FriendInfoModel();
		// If any attribute read throws, the setters after it are skipped and the partly filled
		// model is still used below.
		try {
			friendmodel.setAvatar(message.getStringAttribute("a"));
			friendmodel.setId(message.getStringAttribute("i") + "");
			friendmodel.setTime(message.getIntAttribute("t") + "");
			friendmodel.setNick(message.getStringAttribute("n"));
			friendmodel.setIm_user(message.getFrom());
			friendmodel.setDistance(message.getIntAttribute("d") + "");
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		// All three checks must hold; any other context or top activity falls through to the
		// notification branch.
		if (AppUtil.isTopStartProgram(context)
				&& AppUtil.isActivityTopStartThisProgram(context,
						HomeActivity.class.getName())
				&& context instanceof HomeActivity) {
			Intent intent = new Intent(context, NewFriendActivity.class);
			intent.putExtra("model", friendmodel);
			intent.putExtra("im_user", message.getFrom());
			context.startActivity(intent);
		} else {
			NotificationModel model = new NotificationModel();
			model.setTitle("新好友通知");
			model.setOpenTitle("子约");
			model.setOpenContent("恭喜！有人喜欢你了");
			model.setIcon(R.drawable.ic_launcher);
			NotificationUtil.showNotifiation(context, model, friendmodel);
		}
	}

}
