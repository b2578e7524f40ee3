/*
 * Info logging gated by ON. Messages are wrapped in arrows and tagged with the context's text or
 * an empty tag.
 */
package com.valvaria.yese.ui.util.loveframework;

import android.content.Context;
import android.util.Log;

public class L {
	private static boolean ON = true;

	public static void l(Context context, String str) {
		if (ON) {
			Log.i(context == null ? "" : context.toString(), ">>>>>>>>>" + str
					+ "<<<<<<<<<");
		}
	}

	public static void l(String str) {
		l(null, str);
	}
}
