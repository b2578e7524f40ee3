package com.valvaria.yese.ui.event;

import com.valvaria.yese.model.FriendInfoModel;

/**
 * 新的好友
 */
public class NewFriendEvent implements IEvent {

	private FriendInfoModel model;

	public FriendInfoModel getModel() {
		return model;
	}

	public void setModel(FriendInfoModel model) {
		this.model = model;
	}
}
