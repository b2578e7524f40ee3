package com.valvaria.yese.ui.constant;

public class PlanAnimConstant {
	/** 打开计划问题 */
	public static final int OPEN_PLAN_QUESION = 1;
	/** 关闭计划问题 */
	public static final int CLOSE_PLAN_QUESION = 2;
	/** 打开计划回答 */	
	public static final int OPEN_PLAN_ANSWER = 3;
	/** 关闭计划回答 */
	public static final int CLOSE_PLAN_ANSWER = 4;
	/** 发送计划 */
	public static final int SEND_PLAN = 5;
}
