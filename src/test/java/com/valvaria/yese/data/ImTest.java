package com.valvaria.yese.data;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMCallBack;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.valvaria.yese.R;
import com.valvaria.yese.model.VerifyCodeInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The IM client stand-in against the server's IM service; one client per process, so users take turns. */
public class ImTest extends ServerTestBase {
	private final EMChatManager im = EMChatManager.getInstance();

	@Before
	public void initIm() {
		EMChat.getInstance().init(ctx);
	}

	@After
	public void logoutIm() {
		im.logout();
	}

	private EMCallBack callback(final Object[] box) {
		return new EMCallBack() {
			public void onSuccess() {
				box[0] = "ok";
			}

			public void onError(int code, String message) {
				box[0] = message;
			}

			public void onProgress(int progress, String status) {
			}
		};
	}

	private void login(VerifyCodeInfoModel u) {
		Object[] box = new Object[1];
		im.login(u.getIm_user(), u.getIm_pwd(), callback(box));
		assertEquals("ok", await(box));
	}

	/** The messages of the new-message broadcasts heard from now on. */
	private List<EMMessage> heard() {
		List<EMMessage> l = new ArrayList<>();
		ctx.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				l.add(im.getMessage(intent.getStringExtra("msgid")));
			}
		}, new IntentFilter(im.getNewMessageBroadcastAction()), Context.RECEIVER_NOT_EXPORTED);
		return l;
	}

	@Test
	public void messageReachesTheOtherUser() throws Exception {
		VerifyCodeInfoModel a = user("13800000301", "小红"), b = user("13800000302", "小明");
		login(a);
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("你好"));
		m.setReceipt(b.getIm_user());
		Object[] sent = new Object[1];
		im.sendMessage(m, callback(sent));
		assertEquals("ok", await(sent));
		im.logout();
		List<EMMessage> got = heard();
		login(b);
		until(() -> !got.isEmpty());
		assertEquals(a.getIm_user(), got.get(0).getFrom());
		assertEquals("你好", ((TextMessageBody) im.getConversation(a.getIm_user()).getLastMessage().getBody()).getMessage());
	}

	@Test
	public void mutualLikeDeliversBecomeFriend() throws Exception {
		VerifyCodeInfoModel a = user("13800000311", "小红"), b = user("13800000312", "小明");
		login(b);
		List<EMMessage> got = heard();
		befriend(a, b);
		until(() -> !got.isEmpty());
		EMMessage m = got.get(0);
		assertEquals("become_friend " + a.getUser_id() + " 小红", m.getStringAttribute("act_type") + " " + m.getStringAttribute("i") + " " + m.getStringAttribute("n"));
	}

	@Test
	public void loginElsewhereDeliversConflict() throws Exception {
		VerifyCodeInfoModel a = user("13800000321", "小红");
		login(a);
		String[] error = new String[1];
		im.addConnectionListener(new ConnectionListener() {
			public void onConnected() {
			}

			public void onDisConnected(String errorString) {
				error[0] = errorString;
			}

			public void onReConnected() {
			}

			public void onReConnecting() {
			}

			public void onConnecting(String progress) {
			}
		});
		// the same IM user logs in on another device
		new URL(ctx.getString(R.string.base_url) + "im/login?user=" + a.getIm_user() + "&pwd=" + a.getIm_pwd()).openStream().close();
		assertEquals("conflict", await(error));
	}
}
