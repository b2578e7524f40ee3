package netlib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valvaria.yese.shared.SaveKeybordHeightUtil;

/**
 * 软键盘的显示、隐藏和高度
 */
public class KeyBoardUtil {

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null)
			hideSoftKeyboard(focus, activity);
	}

	public static void hideSoftKeyboard(View view, Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(EditText edit, Activity activity) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Watches the layout of view and stores the keyboard height (what the visible frame loses,
	 * more than 100 px) for the chat's bottom panels.
	 */
	public static void saveKeyHight(final Activity activity, final View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				view.getWindowVisibleDisplayFrame(r);
				int height = view.getRootView().getHeight() - r.bottom;
				if (height > 100)
					SaveKeybordHeightUtil.saveKeybordHeight(activity, height);
			}
		});
	}
}
