/*
 * Carries a friend and the user's like choice to LikeFlowService.
 */
package com.valvaria.yese.ui.util.loveframework;

import com.valvaria.yese.model.FriendInfoModel;

public class LikeEvent extends ActionEvent<FriendInfoModel> {
	public LikeEvent(FriendInfoModel t, boolean isLike) {
		super(t, isLike);
	}
}
