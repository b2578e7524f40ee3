/*
 * Mutable pair of an option id and its display text, both Strings, so ids compare as text.
 */
package com.valvaria.yese.model;

import java.io.Serializable;

/**
 * 身份/学历/收入选项，id与其在列表中的位置相同
 */
public class IdenInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String txt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
}
