package netlib.util;

import android.content.Context;

import netlib.constant.BaseReturnCodeConstant;
import netlib.model.ErrorModel;

/**
 * 网络与解析错误的识别、封装和提示文字
 */
public class ErrorCodeUtil {

	/**
	 * s是否为HttpClientUtil返回的错误标记
	 */
	public static boolean isError(String s) {
		return BaseReturnCodeConstant.TIME_OUT_EXCEPTION.equals(s)
				|| BaseReturnCodeConstant.OTHEREXCEPTION.equals(s)
				|| BaseReturnCodeConstant.CONNECTION_FAIL.equals(s);
	}

	/**
	 * s为错误标记时以它为错误码，否则为解析异常
	 */
	public static ErrorModel getError(String s) {
		ErrorModel error = new ErrorModel();
		error.setErrorCode(isError(s) ? s : BaseReturnCodeConstant.JSON_ERROR);
		error.setMsg(convertErrorCode(null, error.getErrorCode()));
		return error;
	}

	public static String convertErrorCode(Context context, String errorCode) {
		if (BaseReturnCodeConstant.TIME_OUT_EXCEPTION.equals(errorCode)) {
			return "连接超时，请稍后重试";
		} else if (BaseReturnCodeConstant.CONNECTION_FAIL.equals(errorCode)) {
			return "无法连接服务器，请检查网络";
		} else if (BaseReturnCodeConstant.JSON_ERROR.equals(errorCode)) {
			return "数据解析异常";
		}
		return "请求失败，请稍后重试";
	}
}
