package com.valvaria.yese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valvaria.yese.shared.PreferenceManger;
import com.valvaria.yese.screen.ScreenTestBase;
import com.valvaria.yese.ui.LoadingActivity;
import com.valvaria.yese.ui.LoginAndRegistActivity;
import com.valvaria.yese.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * J1, and the README's start command: opens the launcher of the manifest, lets the main looper run
 * while the app talks to the backend stand-in, prints every screen it reaches with its visible
 * texts and draws the last one to target/start-<test>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
	@Rule
	public TestName name = new TestName();
	private StubServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	@Test
	public void firstRunReachesWelcome() throws Exception {
		server = StubServer.start(18080);
		PreferenceManger.getInstance().removeDefaultKey("isFirstUse");
		assertEquals(WelcomeActivity.class, start().getClass());
	}

	@Test
	public void loggedOutStartReachesPhoneNumberScreen() throws Exception {
		server = StubServer.start(18080);
		PreferenceManger.getInstance().saveDefaultData("isFirstUse", false);
		assertEquals(LoginAndRegistActivity.class, start().getClass());
	}

	@Test
	public void serverDownShowsRetryDialog() throws Exception {
		PreferenceManger.getInstance().saveDefaultData("isFirstUse", false);
		assertEquals(LoadingActivity.class, start().getClass());
		assertTrue(ScreenTestBase.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(List.of("网络连接失败", "重试")));
	}

	/** Follows the screens from the launcher until none is started for three seconds; returns the last. */
	private Activity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		long quiet = 0;
		while (intent != null || System.currentTimeMillis() - quiet < 3000) {
			if (intent != null) {
				if (activity != null)
					print(activity);
				activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
				quiet = System.currentTimeMillis();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
			intent = shadowOf(app).getNextStartedActivity();
		}
		print(activity);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start-" + name.getMethodName() + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return activity;
	}

	private static void print(Activity activity) {
		System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + ScreenTestBase.texts(activity.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("[dialog] " + ScreenTestBase.texts(dialog.getWindow().getDecorView()));
	}
}
