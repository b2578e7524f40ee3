/*
 * Exercises the my-card screen, the settings tab, album uploads and location reporting from the
 * user's side. Each test creates or logs in a user, acts through real views, dialogs and services,
 * then reads that user's record through server.userData to check what was stored. Screens are
 * reached as the app reaches them, through next, startedService and pick answering a started
 * picker, so the order of taps, picks and service runs matters.
 */
package com.valvaria.yese.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.photoalbum.PhotoInfoModel;
import android.photoalbum.PhotoSerializable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.easemob.chat.EMChatManager;
import com.valvaria.yese.BaseApplication;
import com.valvaria.yese.R;
import com.valvaria.yese.model.InitModel;
import com.valvaria.yese.net.InitJsonHelper;
import com.valvaria.yese.net.SetPreferencesJsonHelper;
import com.valvaria.yese.net.ShareHelper;
import com.valvaria.yese.service.UploadService;
import com.valvaria.yese.shared.LocationSharedPreferences;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.shared.PreferenceManger;
import com.valvaria.yese.ui.HomeActivity;
import com.valvaria.yese.ui.LoginAndRegistActivity;
import com.valvaria.yese.ui.PhotoZoomActivity;
import com.valvaria.yese.ui.event.UserMapEvent;
import com.valvaria.yese.ui.util.LocationManager;
import com.valvaria.yese.ui.widget.SignatureDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import netlib.net.UpLoadPostPoolUtil;

/** J26 my card, J27 the settings tab; J28 album uploads by POST, J29 location. */
public class SettingTest extends ScreenTestBase {

	/** Opens home and its settings tab once my card is shown there. */
	private HomeActivity settings(String nick) {
		HomeActivity home = open(HomeActivity.class, null);
		home.findViewById(R.id.tab_setting).performClick();
		// Waiting for the nick on my_card makes sure the tab has loaded the profile before a test
		// taps anything there.
		until(() -> home.findViewById(R.id.my_card) != null && texts(home.findViewById(R.id.my_card)).contains(nick));
		return home;
	}

	/** The photo picker (or camera) answers the screen that opened it. */
	private void pick(Activity screen, Intent data) {
		// The request code is found by matching the picker intent the screen started, so this must
		// follow the tap that started the picker; with no start pending the intent is null.
		shadowOf(screen).receiveResult(shadowOf(ctx).getNextStartedActivity(), Activity.RESULT_OK, data);
	}

	/** The cells of the first album page. */
	private ViewGroup album(Activity card) {
		ViewGroup pager = (ViewGroup) card.findViewById(R.id.viewPager);
		// With no pages yet the pager itself comes back, with 0 children, so waits on the cell
		// count just keep polling.
		return pager.getChildCount() == 0 ? pager : (ViewGroup) pager.getChildAt(0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a picture that is not there does not decode
	public void failedUploadTriedAgainAfterPause() throws Exception {
		String uid = user("13800000131", "小灰").getUser_id();
		PreferenceManger.getInstance().appendUploadPath(new File(ctx.getCacheDir(), "late.png").getPath()); // not there yet: its upload fails
		// Built directly, since no screen starts the service in this test.
		Robolectric.buildService(UploadService.class, new Intent().putExtra("uploadtype", "ablum")).create().startCommand(0, 1);
		settle(1000);
		photo("late.png");
		// Ten seconds of main-looper time pass without real waiting, letting a delayed retry run
		// now that the file exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		until(() -> PreferenceManger.getInstance().getUploadPath() == null);
		// The single queued path ended up as exactly one album image.
		assertEquals(1, ((List<?>) server.userData(uid).get("img_list")).size());
		// the server gone, the token request fails: one resized copy, no new try before the pause
		int copies = ctx.getExternalCacheDir().list().length;
		PreferenceManger.getInstance().appendUploadPath(photo("next.png"));
		server.stop();
		Robolectric.buildService(UploadService.class, new Intent().putExtra("uploadtype", "ablum")).create().startCommand(0, 1);
		settle(1000);
		// One new file means the photo was resized once; a second file within the settled second
		// would mean a retry ran early.
		assertEquals(copies + 1, ctx.getExternalCacheDir().list().length);
	}

	@Test
	public void myCardSavesNickSignAvatarAndAlbum() throws Exception {
		String uid = user("13800001101", "小明").getUser_id();
		LoginSharedpreferences.saveInitInfo(ctx, ((InitModel) run(new InitJsonHelper(ctx))).getRes()); // as at the start
		HomeActivity home = settings("小明");
		home.findViewById(R.id.my_card).performClick();
		Activity card = next();
		EditText nick = (EditText) card.findViewById(R.id.user_name_dialog);
		// Waiting for the loaded nick first means the profile load cannot land after the edit and
		// overwrite the new text.
		until(() -> nick.getText().toString().equals("小明"));
		nick.setText("夜色");
		((EditText) card.findViewById(R.id.sinnature_dialog)).setText("今天很开心");
		// One Enter saves both fields; the wait joins nick and sign from the server record, so
		// both must arrive.
		card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		until(() -> "夜色 今天很开心".equals(server.userData(uid).get("nick") + " " + server.userData(uid).get("sign")));
		// two photos into the album through the add cell, then one deleted
		until(() -> album(card).getChildCount() == 1);
		album(card).getChildAt(0).performClick();
		List<PhotoInfoModel> picked = List.of(new PhotoInfoModel(photo("1.png")), new PhotoInfoModel(photo("2.png")));
		// A PhotoSerializable under "photolist" is the multi-photo result; startedService then
		// runs the upload the screen started for it.
		pick(card, new Intent().putExtra("photolist", new PhotoSerializable(picked)));
		startedService(UploadService.class);
		// Three cells: the two uploaded photos plus the add cell.
		until(() -> album(card).getChildCount() == 3);
		assertEquals(List.of("添加"), texts(album(card))); // only the add cell shows a word
		album(card).getChildAt(0).performClick();
		Parcel handed = Parcel.obtain(); // Android hands the photo list over as a copy
		shadowOf(ctx).getNextStartedActivity().writeToParcel(handed, 0);
		// Rewinding to 0 is needed before reading, or createFromParcel would start past the
		// written data.
		handed.setDataPosition(0);
		Activity zoom = open(PhotoZoomActivity.class, Intent.CREATOR.createFromParcel(handed));
		zoom.findViewById(R.id.delete).performClick();
		// Two cells remain, one photo and the add cell, and the server's img_list drops to one
		// entry.
		until(() -> album(card).getChildCount() == 2);
		assertEquals(1, ((List<?>) server.userData(uid).get("img_list")).size());
		// avatar from the album
		card.findViewById(R.id.avatar_dialog).performClick();
		click(popup(), "从手机相册选择");
		// The single picked photo comes back under "photopath".
		pick(card, new Intent().putExtra("photopath", photo("head.png")));
		startedService(UploadService.class);
		// The server avatar must be non-empty and equal to the one saved locally, so both the
		// upload and the local update have finished.
		until(() -> !"".equals(server.userData(uid).get("avatar")) && server.userData(uid).get("avatar").equals(LoginSharedpreferences.getUserAvatar(ctx)));
		// back on the settings tab
		card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Robolectric does not deliver a finished screen's result by itself, so it is handed to
		// home by hand, matched by the intent that started the card.
		shadowOf(home).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		assertTrue(texts(home.findViewById(R.id.my_card)).containsAll(List.of("夜色", "今天很开心")));
		// The result's "data" extra carries the edited profile as a UserMapEvent map, whose avatar
		// must be the server's.
		Map<String, Object> shown = ((UserMapEvent) shadowOf(card).getResultIntent().getSerializableExtra("data")).getMap();
		assertEquals(server.userData(uid).get("avatar"), shown.get("avatar"));
		SignatureDialog dialog = new SignatureDialog(home); // the card as a dialog, built plainly
		dialog.show(Map.of("nick", "夜色", "signatrue", "晚安"));
		// Enter on the dialog saves the sign without the card screen.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		until(() -> "晚安".equals(server.userData(uid).get("sign")));
	}

	@Test
	public void settingsReadAndSaveSearchKeepSwitchesAndLogOut() throws Exception {
		String uid = user("13800001111", "小明").getUser_id();
		SetPreferencesJsonHelper set = new SetPreferencesJsonHelper(ctx);
		// Stored before home opens, so the distance spinner must reach position 2 from the server
		// alone.
		set.updateParams(uid, "2", "0", "0");
		run(set);
		HomeActivity home = settings("小明");
		Spinner distance = (Spinner) home.findViewById(R.id.spinner_distance);
		until(() -> distance.getSelectedItemPosition() == 2);
		((Spinner) home.findViewById(R.id.spinner_age)).setSelection(1);
		until(() -> ShadowToast.showedToast("已保存"));
		// Distance keeps 2 and income 0; only age changed, to 1.
		assertEquals("{distance=2, age=1, income=0}", server.userData(uid).get("search_cnf").toString());
		home.findViewById(R.id.check_speaker).performClick();
		// the next start: a fresh IM client, then the Application's start
		EMChatManager.getInstance().getChatOptions().setUseSpeaker(true);
		((BaseApplication) ctx).onCreate();
		assertFalse(EMChatManager.getInstance().getChatOptions().getUseSpeaker());
		home.findViewById(R.id.check_speaker).performClick();
		// Logout must start the login screen and clear the stored user id.
		home.findViewById(R.id.btn_logout).performClick();
		assertEquals(LoginAndRegistActivity.class, next().getClass());
		assertNull(LoginSharedpreferences.getUserId(ctx));
	}

	@Test
	public void albumPostsEndTheQueueWithTheLastReply() throws Exception {
		String uid = login("13800001121").getRes().getUser_id();
		UpLoadPostPoolUtil pool = new UpLoadPostPoolUtil(ctx);
		List<String> replies = new ArrayList<String>();
		for (String name : new String[] { "1.png", "2.png" })
			pool.addExcute(ctx.getString(R.string.base_url) + "user/album_image?user_id=" + uid, photo(name), uid,
					new UpLoadPostPoolUtil.UploadListListener() {
						public void Success(String json) {
							// Records whether the reply names an image_url and whether the pool
							// reported its end at that moment.
							replies.add(json.contains("image_url") + " " + pool.isEndTask());
						}

						public void Fail(String info) {
							replies.add(info);
						}
					});
		assertFalse(pool.isEndTask());
		pool.excute();
		until(() -> replies.size() == 2);
		// Only the second reply sees isEndTask true, so the pool ends with the last reply and not
		// before; both images reached the album.
		assertEquals("[true false, true true]", replies.toString());
		assertEquals(2, ((List<?>) server.userData(uid).get("img_list")).size());
	}

	@Test
	public void locationGoesWithTheNextRequest() throws Exception {
		String uid = login("13800001131").getRes().getUser_id();
		// one LocationManager per process, started as BaseApplication does (earlier tests' one is gone)
		ReflectionHelpers.setStaticField(LocationManager.class, "mLocationManager", null);
		List<String> fixes = new ArrayList<>();
		LocationManager.getInstance(ctx).setLocationChangeListener(new LocationManager.LocationChangeListener() {
			public void onLocateSucceed(String address, String latitude, String longitude) {
				fixes.add(latitude + " " + longitude);
			}

			public void onLocateFailed() {
			}
		});
		LocationManager.getInstance(ctx).startLocate();
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		// The shadow passes the fix to listeners registered with the system location service,
		// which the started LocationManager must be.
		shadowOf((android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Coordinates are saved as strings, so the wait compares "31.25".
		until(() -> "31.25".equals(LocationSharedPreferences.getLat(ctx)));
		assertEquals(List.of("31.25 121.5"), fixes); // the listener hears of the fix
		Map<String, String> p = new ShareHelper(ctx).createReqParams();
		// The request params carry latitude in p7, longitude in p8 and the saved city in p12.
		assertEquals("31.25 121.5 " + LocationSharedPreferences.getCity(ctx), p.get("p7") + " " + p.get("p8") + " " + p.get("p12"));
		run(new ShareHelper(ctx));
		// Running ShareHelper sends those params, and the server stores the fix on the user.
		assertEquals("31.25 121.5", server.userData(uid).get("lat") + " " + server.userData(uid).get("lon"));
	}
}
