/*
 * Sets up two friends and opens the first one's card from the chats tab or the chat header. The
 * first friend has a signature and one album photo; the second is the logged-in user. The tests
 * check the shown profile and photo zoom, and the report and delete actions from the "more" menu.
 * `friends()` builds the state through app helpers and raw HTTP, `chats()` opens the home screen
 * on the chats tab, `loaded()` waits until the card is filled, and `more()` runs a menu item and
 * confirms it.
 */
package com.valvaria.yese.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.valvaria.yese.R;
import com.valvaria.yese.model.VerifyCodeInfoModel;
import com.valvaria.yese.net.UserSignatrueChangeJsonHelper;
import com.valvaria.yese.ui.HomeActivity;
import com.valvaria.yese.ui.PhotoZoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/** J23-J25: the friend's card, opened from the chats tab or the chat header. */
public class CardTest extends ScreenTestBase {
	/**
	 * `a` is the friend whose card is shown, and `b` is the logged-in user.
	 */
	private VerifyCodeInfoModel a, b;
	private ListView chats;

	/** 小红 (a signature, one photo) and 小明 are friends; 小明 is logged in. */
	@Before
	public void friends() throws Exception {
		a = user("13800001001", "小红");
		UserSignatrueChangeJsonHelper sign = new UserSignatrueChangeJsonHelper(ctx);
		sign.updateParams(a.getUser_id(), "小红", "爱旅行");
		run(sign);
		// The album photo is posted as the raw request body for `a`.
		http("user/album_image?user_id=" + a.getUser_id(), Files.readAllBytes(Paths.get(photo("a.png"))));
		b = user("13800001002", "小明");
		// `befriend` leaves its second argument logged in, so `b` is the session the screens act
		// as.
		befriend(a, b);
	}

	/** 小明 opens his chats tab. */
	private void chats() {
		HomeActivity home = open(HomeActivity.class, null);
		home.findViewById(R.id.tab_chat).performClick();
		// The field is assigned inside the condition because the ListView may not exist until the
		// tab is shown.
		until(() -> (chats = (ListView) home.findViewById(R.id.listView)) != null && texts(chats).contains("小红"));
	}

	/** Waits until the card shows the friend's profile. */
	private Activity loaded(Activity card) {
		until(() -> texts(card.getWindow().getDecorView()).contains("小红"));
		return card;
	}

	/** Taps "more", then the item, then the confirming button of the dialog. */
	private void more(Activity card, String item) {
		card.findViewById(R.id.dialog_more_clone).performClick();
		click(popup(), item);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_back).performClick();
	}

	@Test
	public void friendCardShowsProfileAndPhotos() throws Exception {
		chats();
		// Child 1 is expected to be the friend's row; `loaded()` confirms this by waiting for the
		// friend's nick.
		chats.getChildAt(1).findViewById(R.id.avatar).performClick();
		Activity card = loaded(next());
		// Enter is dispatched to check that it triggers nothing on a friend's card.
		card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // saves nothing here
		assertTrue(texts(card.getWindow().getDecorView()).contains("爱旅行"));
		// No location is known for the friend, so the bottom label ends with the unknown-distance
		// text.
		assertTrue(((TextView) card.findViewById(R.id.bottom_label)).getText().toString().endsWith("未知距离"));
		// The sex badge must use the woman's background drawable for this friend.
		assertEquals(R.drawable.dialog_signature_woman, shadowOf(card.findViewById(R.id.sex).getBackground()).getCreatedFromResId());
		ViewGroup pager = (ViewGroup) card.findViewById(R.id.viewPager);
		// The pager must show a page holding exactly the one uploaded photo before it is tapped.
		until(() -> pager.getChildCount() > 0 && ((ViewGroup) pager.getChildAt(0)).getChildCount() == 1);
		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		Activity zoom = next();
		assertEquals(PhotoZoomActivity.class, zoom.getClass());
		assertEquals("1/1", ((TextView) zoom.findViewById(R.id.page)).getText().toString());
		// A friend's photo opened large offers no delete, neither as a view nor as text.
		assertFalse(zoom.findViewById(R.id.delete).isShown() || texts(zoom.getWindow().getDecorView()).contains("删除"));
		// The viewer's own nick on the server is unchanged, so nothing was saved from the card.
		assertEquals("小明", server.userData(b.getUser_id()).get("nick"));
	}

	@Test
	public void reportIsRecorded() throws Exception {
		chats();
		chats.getChildAt(1).findViewById(R.id.avatar).performClick();
		more(loaded(next()), "举报");
		until(() -> ShadowToast.showedToast("举报成功"));
		// The complaint is recorded under the reporter `b`, with `a` as the user complained about.
		List<?> complaints = (List<?>) server.userData(b.getUser_id()).get("complaints");
		assertEquals(a.getUser_id(), ((Map<?, ?>) complaints.get(0)).get("complain_uid"));
	}

	@Test
	public void deleteEndsFriendshipOnBothSides() throws Exception {
		// Logging in as `a` first consumes the friendship notice, so `a`'s later login receives
		// only the cutoff.
		imLogin(a); // 小红's phone got the friend news already
		until(() -> EMChatManager.getInstance().getConversation(b.getIm_user()).getMsgCount() > 0);
		// Logging out lets the app act as `b` again for the screens below.
		EMChatManager.getInstance().logout();
		chats();
		// The chat is opened from the list, and its header avatar then opens the card, so both
		// screens must close on delete.
		chats.performItemClick(chats.getChildAt(1), 1, 0);
		Activity chat = next();
		chat.findViewById(R.id.avatar).performClick();
		Activity card = loaded(next());
		more(card, "删除好友");
		until(() -> ShadowToast.showedToast("删除成功"));
		assertTrue(card.isFinishing() && chat.isFinishing());
		until(() -> !texts(chats).contains("小红"));
		// The friendship is gone on the server side for `a` too.
		assertFalse(((List<?>) server.userData(a.getUser_id()).get("friends")).contains(b.getUser_id()));
		// 小红's phone (set to silent): her IM client hears the cutoff and notifies her
		((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Logging in as `a` delivers the cutoff message that should produce the notification.
		imLogin(a);
		notified("小明与你解除了好友关系");
	}
}
