/*
 * Holds two string constants shared across the app: a descriptor and an IM username.
 */
package com.valvaria.yese;

public class Constants {
    public static final String DESCRIPTOR = "com.umeng.share";
    public static final String KEFU_IMUSER = "helpdesk01";
}
