/*
 * Holds one string constant, NEW_FRIENDS_USERNAME, shared across the app.
 */
package com.valvaria.yese.constant;

public class IMConstant {
	public final static String NEW_FRIENDS_USERNAME = "item_new_friends";
}
