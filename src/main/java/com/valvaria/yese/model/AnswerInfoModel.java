/*
 * An answer read from the server. sign is transient, so serialization drops it and a deserialized
 * copy always arrives unselected.
 */
package com.valvaria.yese.model;

import java.io.Serializable;

/**
 * 纸飞机问题的一个答案；sign为界面上的选中状态，不属于返回数据
 */
public class AnswerInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String answer_id;
	private String answer_content;
	private transient boolean sign;

	public String getAnswer_id() {
		return answer_id;
	}

	public String getAnswer_content() {
		return answer_content;
	}

	public boolean isSign() {
		return sign;
	}

	public void setSign(boolean sign) {
		this.sign = sign;
	}
}
