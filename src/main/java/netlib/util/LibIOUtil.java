package netlib.util;

import android.content.Context;

import java.io.File;

/**
 * 文件目录
 */
public class LibIOUtil {

	/**
	 * 图片缓存目录，以"/"结尾
	 */
	public static String getImagePath(Context context) {
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static boolean isDirExist(String path) {
		return new File(path).isDirectory();
	}

	public static boolean deleteFolder(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFolder(f);
			}
		}
		return file.delete();
	}

	/** Where the camera writes a picture named name (app-private pictures directory). */
	public static String getUploadCameraPath(Context context, String name) {
		File dir = new File(context.getExternalFilesDir(null), "camera");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/" + name + ".jpg";
	}
}
