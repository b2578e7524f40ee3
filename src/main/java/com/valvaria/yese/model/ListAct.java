/*
 * Both fields have getters only, so their values are set from outside this class.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

/**
 * 推荐列表的动作：operate为show/nodata/retry，delay为retry前等待的秒数
 */
public class ListAct extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String operate;
	private int delay;

	public String getOperate() {
		return operate;
	}

	public int getDelay() {
		return delay;
	}
}
