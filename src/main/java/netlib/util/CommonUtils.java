package netlib.util;

import android.os.Environment;

/**
 * 常用判断
 */
public class CommonUtils {

	public static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/** Whether external storage (where voice clips are recorded) is mounted. */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
