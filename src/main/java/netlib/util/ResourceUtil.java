package netlib.util;

import android.content.Context;

/**
 * 按名字查资源
 */
public class ResourceUtil {

	private Context context;

	private ResourceUtil(Context context) {
		this.context = context;
	}

	public static ResourceUtil getInstance(Context context) {
		return new ResourceUtil(context);
	}

	/** The id of a view named in the layouts, 0 if there is none. */
	public int getViewId(String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
