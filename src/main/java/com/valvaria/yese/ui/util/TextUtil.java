/*
 * Both methods weigh characters the same way, so a string cut by getMaxLengthString always
 * measures within max.
 */
package com.valvaria.yese.ui.util;

/**
 * Text length where a Chinese (or any non-ASCII) character counts 2 and others 1.
 */
public class TextUtil {

	public static int getStringLength(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			length += s.charAt(i) < 128 ? 1 : 2;
		}
		return length;
	}

	/** The longest start of s whose length is at most max. */
	public static String getMaxLengthString(String s, int max) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			length += s.charAt(i) < 128 ? 1 : 2;
			if (length > max) {
				// E.g. "ab中d" with max 3: the count goes 1, 2, then 4 > 3 at index 2, giving "ab".
				return s.substring(0, i);
			}
		}
		return s;
	}
}
