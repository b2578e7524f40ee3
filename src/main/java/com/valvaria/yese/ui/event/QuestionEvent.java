package com.valvaria.yese.ui.event;

import com.valvaria.yese.model.ChooseTotalModel;

/**
 * 提问题的事件
 */
public class QuestionEvent implements IEvent {
	private ChooseTotalModel model;
	
	public ChooseTotalModel getModel() {
		return model;
	}

	public void setModel(ChooseTotalModel model) {
		this.model = model;
	}
}
