/*
 * Carries the new unread total as a single mutable int, zero by default.
 */
package com.valvaria.yese.ui.event;

/**
 * 未读消息总数变化
 */
public class NotifyHomeCountEvent implements IEvent {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
