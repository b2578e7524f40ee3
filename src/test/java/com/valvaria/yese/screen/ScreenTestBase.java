/*
 * Runs the app's activities and services under Robolectric so a test can act on real screens and
 * follow where the app goes next. Every activity controller made through build is kept in opened,
 * and closeScreens tears them all down after each test. next, startedService and notified poll the
 * shadow of ctx for an activity start, a service start or a posted notification, and turn what
 * they find into a live component or its intent. The static helpers send touch gestures and search
 * view trees by text.
 */
package com.valvaria.yese.screen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvaria.yese.data.ServerTestBase;
import com.valvaria.yese.model.VerifyCodeInfoModel;
import com.valvaria.yese.ui.ChatActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens against the backend stand-in: opens them, follows the screens they start. */
public abstract class ScreenTestBase extends ServerTestBase {
	/**
	 * Kept newest first, so closeScreens destroys a screen before the screens that opened it.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Creates, starts and resumes the screen as Android would. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Going through build records the controller, so screens opened by next are closed too;
		// setup also makes the window visible, which isShown checks rely on.
		return build(cls, intent).setup().get();
	}

	/** The screen's controller, closed after the test. */
	protected <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		opened.add(0, c);
		return c;
	}

	/** Opens the chat with f as a row of the chats tab does. */
	protected ActivityController<ChatActivity> chat(VerifyCodeInfoModel f, String nick) {
		// im_user and id come from f and the other extras are fixed; the controller comes back
		// already set up, so the test can drive this chat's lifecycle itself.
		return build(ChatActivity.class, new Intent(ctx, ChatActivity.class).putExtra("im_user", f.getIm_user()).putExtra("nick", nick)
				.putExtra("id", f.getUser_id()).putExtra("new_friend", "0").putExtra("intentType", "chatList")).setup();
	}

	/** Closes the screens a test left open, so they stop hearing the next test's events. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			// Each controller gets its own try, so one that throws does not leave the rest open.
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
		// getNextStartedActivity removes what it returns, so the found intent is kept in box, and
		// the box[0] != null check stops a later poll from taking and dropping another start.
		until(() -> box[0] != null || (box[0] = shadowOf(ctx).getNextStartedActivity()) != null);
		return open(box[0]);
	}

	/** Opens the screen the intent names. */
	protected Activity open(Intent intent) throws Exception {
		// Only an explicit intent works: an implicit one has no component, which gives a
		// NullPointerException here.
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Runs the service of this class the app started (others started before go by), as Android would. */
	protected <T extends Service> ServiceController<T> startedService(Class<T> cls) {
		Intent i;
		do {
			// peek waits without taking anything off the queue, so the get below takes exactly the
			// intent that was seen.
			until(() -> shadowOf(ctx).peekNextStartedService() != null);
			i = shadowOf(ctx).getNextStartedService();
		} while (!cls.getName().equals(ctx.getPackageManager().resolveService(i, 0).serviceInfo.name));
		return Robolectric.buildService(cls, i).create().startCommand(0, 1);
	}

	/** Waits for the notification with this ticker; returns the intent a tap on it starts. */
	protected Intent notified(String ticker) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] n = new Notification[1];
		// "" + tickerText turns a missing ticker into "null" and styled text into plain text, so
		// the comparison never throws.
		until(() -> (n[0] = shadowOf(nm).getAllNotifications().stream().filter(x -> ticker.equals("" + x.tickerText)).findFirst().orElse(null)) != null);
		return shadowOf(n[0].contentIntent).getSavedIntent();
	}

	/** The content of the popup window shown last. */
	protected View popup() {
		return shadowOf(ctx).getLatestPopupWindow().getContentView();
	}

	/** A finger down at (50, y), moved by dy and lifted. */
	public static void drag(View view, float y, float dy) {
		// All three events share one timestamp. Example: drag(v, 200, -50) sends down at y 200,
		// then move and up at y 150, so the view sees the whole distance in one move.
		long t = SystemClock.uptimeMillis();
		for (int e : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, e, 50, e == MotionEvent.ACTION_DOWN ? y : y + dy, 0));
	}

	/** A finger down at (50, 10) on a list, pulled down by dy in ten steps and lifted; a row under it may take the first steps. */
	public static void pull(View list, float dy) {
		long t = SystemClock.uptimeMillis();
		// Example: pull(list, 300) moves to 40, 70, … 310 and lifts at 310; pull(list, 20) moves
		// in 2 px steps to 30.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 10 + dy * i / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
	}

	/** The visible texts under view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// isShown is false when the view or any ancestor is hidden, so such a subtree adds
		// nothing.
		if (!view.isShown())
			return out;
		// Depth first, parent before children; empty texts are skipped, and EditTexts and Buttons
		// count, being TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** The view under root that shows this text, or null. */
	public static View withText(View root, String text) {
		// Unlike texts, visibility is ignored, so a hidden view can match; only the exact whole
		// text matches, and the first in depth-first order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null)
				return v;
		}
		return null;
	}

	/** Clicks the view under root that shows text. */
	public static void click(View root, String text) {
		// Fails, with the text as message, when no view matches or performClick returns false
		// because nothing listens for clicks.
		assertTrue(text, withText(root, text) != null && withText(root, text).performClick());
	}

	/** Writes a small PNG photo into the cache directory, as a camera or the gallery holds one; returns its path. */
	protected String photo(String name) throws Exception {
		File f = new File(ctx.getCacheDir(), name);
		// The stream is closed before the path is returned, so readers see a complete file; a file
		// of the same name is overwritten, and PNG ignores the quality 100.
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}
}
