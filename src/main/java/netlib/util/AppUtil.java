package netlib.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 应用信息
 */
public class AppUtil {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** Whether this app's task is the one in front. */
	public static boolean isTopStartProgram(Context context) {
		ComponentName top = topActivity(context);
		return top != null && top.getPackageName().equals(context.getPackageName());
	}

	/** Whether the activity in front is the one named (class name). */
	public static boolean isActivityTopStartThisProgram(Context context, String className) {
		ComponentName top = topActivity(context);
		return top != null && top.getClassName().equals(className);
	}

	private static ComponentName topActivity(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
	}
}
