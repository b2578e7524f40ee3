/*
 * A mutable holder for one value, the username of the friend to remove.
 */
package com.valvaria.yese.ui.event;

/**
 * 删除好友，username为对方的环信id
 */
public class DeleteFriendEvent implements IEvent {

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
