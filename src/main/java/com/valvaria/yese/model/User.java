/*
 * Plain holder of one contact; UserDao maps username and header to the contact table's two
 * columns.
 */
package com.valvaria.yese.model;

/**
 * 环信联系人；header为联系人列表分组用的首字母
 */
public class User {

	private String username;
	private String header;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
