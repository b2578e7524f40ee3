/*
 * Mutable holder of one chosen answer id; nothing else in it reaches the JSON form.
 */
package com.valvaria.yese.model;

import java.io.Serializable;

/**
 * 选中的答案，以Gson转成answer参数[{"answer_id":".."}]
 */
public class ChooseInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String answer_id;

	public String getAnswer_id() {
		return answer_id;
	}

	public void setAnswer_id(String answer_id) {
		this.answer_id = answer_id;
	}
}
