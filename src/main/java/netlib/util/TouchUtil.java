package netlib.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * 扩大小控件的点击区域
 */
public class TouchUtil {

	/** Lets the parent pass touches within extra px around view to it, once laid out. */
	public static void createTouchDelegate(final View view, final int extra) {
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {

			@Override
			public void run() {
				Rect r = new Rect();
				view.getHitRect(r);
				r.inset(-extra, -extra);
				parent.setTouchDelegate(new TouchDelegate(r, view));
			}
		});
	}
}
