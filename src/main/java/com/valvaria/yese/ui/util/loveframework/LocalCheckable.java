package com.valvaria.yese.ui.util.loveframework;

/**
 * 本地判断接口
 */
public interface LocalCheckable<T> {

	/**
	 * 本地检查用户ID的结果<br/>
	 * 若是在本地没有结果，就开启网路模块确认
	 */
	public ResultType localCheck(T data);

	/**
	 * 在网络API确认时，通知本地接口执行
	 */
	public ResultType confirmAdmirerId(T data);
	
	/**
	 * 中断内部未处理的全部操作
	 */
	public void stopLocalCheck();
}
