/*
 * Robolectric tests of paper planes between two friends, a and b: loading and caching the question
 * list, sending a plane from a chat, answering one opened from a notification, showing chosen
 * answers, and keeping large plane ids. use() picks whose session the app uses and imLogin()
 * switches the single IM client, so each step logs in the user whose side it checks. Some planes
 * are made directly through the net helpers and hand-built IM messages, so one side can be tested
 * without driving the other's screens. tap() finds views by text, and chosen() reads which answer
 * rows are marked.
 */
package com.valvaria.yese.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.valvaria.yese.R;
import com.valvaria.yese.model.VerifyCodeInfoModel;
import com.valvaria.yese.net.NotePlaneReplyMsgHelper;
import com.valvaria.yese.net.NotePlaneSendMsgHelper;
import com.valvaria.yese.ui.ChatActivity;
import com.valvaria.yese.ui.NotePlaneShowActivity;
import com.valvaria.yese.ui.NotePlaneShow_AnswerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** J19-J22: paper planes between two friends, a and b; the IM client serves one of them at a time. */
public class PlaneTest extends ScreenTestBase {
	/**
	 * The IM client is a single shared instance, so getConversation reads the conversations of
	 * whoever logged in last.
	 */
	private final EMChatManager im = EMChatManager.getInstance();
	private VerifyCodeInfoModel a, b;

	@Before
	public void friends() {
		a = user("13800000001", "小明");
		b = user("13800000002", "小红");
		befriend(a, b);
	}

	@Test
	public void questionListCachedAndRefreshed() {
		use(a);
		View list = planes(b).findViewById(R.id.msgListLayout);
		until(() -> texts(list).containsAll(List.of("热门", "生活", "情感", "周末你最想怎么过？")));
		tap(list, "生活");
		until(() -> texts(list).contains("你更喜欢猫还是狗？"));
		// With the server stopped, only the cache can fill the list when it opens again.
		server.stop(); // a second opening reads the cache
		View list2 = planes(b).findViewById(R.id.msgListLayout);
		until(() -> texts(list2).containsAll(List.of("热门", "周末你最想怎么过？")));
		tap(list2, "生活");
		until(() -> texts(list2).contains("你更喜欢猫还是狗？"));
		tap(list2, "热门");
		// No toast yet, so switching categories used the cache and made no failing request.
		assertNull(ShadowToast.getTextOfLatestToast());
		// A 390 px pull down triggers a refresh, which must go to the server and fails with the
		// connection toast.
		pull(list2.findViewById(R.id.listview), 390); // pull to refresh asks the server
		until(() -> "无法连接服务器，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void planeSentFromChat() throws Exception {
		use(a);
		imLogin(a);
		ChatActivity c = planes(b);
		until(() -> texts(c.findViewById(R.id.msgListLayout)).contains("你喜欢哪些类型的电影？"));
		tap(c.findViewById(R.id.msgListLayout), "你喜欢哪些类型的电影？");
		View panel = c.findViewById(R.id.root_plan_answer_layout);
		until(() -> texts(panel).contains("科幻"));
		panel.findViewById(R.id.planeImageSend).performClick();
		// Sending with no answer chosen is refused with a toast and sends nothing.
		assertEquals("请选择至少一个答案", ShadowToast.getTextOfLatestToast());
		tap(panel, "科幻");
		tap(panel, "动画");
		panel.findViewById(R.id.planeImageSend).performClick();
		View chatList = c.findViewById(R.id.list);
		until(() -> texts(chatList).contains("Hi，我传给了你一张小纸条"));
		EMMessage sent = im.getConversation(b.getIm_user()).getLastMessage();
		// The IM send finishes later, so the test waits for success before switching the IM login
		// to b.
		until(() -> sent.status == EMMessage.Status.SUCCESS);
		tap(chatList, "Hi，我传给了你一张小纸条"); // my own plane shows my answer
		Activity mine = next();
		until(() -> chosen(mine).equals(List.of("科幻", "动画")));
		imLogin(b); // b gets the plane by IM
		// b's conversation with a holds two messages once the plane has arrived.
		until(() -> im.getConversation(a.getIm_user()).getMsgCount() == 2);
		EMMessage got = im.getConversation(a.getIm_user()).getLastMessage();
		// The plane carries the sender's user id, and plane id 1 because it is the first plane the
		// server has handed out.
		assertEquals("plane " + a.getUser_id() + " 1", got.getStringAttribute("act_type") + " " + got.getStringAttribute("id") + " " + got.getStringAttribute("plane_id"));
	}

	@Test
	public void planeAnsweredFromNotification() throws Exception {
		use(a);
		NotePlaneSendMsgHelper send = new NotePlaneSendMsgHelper(ctx); // a sends a plane, as a's app does
		// Creates the plane on the server: b as receiver, question 103, and an answer containing &
		// and =, which the read screen below must show unchanged.
		send.setParam(b.getUser_id(), "103", "2", "R&B=西藏");
		run(send);
		imLogin(a);
		// The IM message is built by hand with the same attributes the app sends, so b has a plane
		// to open.
		EMMessage plane = EMMessage.createSendMessage(EMMessage.Type.TXT);
		plane.addBody(new TextMessageBody("Hi，我传给了你一张小纸条"));
		plane.setReceipt(b.getIm_user());
		plane.setAttribute("act_type", "plane");
		plane.setAttribute("id", a.getUser_id());
		plane.setAttribute("plane_id", "1");
		im.sendMessage(plane, null);
		until(() -> plane.status == EMMessage.Status.SUCCESS);

		use(b); // b opens the plane from its notification, no chat screen open
		imLogin(b);
		Activity answer = open(notified("有人给你发纸飞机啦"));
		// The typed answer also contains & and =, and a's screen must later show it exactly.
		until(() -> texts(answer.getWindow().getDecorView()).contains("说说你最难忘的一次旅行"));
		((TextView) answer.findViewById(R.id.answer)).setText("海边 A&B=日落");
		answer.findViewById(R.id.plane).performClick();
		Activity shown = next();
		assertEquals(NotePlaneShowActivity.class, shown.getClass());
		assertTrue(texts(shown.getWindow().getDecorView()).containsAll(List.of("说说你最难忘的一次旅行", "R&B=西藏")));
		// Waiting for the reply to go out before logging in as a keeps b's send from being cut off
		// by the IM switch.
		EMMessage reply = im.getConversation(a.getIm_user()).getLastMessage();
		until(() -> reply.status == EMMessage.Status.SUCCESS);

		use(a); // the reply reaches a as re_plane and shows b's answer
		imLogin(a);
		Activity read = open(notified("有回复你发纸飞机啦"));
		assertEquals("re_plane", im.getConversation(b.getIm_user()).getLastMessage().getStringAttribute("act_type"));
		until(() -> texts(read.getWindow().getDecorView()).contains("海边 A&B=日落"));
	}

	@Test
	public void answersShownAsChosenItems() throws Exception {
		use(a);
		NotePlaneSendMsgHelper send = new NotePlaneSendMsgHelper(ctx);
		// Answers go to the server as URL-encoded JSON lists of answer ids; the server maps each
		// id to the text shown.
		send.setParam(b.getUser_id(), "101", "0", URLEncoder.encode("[{\"answer_id\":\"1012\"}]", "UTF-8"));
		run(send);
		use(b);
		NotePlaneReplyMsgHelper reply = new NotePlaneReplyMsgHelper(ctx);
		reply.setParam(a.getUser_id(), "1", "101", "0", URLEncoder.encode("[{\"answer_id\":\"1013\"}]", "UTF-8"));
		run(reply);
		// b opens the answered plane again (its bubble): a's answer
		Activity mine = open(NotePlaneShow_AnswerActivity.class, new Intent().putExtra("act_type", "re_plane").putExtra("plane_id", "1")
				.putExtra("other_user_id", a.getUser_id()).putExtra("toChatUsername", a.getIm_user()));
		until(() -> !chosen(mine).isEmpty());
		assertEquals(List.of("出门逛街"), chosen(mine));
		use(a); // a opens b's reply (its bubble): b's answer
		Activity theirs = open(NotePlaneShowActivity.class, new Intent().putExtra("type", "plane_other_yes").putExtra("plane_id", "1")
				.putExtra("other_user_id", b.getUser_id()));
		until(() -> !chosen(theirs).isEmpty());
		assertEquals(List.of("户外运动"), chosen(theirs));
		// Besides the chosen item, the screen lists the question and the other answers.
		assertTrue(texts(theirs.getWindow().getDecorView()).containsAll(List.of("周末你最想怎么过？", "宅在家里", "和朋友聚会")));
	}

	@Test
	public void planeIdOfTenMillionKeptAndSendWaitsForQuestion() throws Exception {
		// Reflection sets the stub server's private plane counter, so the next plane gets id
		// 10000000 with no need to create that many.
		Field counter = StubServer.class.getDeclaredField("nextPlane");
		counter.setAccessible(true);
		counter.setInt(server, 10_000_000); // the server has handed out ten million planes
		use(a); // a sends a plane
		Activity ask = open(plane("plane", "", b));
		until(() -> texts(ask.getWindow().getDecorView()).contains("说说你最难忘的一次旅行"));
		((TextView) ask.findViewById(R.id.answer)).setText("西藏");
		ask.findViewById(R.id.plane).performClick();
		until(ask::isFinishing);
		assertEquals("10000000", im.getConversation(b.getIm_user()).getLastMessage().getStringAttribute("plane_id"));
		use(b); // b answers it
		Activity answer = open(plane("re_plane", "10000000", a));
		until(() -> texts(answer.getWindow().getDecorView()).contains("说说你最难忘的一次旅行"));
		((TextView) answer.findViewById(R.id.answer)).setText("海边");
		answer.findViewById(R.id.plane).performClick();
		// The id is passed on as the same string to the next screen and in the IM reply.
		assertEquals("10000000", next().getIntent().getStringExtra("plane_id"));
		assertEquals("10000000", im.getConversation(a.getIm_user()).getLastMessage().getStringAttribute("plane_id"));
		// With the server down, the question never loads, so tapping send must leave the screen
		// open.
		server.stop(); // the question does not come: send has nothing to send
		Activity early = open(plane("plane", "", a));
		until(() -> "无法连接服务器，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		early.findViewById(R.id.plane).performClick();
		assertTrue(!early.isFinishing());
	}

	/** The plane screen for question 103, sent (act "plane") or answered (act "re_plane") to to. */
	private Intent plane(String act, String planeId, VerifyCodeInfoModel to) {
		// The extra key is spelled as the screen reads it; the question id is fixed at 103.
		return new Intent(ctx, NotePlaneShow_AnswerActivity.class).putExtra("act_type", act).putExtra("quesiton_id", "103")
				.putExtra("plane_id", planeId).putExtra("other_user_id", to.getUser_id()).putExtra("toChatUsername", to.getIm_user());
	}

	/** Opens the chat with to (小红) and its paper plane questions. */
	private ChatActivity planes(VerifyCodeInfoModel to) {
		// The plane button in the chat opens the list of question categories.
		ChatActivity c = chat(to, "小红").get();
		c.findViewById(R.id.plane).performClick();
		return c;
	}

	/** Taps the row or button that shows text. */
	private void tap(View root, String text) {
		View v = withText(root, text);
		// Climbs from the text view until it reaches a view with a click listener or a row whose
		// parent is an AdapterView.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> l = (AdapterView<?>) v.getParent();
			// A list row has no listener of its own, so the click goes through the AdapterView
			// with the row's position and item id.
			int p = l.getPositionForView(v);
			l.performItemClick(v, p, l.getItemIdAtPosition(p));
		}
	}

	/** The answers the screen's answer list shows as chosen. */
	private static List<String> chosen(Activity screen) {
		List<String> out = new ArrayList<String>();
		ViewGroup list = screen.findViewById(R.id.response);
		// A screen without the answer list returns an empty list instead of failing.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i), c = row.findViewById(R.id.choose);
			// A row counts as chosen when its mark is shown and its background was not built from
			// the not-chosen drawable, which Robolectric's shadow records.
			if (c.isShown() && shadowOf(c.getBackground()).getCreatedFromResId() != R.drawable.note_plane_choose_no)
				out.add(((TextView) row.findViewById(R.id.answer)).getText().toString());
		}
		return out;
	}
}
