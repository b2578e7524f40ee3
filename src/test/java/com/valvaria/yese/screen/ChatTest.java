package com.valvaria.yese.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.VoiceMessageBody;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valvaria.yese.R;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.VerifyCodeInfoModel;
import com.valvaria.yese.net.CutOffHelper;
import com.valvaria.yese.ui.BigImageActivity;
import com.valvaria.yese.ui.ChatActivity;
import com.valvaria.yese.ui.ChatCardDialogActivity;
import com.valvaria.yese.ui.HomeActivity;
import com.valvaria.yese.ui.NewFriendActivity;
import com.valvaria.yese.ui.adapter.VoicePlayClickListener;
import com.valvaria.yese.ui.util.ImageLoaderHelper;
import com.valvaria.yese.ui.view.VoiceProgressRight;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J14-J18: chats with a friend; the app's IM client is user a, the friend acts through plain HTTP (im/*). */
public class ChatTest extends ScreenTestBase {
	/**
	 * This is a process-wide IM manager; ServerTestBase logs it out after every test.
	 */
	private final EMChatManager im = EMChatManager.getInstance();

	private String session(VerifyCodeInfoModel u) throws Exception {
		return http("im/login?user=" + u.getIm_user() + "&pwd=" + u.getIm_pwd(), null).getString("session");
	}

	private void say(String session, String to, String text, long time) throws Exception {
		// The message JSON carries the receiver, type TXT, a time in milliseconds and the text
		// inside "body".
		http("im/send?session=" + session, new JSONObject().put("to", to).put("type", "TXT").put("time", time)
				.put("body", new JSONObject().put("text", text)).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Waits until n messages reached the session's user, and returns them. */
	private List<JSONObject> inbox(String session, int n) {
		// Each poll's messages are appended until at least n have been gathered; n counts every
		// message, including the friendship notice.
		List<JSONObject> l = new ArrayList<>();
		until(() -> {
			JSONArray a = http("im/poll?session=" + session, null).optJSONArray("messages");
			for (int i = 0; i < a.length(); i++)
				l.add(a.optJSONObject(i));
			return l.size() >= n;
		});
		return l;
	}

	private void send(ChatActivity c, String text) {
		((EditText) c.findViewById(R.id.et_sendmessage)).setText(text);
		c.findViewById(R.id.btn_send).performClick();
	}

	/** The view with this id shown in the lowest row that shows one, or null. */
	private View last(ListView list, int id) {
		// The scan goes from the lowest child upward and skips hidden matches, so it returns the
		// view of the newest visible message that has one.
		for (int i = list.getChildCount() - 1; i >= 0; i--) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && v.isShown())
				return v;
		}
		return null;
	}

	private void touch(View v, int action, float y) {
		// Each event's down time and event time are the current uptime, so gesture code sees a
		// real timeline; x is fixed and only y varies to express sliding.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void textGoesBothWaysPagesHistoryAndKeepsDraft() throws Exception {
		VerifyCodeInfoModel a = user("13800000801", "小红"), b = user("13800000802", "小明");
		befriend(b, a);
		String sb = session(b);
		// The old messages are stamped an hour back, one second apart, so their order is fixed and
		// they come before anything sent later.
		long t = System.currentTimeMillis() - 3600_000;
		for (int i = 1; i <= 22; i++)
			say(sb, a.getIm_user(), "旧" + i, t + i * 1000);
		imLogin(a);
		// 22 old texts plus the friendship notice make 23 messages.
		until(() -> im.getConversation(b.getIm_user()).getMsgCount() == 23);
		// After a fresh login the conversation reloads from the store with only the latest 20.
		im.logout(); // the app starts again: the latest 20 come from the store
		imLogin(a);
		ActivityController<ChatActivity> c = chat(b, "小明");
		ListView list = c.get().findViewById(R.id.list);
		// At most nine pulls bring the list to its first row, and one more pull past the top asks
		// for the older page.
		for (int i = 0; i < 9 && list.getFirstVisiblePosition() > 0; i++)
			pull(list, 300); // drags down to the first row
		pull(list, 300); // and past it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With 23 messages and only 20 loaded first, the earliest ones such as "旧2" appear only
		// after the older page loads.
		until(() -> texts(list).contains("旧2"));

		send(c.get(), "你好");
		// Index 1 is used because one earlier message had already reached the friend before this
		// text.
		assertEquals("你好", inbox(sb, 2).get(1).getJSONObject("body").getString("text"));
		say(sb, a.getIm_user(), "在吗", 0);
		until(() -> texts(list).contains("在吗"));

		((EditText) c.get().findViewById(R.id.et_sendmessage)).setText("晚点聊");
		// The bottom bar's private handler is read by reflection to check that its message 1000 is
		// gone once the chat is destroyed.
		Handler barTimer = ReflectionHelpers.getField(c.get().findViewById(R.id.chat_bottom_view), "mHandler");
		c.pause().stop().destroy();
		assertFalse("the input bar's timer stops with the chat", barTimer.hasMessages(1000));
		// Reopening the chat must restore the unsent text as the draft.
		assertEquals("晚点聊", ((EditText) chat(b, "小明").get().findViewById(R.id.et_sendmessage)).getText().toString());
	}

	@Test
	public void failedTextIsResentFromItsMark() throws Exception {
		VerifyCodeInfoModel a = user("13800000811", "小红"), b = user("13800000812", "小明");
		befriend(b, a);
		ChatActivity c = chat(b, "小明").get();
		ListView list = c.findViewById(R.id.list);
		// The IM client is not logged in, so the send fails and the row shows a status mark.
		send(c, "你好"); // the IM client is not logged in yet: the send fails
		until(() -> last(list, R.id.msg_status) != null);
		imLogin(a);
		// After login, tapping the mark resends the same text.
		last(list, R.id.msg_status).performClick();
		assertEquals("你好", inbox(session(b), 2).get(1).getJSONObject("body").getString("text"));
		until(() -> last(list, R.id.msg_status) == null);
	}

	@Test
	public void heldTalkButtonSendsVoiceSlideUpCancelsBubblePlays() throws Exception {
		VerifyCodeInfoModel a = user("13800000821", "小红"), b = user("13800000822", "小明");
		befriend(b, a);
		imLogin(a);
		// The single message is the friendship notice.
		until(() -> im.getConversation(b.getIm_user()).getMsgCount() == 1);
		// Voice files need external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatActivity c = chat(b, "小明").get();
		ListView list = c.findViewById(R.id.list);
		View talk = c.findViewById(R.id.say);
		// The button is held 1.1 s, which is recorded as a length of 1 second.
		touch(talk, MotionEvent.ACTION_DOWN, 100);
		settle(1100);
		touch(talk, MotionEvent.ACTION_UP, 100);
		JSONObject voice = inbox(session(b), 2).get(1);
		assertEquals("VOICE 1", voice.getString("type") + " " + voice.getJSONObject("body").getInt("length"));
		touch(talk, MotionEvent.ACTION_DOWN, 100);
		settle(1100);
		// Moving from y 100 to 40 is a slide upward, which cancels the recording when the finger
		// lifts.
		touch(talk, MotionEvent.ACTION_MOVE, 40); // slid up: cancelled
		touch(talk, MotionEvent.ACTION_UP, 40);
		touch(talk, MotionEvent.ACTION_DOWN, 100);
		settle(1100);
		// After the cancel event, the recording overlay must be hidden and the wake lock released.
		touch(talk, MotionEvent.ACTION_CANCEL, 100); // a parent took the gesture: stopped, not sent
		assertFalse(c.findViewById(R.id.view_voice).isShown() || ShadowPowerManager.getLatestWakeLock().isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two messages are expected: the notice plus the one voice message; the two cut-short
		// recordings were not sent.
		assertEquals(2, im.getConversation(b.getIm_user()).getMsgCount());
		String file = ((VoiceMessageBody) im.getConversation(b.getIm_user()).getLastMessage().getBody()).getLocalUrl();
		// The clip is registered with ShadowMediaPlayer as lasting 1000 ms, so playback can start
		// and end on the simulated clock.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
		last(list, R.id.voice).performClick();
		assertTrue(VoicePlayClickListener.isPlaying);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds of looper time pass the clip's end, so playback has stopped.
		assertFalse(VoicePlayClickListener.isPlaying);
	}

	/** Runs the main looper's tasks one at a time until ms went by; false if 10000 tasks left the clock standing. */
	private boolean runFor(long ms) {
		// An empty task is posted for the end time, so `runOneTask` always has something to
		// advance the clock to, even when nothing else is scheduled.
		long end = SystemClock.uptimeMillis() + ms;
		new Handler(Looper.getMainLooper()).postDelayed(() -> { }, ms);
		// The 10000-task cap stops the loop when tasks keep re-posting without the clock moving;
		// the result then reports false.
		for (int i = 0; i < 10000 && SystemClock.uptimeMillis() < end; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		return SystemClock.uptimeMillis() >= end;
	}

	@Test
	public void voiceUnderASecondPlaysToItsEnd() throws Exception {
		VerifyCodeInfoModel a = user("13800000871", "小红"), b = user("13800000872", "小明");
		befriend(b, a);
		imLogin(a);
		String url = ctx.getString(R.string.base_url) + "short.amr";
		// A voice message with length 0 and a server URL stands for a clip shorter than a second.
		http("im/send?session=" + session(b), new JSONObject().put("to", a.getIm_user()).put("type", "VOICE").put("time", 0)
				.put("body", new JSONObject().put("url", url).put("length", 0)).toString().getBytes(StandardCharsets.UTF_8));
		// Two messages are expected: the notice plus the voice message.
		until(() -> im.getConversation(b.getIm_user()).getMsgCount() == 2);
		ChatActivity c = chat(b, "小明").get();
		ListView list = c.findViewById(R.id.list);
		until(() -> last(list, R.id.voice) != null);
		String file = ((VoiceMessageBody) im.getConversation(b.getIm_user()).getLastMessage().getBody()).getLocalUrl();
		// The clip is registered as lasting 800 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(800, 0));
		last(list, R.id.voice).performClick();
		assertTrue(VoicePlayClickListener.isPlaying);
		// This bar belongs to one of the user's own bubbles and is started for a 0 s clip; its
		// ticks must still leave the looper free for the received clip to finish.
		VoiceProgressRight mine = new VoiceProgressRight(c); // the bar of a bubble of mine, for a clip of 0 s
		mine.satrtVoicePro(0);
		assertTrue("the bars' ticks leave the main thread time", runFor(1100));
		assertFalse(VoicePlayClickListener.isPlaying);
		// A 0 s clip's bar stays at progress 0.
		assertEquals(0, mine.getProgressBar().getProgress());
	}

	@Test
	public void pictureFromCameraOrAlbumIsSentAndOpensLarge() throws Exception {
		VerifyCodeInfoModel a = user("13800000831", "小红"), b = user("13800000832", "小明");
		befriend(b, a);
		imLogin(a);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatActivity c = chat(b, "小明").get();
		ListView list = c.findViewById(R.id.list);
		// This button opens the picture menu.
		c.findViewById(R.id.iv_emoticons_normal).performClick();
		click(popup(), "拍照");
		Intent camera = shadowOf(ctx).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 1920x2560 photo is expected to arrive scaled to 960x1280, half of each side.
		Bitmap shot = Bitmap.createBitmap(1920, 2560, Bitmap.Config.ARGB_8888);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// The camera result carries no data; the app reads the file at the output Uri it gave.
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
		JSONObject picture = inbox(session(b), 2).get(1);
		assertEquals("IMAGE", picture.getString("type"));
		Bitmap got = BitmapFactory.decodeStream(new URL(picture.getJSONObject("body").getString("url")).openStream());
		// The size is checked on the image the server received, not on the local file.
		assertEquals(960 + "x" + 1280, got.getWidth() + "x" + got.getHeight());
		until(() -> last(list, R.id.iv_picture) != null);
		last(list, R.id.iv_picture).performClick();
		assertTrue(next() instanceof BigImageActivity);
		c.findViewById(R.id.iv_emoticons_normal).performClick();
		click(popup(), "从手机相册选择");
		Intent album = shadowOf(ctx).getNextStartedActivity();
		// The album result passes a file path in the "preview" extra; the camera file is reused as
		// the chosen picture.
		shadowOf(c).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("preview", out.getPath()));
		assertEquals("IMAGE", inbox(session(b), 1).get(0).getString("type"));
	}

	/** The nicks of the chats tab's rows, top down. */
	private List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		// Children without a name view, such as the list's first child, are skipped.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.name) != null)
				l.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		return l;
	}

	private boolean unread(ListView list, int child) {
		// A visible reminder dot marks a row with unread messages.
		return list.getChildAt(child).findViewById(R.id.img_reminder).isShown();
	}

	private boolean background(ListView list, int child) {
		// A drawable on the background view means the friend's faded avatar was loaded.
		return ((ImageView) list.getChildAt(child).findViewById(R.id.avatar_bg)).getDrawable() != null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing file gives no picture
	public void chatsTabListsFriendsWithLastMessageUnreadDraftInTimeOrder() throws Exception {
		VerifyCodeInfoModel b = user("13800000841", "小明"), c = user("13800000842", "小刚"), a = user("13800000843", "小红");
		// Only `b` gets an avatar, so only `b`'s row can show a background.
		http("user/avatar_image?user_id=" + b.getUser_id(), Files.readAllBytes(Paths.get(photo("b.png"))));
		befriend(b, a);
		// A message stamped a day back shows the "昨天" label in the list.
		say(session(b), a.getIm_user(), "昨天的话", System.currentTimeMillis() - 86400_000L);
		imLogin(a);
		// Two messages are expected: the notice plus the day-old text.
		until(() -> im.getConversation(b.getIm_user()).getMsgCount() == 2);
		// The controller is kept so HomeActivity can be paused and resumed around the chat.
		ActivityController<HomeActivity> h = build(HomeActivity.class, new Intent(ctx, HomeActivity.class)).setup();
		h.get().findViewById(R.id.tab_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = h.get().findViewById(R.id.listView);
		until(() -> texts(list).containsAll(List.of("昨天", "昨天的话")) && names(list).equals(List.of("客服小助手", "小明")));
		// Child 1 is the service row, which has no unread messages, and child 2 is `b`'s row,
		// which does.
		assertEquals("[false, true]", "" + List.of(unread(list, 1), unread(list, 2))); // the dot of unread messages
		until(() -> background(list, 2)); // 小明's faded avatar
		((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE); // no ringtone here
		// `c` becomes a friend after the tab has loaded, so it shows up only after the pull.
		befriend(c, a); // a new friend shows after a pull, on top: the order is by last message, else by friendship time
		pull(list, 300);
		until(() -> names(list).equals(List.of("小刚", "客服小助手", "小明")));
		// The rows of `c` and the service account have no avatar, so neither shows a background.
		assertEquals("[false, false]", "" + List.of(background(list, 1), background(list, 2))); // rows of friends without avatar
		// Child 3 is now `b`'s row, the third named row after the new friend and the service row.
		View row = list.getChildAt(3);
		list.performItemClick(row, list.getPositionForView(row), 0);
		// Home is paused while the chat, built from the intent home started, is opened over it.
		h.pause();
		ActivityController<ChatActivity> chat = build(ChatActivity.class, shadowOf(ctx).getNextStartedActivity()).setup();
		((EditText) chat.get().findViewById(R.id.et_sendmessage)).setText("晚点聊");
		chat.pause().stop().destroy();
		h.resume();
		// On resume, the row shows the unsent text with the draft prefix.
		until(() -> texts(list).contains("草稿: 晚点聊"));
		// Child 1 is now `c`'s row, and its avatar opens the card for `c`'s id.
		list.getChildAt(1).findViewById(R.id.avatar).performClick();
		Intent card = shadowOf(ctx).getNextStartedActivity();
		assertEquals(ChatCardDialogActivity.class.getName() + " " + c.getUser_id(), card.getComponent().getClassName() + " " + card.getStringExtra("friendId"));
	}

	@Test
	public void friendDroppedElsewhereLeavesChatsTab() throws Exception {
		// These phone numbers repeat those of another test; each test runs against a fresh server.
		VerifyCodeInfoModel b = user("13800000871", "小明"), c = user("13800000872", "小刚"), a = user("13800000873", "小红");
		befriend(b, a);
		say(session(b), a.getIm_user(), "昨天的话", System.currentTimeMillis() - 86400_000L);
		befriend(c, a);
		imLogin(a);
		until(() -> im.getConversation(b.getIm_user()).getMsgCount() == 2 && im.getConversation(c.getIm_user()).getMsgCount() == 1);
		HomeActivity h = open(HomeActivity.class, new Intent(ctx, HomeActivity.class));
		h.findViewById(R.id.tab_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = h.findViewById(R.id.listView);
		until(() -> names(list).equals(List.of("小刚", "客服小助手", "小明")));
		// `a` is the stored session because `befriend` leaves its second argument logged in, so
		// this request drops `b` as `a`, outside the open screen.
		CutOffHelper cut = new CutOffHelper(ctx); // a drops b on another phone
		cut.setCutOff(b.getUser_id());
		run(cut);
		// The pull refreshes the list, and `b`'s row must disappear while the others keep their
		// order.
		pull(list, 300);
		until(() -> names(list).equals(List.of("小刚", "客服小助手")));
	}

	@Test
	public void newFriendChatFromListWithoutAvatarShowsBanner() {
		VerifyCodeInfoModel b = user("13800000871", "小明");
		user("13800000872", "小红");
		// The extras mark a new friend opened from the chat list, which shows the banner even
		// without an avatar.
		ChatActivity chat = build(ChatActivity.class, new Intent(ctx, ChatActivity.class).putExtra("im_user", b.getIm_user()).putExtra("nick", "小明")
				.putExtra("id", b.getUser_id()).putExtra("new_friend", "1").putExtra("intentType", "chatList")).setup().get();
		assertTrue(chat.findViewById(R.id.new_layout).isShown());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void backgroundThatCannotBeSavedIsNotLoadedAgainAndAgain() throws Exception {
		String url = "file://" + photo("bg.png");
		// A directory at the cache path for `url + "_dev"` makes saving the faded copy fail.
		ImageLoader.getInstance().getDiskCache().get(url + "_dev").mkdirs(); // the faded copy cannot be saved there
		int[] loads = new int[1];
		// The wrapper counts `loadImage` calls and delegates them and both caches to the shared
		// ImageLoader, so the helper sees the same caches.
		ImageLoader counting = new ImageLoader() {
			public void loadImage(String uri, ImageLoadingListener listener) {
				loads[0]++;
				ImageLoader.getInstance().loadImage(uri, listener);
			}

			public DiskCache getDiskCache() {
				return ImageLoader.getInstance().getDiskCache();
			}

			public MemoryCache getMemoryCache() {
				return ImageLoader.getInstance().getMemoryCache();
			}
		};
		ImageLoaderHelper.getInstance().displayImage(counting, new ImageView(ctx), url);
		settle(1000);
		// Exactly one load within a second shows that the failed save did not start a reload loop.
		assertEquals(1, loads[0]);
	}

	@Test
	public void newFriendChatFetchesFriendAndFirstMessageReportsIt() throws Exception {
		VerifyCodeInfoModel b = user("13800000851", "小明"), a = user("13800000852", "小红");
		befriend(b, a);
		imLogin(a);
		until(() -> im.getConversation(b.getIm_user()).getMsgCount() == 1);
		// Only the IM user and an empty avatar are set, matching what the notice provides.
		FriendInfoModel m = new FriendInfoModel(); // what the become_friend notice carries
		m.setIm_user(b.getIm_user());
		m.setAvatar("");
		// The plane button on the new-friend screen opens the chat with that friend.
		open(NewFriendActivity.class, new Intent(ctx, NewFriendActivity.class).putExtra("model", m)).findViewById(R.id.plane).performClick();
		ChatActivity chat = (ChatActivity) next();
		View banner = chat.findViewById(R.id.new_layout);
		// The banner shows, and the friend's nick is fetched and shown in the header.
		until(() -> banner.isShown() && texts(chat.findViewById(R.id.user_nick_name)).equals(List.of("小明")));
		send(chat, "你好");
		// The first message sent to a new friend is reported to the server, and the app confirms
		// it with a toast.
		until(() -> "聊天成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(banner.isShown());
		// After that report, every friend row in `a`'s list must have `new_friend` set to "0".
		JSONArray friends = http("friend/my_list?user_id=" + a.getUser_id(), null).getJSONArray("list_data");
		for (int i = 0; i < friends.length(); i++)
			assertEquals("0", friends.getJSONObject(i).getString("new_friend"));
	}

	@Test
	public void notificationOpensChatWithHeaderAndTextToServiceGoesToTeam() throws Exception {
		VerifyCodeInfoModel a = user("13800000861", "小红");
		imLogin(a);
		// The service account logs in over HTTP with the password StubServer keeps for user "1".
		String team = http("im/login?user=yese9527&pwd=" + server.userData("1").get("im_pwd"), null).getString("session");
		say(team, a.getIm_user(), "欢迎", 0);
		// The notification raised for the incoming message carries the intent that opens the chat.
		ChatActivity chat = open(ChatActivity.class, notified("你的好友发来了一条消息哦"));
		until(() -> texts(chat.findViewById(R.id.user_nick_name)).equals(List.of("客服小助手")));
		chat.findViewById(R.id.avatar).performClick();
		// The header avatar opens the card for user "1", the service account.
		assertEquals("1", shadowOf(chat).getNextStartedActivity().getStringExtra("friendId"));
		// The text contains "&" and "=" to check that it reaches the service account unchanged.
		send(chat, "R&B=你好");
		assertEquals("R&B=你好", inbox(team, 1).get(0).getJSONObject("body").getString("text"));
		// The server also records the message to the service account under `a`'s data.
		until(() -> ((List<?>) server.userData(a.getUser_id()).get("team_msgs")).size() == 1);
		assertEquals("R&B=你好", ((Map<?, ?>) ((List<?>) server.userData(a.getUser_id()).get("team_msgs")).get(0)).get("msg"));
	}
}
