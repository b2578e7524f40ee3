package com.valvaria.yese.ui.util.loveframework;

/**
 * 网络判断接口
 */
public interface NetworkCheckable<T> {

	/**
	 * 网络操作查询接口<br/>
	 * 当发现当地查询没有时候，则在网络检查
	 * @param listener 在网路操作结束后所调用的监听器
	 */
	public void networkCheck(ResultType oldResult, T data, OnNetworkCheckResultListener listener);
	
	/**
	 * 取消网络查询
	 */
	public void stopNetworkCheck();
}
