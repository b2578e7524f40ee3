/*
 * Base for one request: subclasses build the URL and the parameter map and turn the response
 * string into an object. The constants name the device parameters.
 */
package netlib.helper;

import android.content.Context;

import java.util.HashMap;

/**
 * 一个请求：地址、参数和返回数据的解析
 */
public abstract class BaseJsonHelper {

	public static final String DEVICE_TYPE = "device_type";
	public static final String ANDROID_TYPE = "Android";
	public static final String DEVICE_ID = "device_id";

	/**
	 * Kept for subclasses and returned by getContext.
	 */
	protected Context context;

	public BaseJsonHelper(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract String createReqUrl();

	public abstract HashMap<String, String> createReqParams();

	public abstract Object parseJson(String result);
}
