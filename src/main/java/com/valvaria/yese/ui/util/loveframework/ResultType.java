package com.valvaria.yese.ui.util.loveframework;

/**
 * NETWORK_CHECK_FAIL is not a like state; it only reports a failed network check.
 */
public enum ResultType {
	
	/** 你们彼此喜欢ing */
	LIKE_EACHOTHER,
	
	/** 你喜欢对方，但是对方不喜欢你 */
	SIGLE_LIKE,

	/** 你不喜欢该用户 */
	UNLIKE,

	/** 网络错误 */
	NETWORK_CHECK_FAIL;

}
