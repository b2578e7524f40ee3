/*
 * Robolectric screen tests for the home screen: the tab bar and chat badge, the discover cards
 * with their retry timer and ripple animations, swipe likes and passes checked against the stub
 * server's stored lists, the liked box pager, and the new-friend screen or notification. Tests
 * build users on the stub server, then open HomeActivity through home(), which also keeps the
 * like-queue service controller so stop() can destroy it after each test. Time only moves through
 * idleFor or settle, so every timed retry or animation is driven by an explicit clock advance.
 */
package com.valvaria.yese.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valvaria.yese.R;
import com.valvaria.yese.model.ComplainModel;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.LikePhotoModel;
import com.valvaria.yese.model.VerifyCodeInfoModel;
import com.valvaria.yese.net.LikePhotoHelper;
import com.valvaria.yese.net.SaveBaseInfoNetHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.ChatActivity;
import com.valvaria.yese.ui.HomeActivity;
import com.valvaria.yese.ui.LoginAndRegistActivity;
import com.valvaria.yese.ui.NewFriendActivity;
import com.valvaria.yese.ui.util.loveframework.LikeFlowService;
import com.valvaria.yese.ui.widget.LoadingCircleDrawable;
import com.valvaria.yese.ui.widget.SwipeFlingAdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** J9-J13: the home tabs, the cards of the discover tab, likes by swiping, the liked box, a new friend. */
public class HomeTest extends ScreenTestBase {
	/**
	 * Controller for the like-queue service; stays null in tests that never call home(), which is
	 * why stop() checks before destroying.
	 */
	private ServiceController<LikeFlowService> likes;

	/** The phone is on vibrate: Robolectric has no notification ringtone to play. */
	@Before
	public void vibrate() {
		((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	}

	@After
	public void stop() {
		if (likes != null)
			likes.destroy();
	}

	/** u's avatar, a small PNG. */
	private void avatar(VerifyCodeInfoModel u) throws Exception {
		// The stub server serves the image bytes under a path keyed by the user id, so the app's
		// image loader can fetch a real PNG for that user.
		http("user/avatar_image?user_id=" + u.getUser_id(), Files.readAllBytes(Paths.get(photo("a.png"))));
	}

	/** A user with an avatar, logged in again so the stored session has it. */
	private VerifyCodeInfoModel withAvatar(String phone, String nick) throws Exception {
		avatar(user(phone, nick));
		// Returns the fresh login result, not the model from user(), so callers hold the record
		// that includes the avatar.
		return login(phone).getRes();
	}

	/** The home screen of the logged-in user, and the like queue service it starts. */
	private HomeActivity home() {
		HomeActivity home = open(HomeActivity.class, new Intent(ctx, HomeActivity.class));
		// Fetched after the activity opens, since the service is the one that opening the activity
		// starts.
		likes = startedService(LikeFlowService.class);
		return home;
	}

	private void idleFor(long ms) {
		// Advances the paused main-looper clock and runs every task posted within that window; the
		// 5 s card retry and the fade animations only happen through this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private boolean loaded(ImageView v) {
		// The placeholder is a different drawable; only the loader's rounded drawable proves the
		// bitmap arrived and was shown.
		return v.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
	}

	private SwipeFlingAdapterView cards(HomeActivity home) {
		return (SwipeFlingAdapterView) home.findViewById(R.id.swipe_list_view);
	}

	/** A drag of the top card by half its height, down (like) or up (pass). */
	private void swipe(HomeActivity home, boolean down) {
		View card = cards(home).getSelectedView();
		// The sign picks the direction, so a card 800 px high is dragged 400 px down to like or
		// 400 px up to pass.
		drag(card, 200, (down ? 1 : -1) * card.getHeight() / 2);
		// One second of clock lets the fling animation finish and the next card become the
		// selected view.
		idleFor(1000);
	}

	private Object label(VerifyCodeInfoModel u) {
		// Reads the user's record kept by the stub server; the label is the text a card shows for
		// that user.
		return server.userData(u.getUser_id()).get("user_label");
	}

	private List<?> list(VerifyCodeInfoModel u, String key) {
		// Server-side id lists such as friends, likes and passes, used to check what the app
		// reported.
		return (List<?>) server.userData(u.getUser_id()).get(key);
	}

	@Test
	public void tabsBadgeAndCutoffEntry() {
		VerifyCodeInfoModel a = user("13800000701", "小红"), b = user("13800000702", "小兰"), me = user("13800000703", "小明");
		befriend(a, me);
		imLogin(me);
		// The cutoff extra makes the screen start on the chat tab, as the assert below checks.
		HomeActivity home = open(HomeActivity.class, new Intent(ctx, HomeActivity.class).putExtra("type", "cutoff"));
		View root = home.getWindow().getDecorView();
		// the chat list, and the badge counts a's unread become_friend message
		until(() -> texts(root).contains("小红") && "1".equals(((TextView) home.findViewById(R.id.unread_count)).getText().toString()));
		assertTrue(((RadioButton) home.findViewById(R.id.tab_chat)).isChecked());
		home.findViewById(R.id.tab_love).performClick();
		// b is not a friend of me, so b shows up as a card on the love tab.
		until(() -> texts(root).contains(label(b)));
		// Switching tabs takes the chat list off screen, so a's name disappears.
		assertTrue(!texts(root).contains("小红"));
		home.findViewById(R.id.tab_setting).performClick();
		until(() -> texts(root).contains("退出登录"));
	}

	@Test
	public void cardsNodataRetryAndOwnAvatar() throws Exception {
		VerifyCodeInfoModel me = user("13800000711", "小明");
		HomeActivity home = home();
		View mine = home.findViewById(R.id.rl_my_avatar_layout);
		// nodata: nobody else yet
		settle(1000); // the app talks to the server (the clock stands still)
		assertEquals(1f, mine.getAlpha(), 0);
		assertEquals(0, cards(home).getChildCount());
		// c has only logged in, with no base info yet, so c is not offered as a card when the
		// retry is tapped.
		VerifyCodeInfoModel c = login("13800000712").getRes();
		use(me);
		home.findViewById(R.id.iv_card_load).performClick();
		// retry: c is signing up
		settle(1000);
		SaveBaseInfoNetHelper base = new SaveBaseInfoNetHelper(ctx);
		use(c);
		base.setParam("小兰", "2", "1996-6-6");
		// A code of 0 means the server stored c's nick, gender and birthday, which makes c
		// eligible as a card.
		assertEquals(0, ((ComplainModel) run(base)).getCode());
		avatar(c);
		VerifyCodeInfoModel a = withAvatar("13800000713", "小红");
		use(me);
		// the retry asks again after 5 s
		idleFor(4000);
		// Four of the five retry seconds have passed, so no second request has been made yet.
		assertEquals(0, cards(home).getChildCount());
		idleFor(1000);
		// Both a and c now qualify; waiting for the top card's avatar ensures the image loaded,
		// not just the list.
		until(() -> cards(home).getChildCount() == 2 && loaded((ImageView) cards(home).getSelectedView().findViewById(R.id.iv_card_avatar)));
		assertTrue(texts(cards(home)).containsAll(List.of(label(a), label(c))));
		idleFor(500);
		// Once cards are shown, half a second fades my own avatar out completely.
		assertEquals(0f, mine.getAlpha(), 0);
		float[] radius = new float[1];
		// A Canvas that only records the radius passed to drawCircle shows what the background
		// drawable would paint.
		home.findViewById(R.id.iv_card_below).getBackground().draw(new Canvas() {
			@Override
			public void drawCircle(float x, float y, float r, Paint paint) {
				radius[0] = r;
			}
		});
		assertTrue("the circle behind my avatar grows", radius[0] > 0);
		int[] ends = new int[1];
		LoadingCircleDrawable ripple = new LoadingCircleDrawable(Color.WHITE, home);
		// Only the first run gets a listener, so a count of 1 after two runs proves the listener
		// is not reused by the second run.
		ripple.startAnimation(false, new LoadingCircleDrawable.SimpleAnimtorListener() {
			public void onAnimationEnd(Animator animation) {
				ends[0]++;
			}
		});
		idleFor(2000);
		ripple.startAnimation(false); // a second run has no listener
		idleFor(2000);
		assertEquals("a listener hears the end of its own run only", 1, ends[0]);
	}

	@Test
	public void failedCardRequestIsAskedAgain() throws Exception {
		user("13800000751", "小明");
		// With the server down, the first card request fails and the app shows a toast.
		server.stop(); // the first card request fails
		HomeActivity home = home();
		until(() -> ShadowToast.shownToastCount() > 0);
		// A new stub server starts empty on the same port, so the users must be created again,
		// including me with the same phone number.
		server = StubServer.start(18080); // the server is back, with a stranger and me
		withAvatar("13800000752", "小红");
		user("13800000753", "小明");
		home.findViewById(R.id.iv_card_load).performClick();
		// Only the stranger is a card, which proves the tap sent a new request to the restarted
		// server.
		until(() -> cards(home).getChildCount() == 1);
	}

	@Test
	public void swipeDownLikesUpPasses() throws Exception {
		VerifyCodeInfoModel a = withAvatar("13800000721", "小红"), b = withAvatar("13800000722", "小兰"), me = user("13800000723", "小明");
		// a already likes me
		use(a);
		LikePhotoHelper like = new LikePhotoHelper(ctx);
		like.setParams(me.getUser_id());
		// Code 0 means the server stored a's like of me, so my later like of a makes us friends at
		// once.
		assertEquals(0, ((LikePhotoModel) run(like)).getCode());
		use(me);
		imLogin(me);
		HomeActivity home = home();
		until(() -> cards(home).getChildCount() == 2);
		// a, who liked me first, is the first item, so the first swipe (down) likes a and the
		// second (up) passes b.
		assertEquals(a.getUser_id(), ((FriendInfoModel) cards(home).getAdapter().getItem(0)).getId());
		swipe(home, true);
		swipe(home, false);
		until(() -> list(me, "friends").contains(a.getUser_id()) && list(me, "passes").contains(b.getUser_id()));
		// The pass must not land in likes: only a is there.
		assertEquals(List.of(a.getUser_id()), list(me, "likes"));
		until(() -> EMChatManager.getInstance().getConversation(a.getIm_user()).getMsgCount() > 0);
		assertEquals("become_friend", EMChatManager.getInstance().getConversation(a.getIm_user()).getLastMessage().getStringAttribute("act_type"));
		// The IM client serves one login at a time, so checking a's side means logging in as a.
		imLogin(a);
		until(() -> EMChatManager.getInstance().getConversation(me.getIm_user()).getMsgCount() > 0);
		assertEquals("become_friend", EMChatManager.getInstance().getConversation(me.getIm_user()).getLastMessage().getStringAttribute("act_type"));
	}

	@Test
	public void likedBoxOpensIntoPagerAndCloses() throws Exception {
		VerifyCodeInfoModel a = withAvatar("13800000731", "小红"), b = withAvatar("13800000732", "小兰"), me = user("13800000733", "小明");
		HomeActivity home = home();
		until(() -> cards(home).getChildCount() == 2);
		swipe(home, true);
		// Two likes fill the first two slots of the liked box.
		swipe(home, true);
		ViewGroup box = (ViewGroup) home.findViewById(R.id.boxlayout);
		until(() -> loaded((ImageView) box.getChildAt(0)) && loaded((ImageView) box.getChildAt(1)));
		View pager = home.findViewById(R.id.viewpager), shadow = home.findViewById(R.id.shadow);
		home.findViewById(R.id.collect_box).performClick();
		idleFor(2000);
		// The pager lists the most recent like first, b then a, each followed by its distance
		// text, unknown here.
		assertEquals(List.of(label(b), "未知距离", label(a), "未知距离"), texts(pager));
		shadow.performClick();
		idleFor(2000);
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(View.GONE, shadow.getVisibility());
		// open again: a tab tap does not switch tabs (it closes the list)
		home.findViewById(R.id.collect_box).performClick();
		idleFor(2000);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// While the pager is open, a tab tap only closes the list: the love tab stays checked and
		// the chat fragment is never added.
		home.findViewById(R.id.tab_chat).performClick();
		idleFor(2000);
		assertTrue(((RadioButton) home.findViewById(R.id.tab_love)).isChecked());
		assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("tab1"));
	}

	@Test
	public void becomeFriendOpensNewFriendScreenElseNotification() throws Exception {
		VerifyCodeInfoModel a = withAvatar("13800000741", "小红"), b = withAvatar("13800000742", "小兰"), me = withAvatar("13800000743", "小明");
		imLogin(me);
		HomeActivity home = open(HomeActivity.class, new Intent(ctx, HomeActivity.class));
		// A fake task list with HomeActivity on top makes the app treat itself as in the
		// foreground, so becoming friends opens the new-friend screen directly.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, HomeActivity.class);
		ActivityManager am = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(List.of(task));
		befriend(a, me);
		NewFriendActivity nf = (NewFriendActivity) next();
		until(() -> loaded((ImageView) nf.findViewById(R.id.her_image)) && loaded((ImageView) nf.findViewById(R.id.my_image)));
		// The plane button leads to a chat with a, identified by a's IM user name.
		nf.findViewById(R.id.plane).performClick();
		ChatActivity chat = (ChatActivity) next();
		assertEquals(a.getIm_user(), chat.getIntent().getStringExtra("im_user"));
		until(() -> texts(chat.getWindow().getDecorView()).contains("小红"));
		// home is not on top: a notification leads to the screen
		shadowOf(am).setTasks(List.of());
		befriend(b, me);
		Intent intent = notified("新好友通知");
		NewFriendActivity nf2 = open(NewFriendActivity.class, intent);
		// The notification's intent carries the new friend's model, here b.
		assertEquals("小兰", ((FriendInfoModel) intent.getSerializableExtra("model")).getNick());
		until(() -> loaded((ImageView) nf2.findViewById(R.id.her_image)));
		// logged out, the notification leads to the login screen
		LoginSharedpreferences.clear(ctx);
		open(NewFriendActivity.class, intent);
		assertEquals(LoginAndRegistActivity.class.getName(), shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());
	}
}
