package netlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码
 */
public class ImageUtil {

	public static int getBitmapByteCount(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	/**
	 * 按不小于width x height的尺寸缩小解码
	 */
	public static Bitmap getBitmapFromMedia(Context context, String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Decodes a picture for an avatar-sized view. */
	public static Bitmap getBitmapFromMedia(Context context, String path) {
		return getBitmapFromMedia(context, path, 400, 400);
	}
}
