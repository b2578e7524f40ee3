/*
 * Adds nothing to BaseModel; it only gives this response its own type.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

/**
 * 删除好友的返回
 */
public class CutoffModel extends BaseModel {

	private static final long serialVersionUID = 1L;

}
