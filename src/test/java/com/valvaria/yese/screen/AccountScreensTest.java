/*
 * Drives the account screens through their real views against StubServer: phone entry, code entry,
 * base info, avatar, match preferences, logout and the IM login conflict. Each test opens an
 * activity, acts on it with `type`, `tap`, `click` and `popup`, and follows the activity it starts
 * with `next()`. It then asserts on views, toasts, stored preferences and `server.userData`. State
 * that earlier screens would have produced is built directly with the ServerTestBase helpers
 * instead.
 */
package com.valvaria.yese.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.InitModel;
import com.valvaria.yese.model.VerifyCodeInfoModel;
import com.valvaria.yese.net.InitJsonHelper;
import com.valvaria.yese.net.SaveBackInfoHelper;
import com.valvaria.yese.service.StartService;
import com.valvaria.yese.service.UploadService;
import com.valvaria.yese.shared.IMSharedPreferences;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.shared.PreferenceManger;
import com.valvaria.yese.ui.GetCodeActivity;
import com.valvaria.yese.ui.HomeActivity;
import com.valvaria.yese.ui.IntelligentMatchActivity;
import com.valvaria.yese.ui.LoadingActivity;
import com.valvaria.yese.ui.LoginAndRegistActivity;
import com.valvaria.yese.ui.RegisterInfoActivity;
import com.valvaria.yese.ui.UploadHeadActivity;
import com.valvaria.yese.ui.widget.timepicker.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

/** J2-J8: the account screens driven as a user would, against the backend stand-in. */
public class AccountScreensTest extends ScreenTestBase {
	/**
	 * This is the exact toast text expected for a wrong code; it is compared with equals, so any
	 * change to the string breaks the test.
	 */
	private static final String WRONG_CODE = "您输入的验证码不能通过验证，请输入正确的验证码，或者重新发送。";

	@Test
	public void phoneNumberAsksForCode() throws Exception {
		Activity a = open(LoginAndRegistActivity.class, null);
		View screen = a.getWindow().getDecorView();
		assertFalse(texts(screen).contains("返回")); // the back button is hidden here, with its word
		type(a, R.id.edit, "1380000000");
		// Ten digits leave the next button dimmed at alpha 0.2; the eleven-digit number below
		// raises it to 1.
		assertEquals(0.2f, a.findViewById(R.id.btn_next).getAlpha(), 0);
		assertTrue(texts(screen).contains("清除"));
		a.findViewById(R.id.remove_all).performClick();
		assertEquals("", text(a, R.id.edit));
		assertFalse(texts(screen).contains("清除"));
		type(a, R.id.edit, "13800000101");
		assertEquals(1f, a.findViewById(R.id.btn_next).getAlpha(), 0);
		// `tap` dispatches touch events instead of `performClick`, because the next button reacts
		// to touch.
		tap(a.findViewById(R.id.btn_layout));
		Activity code = next();
		assertEquals(GetCodeActivity.class, code.getClass());
		// The entered number is shown grouped 3-4-4 on the code screen.
		assertTrue(texts(code.getWindow().getDecorView()).toString().contains("138-0000-0101"));
		// The code StubServer issued for this number is four characters long.
		assertEquals(4, server.lastCode("13800000101").length());
	}

	@Test
	public void emptyNumberSendsNothingAndFailedRequestToastsOnce() {
		Activity a = open(LoginAndRegistActivity.class, null);
		tap(a.findViewById(R.id.btn_layout));
		// Settling lets any request that might have started finish before the toast count is read.
		settle(300);
		assertEquals(0, ShadowToast.shownToastCount()); // next stays disabled: the "请输入手机号" branch is not reachable
		// With the server stopped, the next request with a valid number can only fail.
		server.stop();
		type(a, R.id.edit, "13800000102");
		tap(a.findViewById(R.id.btn_layout));
		until(() -> ShadowToast.shownToastCount() > 0);
		// The extra settle catches a late second toast, so the assertion below proves exactly one.
		settle(300);
		assertEquals(1, ShadowToast.shownToastCount());
		// A failed code request leaves the user on this screen: no activity is started.
		assertNull(shadowOf(ctx).getNextStartedActivity());
	}

	@Test
	public void newUserCodeLogsInAndOpensBaseInfo() throws Exception {
		// The code is requested directly, so the screen opens with a code already waiting for this
		// number.
		sendCode("13800000103");
		Activity a = open(GetCodeActivity.class, new Intent().putExtra("edit", "13800000103"));
		type(a, R.id.edit, server.lastCode("13800000103"));
		tap(a.findViewById(R.id.btn_layout));
		assertEquals(RegisterInfoActivity.class, next().getClass());
		String uid = LoginSharedpreferences.getUserId(ctx);
		// The IM account stored locally must be the one the server created for this user.
		assertEquals(server.userData(uid).get("im_user"), IMSharedPreferences.getUserName(ctx));
		startedService(StartService.class);
		// The IM login runs in StartService; the stored login flag turns true once it succeeds.
		until(() -> IMSharedPreferences.getIsLogin(ctx)); // the IM stand-in accepted the stored account
	}

	@Test
	public void completeProfileGoesHomeWrongCodeToasts() throws Exception {
		// `user()` leaves a complete profile, so the later code login routes to HomeActivity
		// instead of RegisterInfoActivity.
		user("13800000104", "小红");
		sendCode("13800000104");
		Activity a = open(GetCodeActivity.class, new Intent().putExtra("edit", "13800000104"));
		// This picks a code that cannot match: "1111" if the issued code is "0000", otherwise
		// "0000".
		type(a, R.id.edit, "0000".equals(server.lastCode("13800000104")) ? "1111" : "0000");
		tap(a.findViewById(R.id.btn_layout));
		until(() -> WRONG_CODE.equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.edit, server.lastCode("13800000104"));
		tap(a.findViewById(R.id.btn_layout));
		assertEquals(HomeActivity.class, next().getClass());
	}

	@Test
	public void failedChatLoginTriedAgainAfterPause() throws Exception {
		VerifyCodeInfoModel u = user("13800000111", "小灰");
		// Storing a wrong password makes the service's IM login fail.
		IMSharedPreferences.saveIM(ctx, u.getIm_user(), "wrong");
		Robolectric.buildService(StartService.class).create().startCommand(0, 1);
		settle(1000);
		// Within the first second no retry has started.
		assertNull(shadowOf(ctx).getNextStartedService());
		// Advancing the main looper by 10 s of simulated time fires the delayed retry, which
		// starts StartService again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(StartService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void laterStartLogsInWithStoredTokenOrAsksAgain() throws Exception {
		user("13800000105", "小李");
		// Clearing the first-use flag makes LoadingActivity route by the stored token instead of
		// the first-use path.
		PreferenceManger.getInstance().saveDefaultData("isFirstUse", false);
		open(LoadingActivity.class, null);
		assertEquals(HomeActivity.class, next().getClass());
		startedService(StartService.class);
		until(() -> IMSharedPreferences.getIsLogin(ctx));
		// the renewed expiry is stored in seconds, as TimeUtil.judgeToken reads it
		assertEquals(System.currentTimeMillis() / 1000 + 30 * 86400, Long.parseLong(LoginSharedpreferences.getTokenPast(ctx)), 10);
		// thirty days later the stored expiry has passed
		ctx.getSharedPreferences("login", 0).edit().putString("token_past", "" + (System.currentTimeMillis() / 1000 - 1)).commit();
		// The expiry stored in the step above is one second in the past, so the loading screen
		// must send the user back to login.
		open(LoadingActivity.class, null);
		assertEquals(LoginAndRegistActivity.class, next().getClass());
	}

	@Test
	public void baseInfoSavedThenAvatarScreen() throws Exception {
		VerifyCodeInfoModel u = login("13800000106").getRes();
		Activity a = open(RegisterInfoActivity.class, new Intent().putExtra("userinfomodel", u.getUserInfoModel()));
		// The nick contains a space, and the server is later checked to hold it unchanged.
		type(a, R.id.text_nick_name, "小 白");
		a.findViewById(R.id.text_sex_layout).performClick();
		// Choosing "女" is stored as gender "2", as the final assertion shows.
		click(popup(), "女");
		a.findViewById(R.id.text_birthday_layout).performClick();
		// Opening the birthday row fills in a default, which already enables the next button.
		assertEquals(1f, a.findViewById(R.id.btn_next).getAlpha(), 0); // "1990-1-1" filled in counts as chosen
		// Child 1 of the TimePicker is the month picker; month 3 with the default day and year
		// yields "1990-3-1".
		NumberPicker month = (NumberPicker) ((TimePicker) popup().findViewById(R.id.time_picker)).getChildAt(1);
		month.setValue(3);
		// NumberPicker.setValue does not notify the listener, so the change callback is invoked by
		// hand, as a user scroll would.
		shadowOf(month).getOnValueChangeListener().onValueChange(month, 1, 3);
		tap(a.findViewById(R.id.btn_layout));
		assertEquals(UploadHeadActivity.class, next().getClass());
		Map<String, Object> d = server.userData(u.getUser_id());
		assertEquals("小 白|2|1990-3-1", d.get("nick") + "|" + d.get("gender") + "|" + d.get("birthday"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromCameraCroppedAndUploaded() throws Exception {
		VerifyCodeInfoModel u = user("13800000107", "小黑");
		// The init data must be stored before the screen opens, as the loading screen would have
		// stored it.
		LoginSharedpreferences.saveInitInfo(ctx, ((InitModel) run(new InitJsonHelper(ctx))).getRes()); // as the splash did
		// External storage must read as mounted, or the camera choice has nowhere to write the
		// photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = open(UploadHeadActivity.class, new Intent().putExtra("userinfomodel", u.getUserInfoModel()));
		a.findViewById(R.id.image).performClick();
		click(popup(), "拍照");
		ShadowActivity sa = shadowOf(a);
		Intent camera = sa.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 400x300 JPEG is written to the output Uri the camera intent asked for, as a camera app
		// would.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivering RESULT_OK for the camera intent makes the screen open the crop screen.
		sa.receiveResult(camera, Activity.RESULT_OK, null);
		Activity crop = next();
		click(crop.getWindow().getDecorView(), "保存");
		// The crop screen's result intent is handed back to the upload screen as its activity
		// result.
		sa.receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		tap(a.findViewById(R.id.btn_layout));
		assertEquals(IntelligentMatchActivity.class, next().getClass());
		startedService(UploadService.class);
		// The stored avatar URL stays empty until UploadService finishes.
		until(() -> !"".equals(LoginSharedpreferences.getUserAvatar(ctx)));
		String url = (String) server.userData(u.getUser_id()).get("avatar");
		assertEquals(url, LoginSharedpreferences.getUserAvatar(ctx));
		// The uploaded image decodes to width 200 after the 400-wide photo has been cropped and
		// scaled.
		assertEquals(200, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
	}

	@Test
	public void matchShowsStoredChoiceAndSavesThenHome() throws Exception {
		// The nick contains "&" and "=", so the server holding it intact shows that request
		// parameters are encoded.
		user("13800000108", "R&B=小蓝");
		SaveBackInfoHelper back = new SaveBackInfoHelper(ctx);
		// Education "2" is saved beforehand; the screen must show it as the current choice.
		back.setParam("0", "2", "0");
		run(back);
		// Logging in again returns a user model that carries the choices just saved.
		VerifyCodeInfoModel u = login("13800000108").getRes();
		Activity a = open(IntelligentMatchActivity.class, new Intent().putExtra("userinfomodel", u.getUserInfoModel()));
		until(() -> "大专".equals(text(a, R.id.text_education))); // the item with id 2
		a.findViewById(R.id.text_person_layout).performClick();
		click(popup(), "学生");
		a.findViewById(R.id.text_salary_layout).performClick();
		click(popup(), "5-10万");
		tap(a.findViewById(R.id.btn_layout));
		assertEquals(HomeActivity.class, next().getClass());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> d = server.userData(u.getUser_id());
		// The expected values are: position 1 from "学生", edu 2 kept from before, and income 2 from
		// "5-10万".
		assertEquals("R&B=小蓝|1|2|2", d.get("nick") + "|" + d.get("position") + "|" + d.get("edu") + "|" + d.get("income"));
	}

	@Test
	public void logoutFromSettingsClearsAccount() throws Exception {
		user("13800000109", "小绿");
		Activity home = open(HomeActivity.class, null);
		home.findViewById(R.id.tab_setting).performClick();
		// Settling lets the settings tab load before its logout button is used.
		settle(300);
		home.findViewById(R.id.btn_logout).performClick();
		assertEquals(LoginAndRegistActivity.class, next().getClass());
		// Logging out finishes HomeActivity instead of leaving it in the back stack.
		assertTrue(home.isFinishing());
		assertNull(LoginSharedpreferences.getUserId(ctx));
		assertNull(IMSharedPreferences.getUserName(ctx));
	}

	@Test
	public void loginElsewhereShowsConflictDialog() throws Exception {
		user("13800000110", "小紫");
		// The service is started directly, and the test waits until its IM login has succeeded.
		Robolectric.buildService(StartService.class).create().startCommand(0, 1);
		until(() -> IMSharedPreferences.getIsLogin(ctx));
		// A login screen that was created and destroyed earlier must not add its own conflict
		// dialog.
		build(LoginAndRegistActivity.class, null).setup().pause().stop().destroy(); // a screen closed before: no dialog of its own
		open(HomeActivity.class, null);
		// Logging the same IM account in over plain HTTP makes it connected elsewhere, which the
		// app's IM client is told about.
		http("im/login?user=" + IMSharedPreferences.getUserName(ctx) + "&pwd=" + IMSharedPreferences.getPassword(ctx), null);
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(ctx.getString(R.string.connect_conflict)));
		// Exactly one AlertDialog must have been shown, so no second screen reacted to the
		// conflict.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
		// Confirming the dialog signs the user out and opens the login screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginAndRegistActivity.class, next().getClass());
		assertNull(LoginSharedpreferences.getUserId(ctx));
	}

	@Test
	public void matchRowsWaitForTheirLists() {
		VerifyCodeInfoModel u = user("13800000111", "小灰");
		// With the server stopped, the identity lists never arrive and the screen shows a failure
		// toast.
		server.stop(); // the identity lists do not come
		Activity a = open(IntelligentMatchActivity.class, new Intent().putExtra("userinfomodel", u.getUserInfoModel()));
		until(() -> ShadowToast.shownToastCount() > 0);
		for (int id : new int[] { R.id.text_person_layout, R.id.text_education_layout, R.id.text_salary_layout })
			a.findViewById(id).performClick();
		// None of the three rows opens a popup when its list is missing.
		assertNull(shadowOf(ctx).getLatestPopupWindow()); // nothing to choose from
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger down and up: the next buttons act on touch. */
	private static void tap(View v) {
		// The down and up events are dispatched at the same point and time; this is enough for a
		// handler that fires on touch up.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
