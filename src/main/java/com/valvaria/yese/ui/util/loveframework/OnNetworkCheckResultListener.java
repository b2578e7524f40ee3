/*
 * Callback through which a network check delivers its ResultType when it ends.
 */
package com.valvaria.yese.ui.util.loveframework;

public interface OnNetworkCheckResultListener {

	public void onCheckResult(ResultType result);
	
}
