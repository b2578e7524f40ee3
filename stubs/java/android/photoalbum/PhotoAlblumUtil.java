// Stands in for the photo album module's PhotoAlblumUtil: opens PhotoAlbumActivity for a result.
package android.photoalbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PhotoAlblumUtil {

	/** One photo to send in a chat: result 300, extra "preview". */
	public static void startPerViewPhoto(Activity activity) {
		start(activity, 300, "preview", 1);
	}

	/** One photo: result 100, extra "photopath". */
	public static void startSinglePhoto(Activity activity) {
		start(activity, 100, "photopath", 1);
	}

	/** Up to maxCount photos: result 200, extra "photolist" (a PhotoSerializable). */
	public static void startPhoto(Context context, int maxCount) {
		start((Activity) context, 200, "photolist", maxCount);
	}

	private static void start(Activity activity, int requestCode, String key, int max) {
		Intent intent = new Intent(activity, PhotoAlbumActivity.class);
		intent.putExtra(PhotoAlbumActivity.KEY, key);
		intent.putExtra(PhotoAlbumActivity.MAX, max);
		activity.startActivityForResult(intent, requestCode);
	}
}
