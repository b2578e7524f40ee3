/*
 * A mutable holder for one sent plane: id, act_type, answer and plane_id are set through setters,
 * while only act_type and plane_id can be read back.
 */
package com.valvaria.yese.ui.event;

/**
 * 纸飞机已发出(act_type为plane或re_plane)，由聊天界面发送对应的环信消息
 */
public class FlexagonEvent implements IEvent {

	private String id;
	private String act_type;
	private String answer;
	private String plane_id;

	public void setId(String id) {
		this.id = id;
	}

	public String getAct_type() {
		return act_type;
	}

	public void setAct_type(String act_type) {
		this.act_type = act_type;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getPlane_id() {
		return plane_id;
	}

	public void setPlane_id(String plane_id) {
		this.plane_id = plane_id;
	}
}
