package com.valvaria.yese.model;

import netlib.model.BaseModel;

/**
 * 头像上传返回的图片地址
 */
public class UploadHeadModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String image_url;

	public String getImage_url() {
		return image_url;
	}
}
