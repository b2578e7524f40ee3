/*
 * Sets a user's grouping letter from a name: the first character uppercased if it is A to Z,
 * otherwise "#".
 */
package com.valvaria.yese.util;

import com.valvaria.yese.model.User;

/**
 * 联系人工具
 */
public class UserUtil {

	/**
	 * 设置联系人分组首字母：用户名首字符的大写，非字母为"#"
	 */
	public static User addUserHead(String username, User user) {
		char c = username == null || username.length() == 0 ? '#' : Character.toUpperCase(username.charAt(0));
		// Example: "alice" gives "A", while a name starting with a digit or a non-Latin letter, or
		// an empty name, gives "#".
		user.setHeader(c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
		return user;
	}
}
