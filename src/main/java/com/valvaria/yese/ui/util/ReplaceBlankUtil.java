/*
 * Replaces every space in a string with %20 and returns the result.
 */
package com.valvaria.yese.ui.util;

/**
 * 类描述：路径以及字符串的空格替换为Uri
 */
public class ReplaceBlankUtil {

	public static String ReplaceBlank(String string) {

		string = string.replaceAll(" ", "%20");

		return string;
	}
}
