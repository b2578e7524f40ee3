/*
 * Carries one int action type for the plane panel, zero by default.
 */
package com.valvaria.yese.ui.event;

/**
 * 纸飞机面板的动作，type见PlanAnimConstant
 */
public class PlanEvent implements IEvent {

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
