/*
 * Error codes returned as strings in place of data when a request fails; most are numeric strings,
 * while CONNECTION_FAIL and UPLOAD_IMAGE_FAIL_MSG are word keys.
 */
package netlib.constant;

/**
 * 返回异常时的错误码
 */
public interface BaseReturnCodeConstant {
	//100001,'连接超时',100002,'其他事件',100003'网络异常','19','解析异常'
	public static final String TIME_OUT_EXCEPTION="100001";
	public static final String OTHEREXCEPTION="100002";
	public static final String EXCEPTION="100003";
	public static final String CONNECTION_FAIL = "connection_fail";
	public static final String SCORECT_EXCEPTION="100004";//校验码错误
	public static final String JSON_ERROR="19";//有效解析异常
	public static final String JSON_OTHER_ERROR="20";//其他解析异常
	public static final String UPLOAD_IMAGE_FAIL_MSG = "upload_images_fail";
}
