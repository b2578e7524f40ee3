package com.valvaria.yese.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvaria.yese.data.ServerTestBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens against the backend stand-in: opens them, follows the screens they start. */
public abstract class ScreenTestBase extends ServerTestBase {
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Creates, starts and resumes the screen as Android would. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		return build(cls, intent).setup().get();
	}

	/** The screen's controller, closed after the test. */
	protected <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		opened.add(0, c);
		return c;
	}

	/** Closes the screens a test left open, so they stop hearing the next test's events. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the app
			}
		}
	}

	/** Waits (main looper running) until the app starts a screen, and opens it. */
	protected Activity next() throws Exception {
		final Intent[] box = new Intent[1];
		until(() -> box[0] != null || (box[0] = shadowOf((android.app.Application) ctx).getNextStartedActivity()) != null);
		return open(Class.forName(box[0].getComponent().getClassName()).asSubclass(Activity.class), box[0]);
	}


	/** The visible texts under view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (!view.isShown())
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** The view under root that shows this text, or null. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null)
				return v;
		}
		return null;
	}

	/** Writes a small PNG photo into the cache directory, as a camera or the gallery holds one; returns its path. */
	protected String photo(String name) throws Exception {
		File f = new File(ctx.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}
}
