/*
 * Adds nothing to BaseModel; it only gives this response its own type.
 */
package com.valvaria.yese.model;

import netlib.model.BaseModel;

/**
 * 头像上传的返回(UploadHeadResModel的res)
 */
public class UploadHeadModel extends BaseModel {

	private static final long serialVersionUID = 1L;
}
