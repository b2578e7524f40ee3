/*
 * Carries one flag; show stays false unless setShow(true) is called.
 */
package com.valvaria.yese.ui.event;

/**
 * 喜欢的盒子打开(show为true)或关闭，通知首页
 */
public class NotifyHomeEvent implements IEvent {

	private boolean show;

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
