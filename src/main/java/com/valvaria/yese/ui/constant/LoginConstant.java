package com.valvaria.yese.ui.constant;

public interface LoginConstant {
	public static final String FINSH_SELF_INTENT_FILTER = "finsh_self_intent_filter";
}
