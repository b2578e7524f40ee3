/*
 * Final step for each check result; it only logs a message when the result is LIKE_EACHOTHER.
 */
package com.valvaria.yese.ui.util.loveframework;

import android.content.Context;

public class JumperTool<T> {

	public JumperTool(Context context) {
	}

	// 最终的跳转
	public void checkAndJump(ResultType result, T t) {
		if (result == ResultType.LIKE_EACHOTHER) {
			// 匹配成功,通知
			L.l("****Congratulation！like each other!start next step****");
		}
	}
}
