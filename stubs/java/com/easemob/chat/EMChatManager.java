// Stands in for the Easemob IM 2.x client's EMChatManager: talks to the backend stand-in's im/* paths
// (their wire protocol is in StubServer), polls im/poll once a second, keeps messages in an SQLite file per user and broadcasts them.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private static final String NEW_MSG = "easemob.newmsg", ACK_MSG = "easemob.ackmsg", CMD_MSG = "easemob.cmdmsg";
	private final EMChatOptions options = new EMChatOptions();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final Map<String, EMMessage> byId = new Hashtable<String, EMMessage>();
	private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();
	private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "im-io");
		t.setDaemon(true);
		return t;
	});
	private Context ctx;
	private String base;
	private SQLiteDatabase db;
	private volatile String session;
	private final List<Intent> inbox = new ArrayList<Intent>();
	private boolean delivering;
	String me;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	void init(Context context) {
		ctx = context;
		base = ctx.getString(ctx.getResources().getIdentifier("base_url", "string", ctx.getPackageName()));
		IntentFilter last = new IntentFilter(NEW_MSG);
		last.setPriority(-999);
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				showNotification(byId.get(intent.getStringExtra("msgid")));
			}
		}, last, Context.RECEIVER_NOT_EXPORTED);
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MSG;
	}

	public String getAckMessageBroadcastAction() {
		return ACK_MSG;
	}

	public String getCmdMessageBroadcastAction() {
		return CMD_MSG;
	}

	public void addConnectionListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	public EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null)
			conversations.put(username, c = new EMConversation(username));
		return c;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public EMMessage getMessage(String msgId) {
		return byId.get(msgId);
	}

	/** The peers this user has talked with (the backend stand-in keeps no roster). */
	public List<String> getContactUserNames() {
		return new ArrayList<String>(conversations.keySet());
	}

	/** Logs in; on success opens the user's store, loads the conversations and starts polling. Calls back on the main thread. */
	public void login(final String user, final String pwd, final EMCallBack callback) {
		// The real client calls back on its own worker thread, while this stub posts every
		// callback to the main thread.
		io.execute(() -> {
			try {
				String s = call("im/login?user=" + q(user) + "&pwd=" + q(pwd), null).getString("session");
				ui(() -> {
					open(user, s);
					callback.onSuccess();
				});
			} catch (Exception e) {
				fail(callback, e);
			}
		});
	}

	public void logout() {
		session = null;
		me = null;
		conversations.clear();
		byId.clear();
		inbox.clear();
		delivering = false;
		if (db != null)
			db.close();
		db = null;
	}

	/**
	 * Sends the message (a voice or image file goes up to im/file first), sets status SUCCESS or FAIL, stores the
	 * message in its conversation and then calls back on the main thread.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		message.status = EMMessage.Status.INPROGRESS;
		final String s = session;
		io.execute(() -> {
			try {
				if (message.body instanceof FileMessageBody) {
					File f = new File(((FileMessageBody) message.body).localUrl);
					((FileMessageBody) message.body).remoteUrl = call("im/file?session=" + q(s) + "&name=" + q(f.getName()),
							Files.readAllBytes(f.toPath())).getString("url");
				}
				long time = call("im/send?session=" + q(s), message.toJson(false).toString().getBytes(StandardCharsets.UTF_8)).optLong("time", message.msgTime);
				ui(() -> {
					message.msgTime = time;
					message.status = EMMessage.Status.SUCCESS;
					getConversation(message.peer()).addMessage(message);
					if (callback != null)
						callback.onSuccess();
				});
			} catch (Exception e) {
				ui(() -> {
					message.status = EMMessage.Status.FAIL;
					getConversation(message.peer()).addMessage(message);
				});
				fail(callback, e);
			}
		});
	}

	private void open(String user, String s) {
		if (db != null)
			db.close();
		me = user;
		session = s;
		db = ctx.openOrCreateDatabase("im_" + user + ".db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS msg (id TEXT PRIMARY KEY, peer TEXT, time INTEGER, unread INTEGER, json TEXT)");
		try (Cursor c = db.rawQuery("SELECT DISTINCT peer FROM msg", null)) {
			while (c.moveToNext()) {
				EMConversation v = getConversation(c.getString(0));
				v.msgs.addAll(0, page(v, Long.MAX_VALUE, 20));
				v.unread = (int) DatabaseUtils.queryNumEntries(db, "msg", "peer=? AND unread=1", new String[] { v.getUserName() });
			}
		}
		Thread t = new Thread(() -> poll(s), "im-poll");
		t.setDaemon(true);
		t.start();
	}

	private void poll(String s) {
		while (s.equals(session)) {
			try {
				JSONObject r = call("im/poll?session=" + q(s), null);
				if (r.optBoolean("conflict")) {
					ui(() -> {
						if (!s.equals(session))
							return;
						session = null;
						for (ConnectionListener l : new ArrayList<ConnectionListener>(listeners))
							l.onDisConnected("conflict");
					});
					return;
				}
				JSONArray a = r.getJSONArray("messages");
				for (int i = 0; i < a.length(); i++) {
					EMMessage m = EMMessage.fromJson(a.getJSONObject(i));
					m.direct = EMMessage.Direct.RECEIVE;
					m.status = EMMessage.Status.SUCCESS;
					if (m.body instanceof FileMessageBody)
						download((FileMessageBody) m.body, m.msgId + "_" + a.getJSONObject(i).getJSONObject("body").optString("name"));
					ui(() -> {
						if (s.equals(session))
							receive(m);
					});
				}
				Thread.sleep(1000);
			} catch (Exception e) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}

	/** Incoming files are kept under files/im_files/<msg id>_<name>; a failed download leaves localUrl null. */
	private void download(FileMessageBody body, String name) {
		File f = new File(new File(ctx.getFilesDir(), "im_files"), name);
		f.getParentFile().mkdirs();
		try (InputStream in = new URL(body.remoteUrl).openStream()) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			body.localUrl = f.getAbsolutePath();
		} catch (IOException e) {
		}
	}

	private void receive(EMMessage m) {
		Intent intent;
		if (m.type == EMMessage.Type.CMD) {
			byId.put(m.msgId, m);
			intent = new Intent(CMD_MSG).putExtra("msgid", m.msgId).putExtra("message", m);
		} else {
			EMConversation c = getConversation(m.from);
			m.unread = true;
			c.unread++;
			c.addMessage(m);
			intent = new Intent(NEW_MSG).putExtra("from", m.from).putExtra("msgid", m.msgId);
		}
		inbox.add(intent.setPackage(ctx.getPackageName()));
		deliver();
	}

	/** One ordered broadcast at a time, as Android delivers them (Robolectric would interleave two). */
	private void deliver() {
		if (delivering || inbox.isEmpty())
			return;
		delivering = true;
		ctx.sendOrderedBroadcast(inbox.remove(0), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				delivering = false;
				deliver();
			}
		}, null, 0, null, null);
	}

	/** Runs last on a new-message broadcast that no receiver aborted. */
	private void showNotification(EMMessage m) {
		OnMessageNotifyListener n = options.notifyListener;
		if (m == null || !options.notificationEnable || n == null)
			return;
		int users = 0, count = 0;
		for (EMConversation c : conversations.values())
			if (c.unread > 0) {
				users++;
				count += c.unread;
			}
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("im", "IM", NotificationManager.IMPORTANCE_DEFAULT));
		int icon = n.onSetSmallIcon(m);
		Notification.Builder b = new Notification.Builder(ctx, "im").setSmallIcon(icon != 0 ? icon : ctx.getApplicationInfo().icon)
				.setTicker(n.onNewMessageNotify(m)).setContentTitle(n.onSetNotificationTitle(m))
				.setContentText(n.onLatestMessageNotify(m, users, count)).setAutoCancel(true)
				.setDefaults((options.sound ? Notification.DEFAULT_SOUND : 0) | (options.vibrate ? Notification.DEFAULT_VIBRATE : 0));
		Intent click = options.clickListener == null ? null : options.clickListener.onNotificationClick(m);
		if (click != null)
			b.setContentIntent(PendingIntent.getActivity(ctx, 0, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(341, b.build());
	}

	void save(EMMessage m) {
		byId.put(m.msgId, m);
		if (db == null)
			return;
		ContentValues v = new ContentValues();
		v.put("id", m.msgId);
		v.put("peer", m.peer());
		v.put("time", m.msgTime);
		v.put("unread", m.unread ? 1 : 0);
		v.put("json", m.toJson(true).toString());
		db.insertWithOnConflict("msg", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	void markRead(String peer) {
		if (db != null)
			db.execSQL("UPDATE msg SET unread=0 WHERE peer=?", new Object[] { peer });
	}

	/** Up to n stored messages of the conversation older than the given time and not yet in it, oldest first. */
	List<EMMessage> page(EMConversation v, long before, int n) {
		List<EMMessage> l = new ArrayList<EMMessage>();
		if (db == null)
			return l;
		try (Cursor c = db.query("msg", new String[] { "json", "unread" }, "peer=? AND time<?", new String[] { v.getUserName(), String.valueOf(before) },
				null, null, "time DESC", String.valueOf(n))) {
			while (c.moveToNext()) {
				EMMessage m = EMMessage.fromJson(EMMessage.json(c.getString(0)));
				m.unread = c.getInt(1) == 1;
				if (v.getMessage(m.msgId) == null) {
					l.add(0, m);
					byId.put(m.msgId, m);
				}
			}
		}
		return l;
	}

	private JSONObject call(String path, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (body != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		JSONObject r;
		try (InputStream in = c.getInputStream()) {
			r = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		if (r.optInt("code", -1) != 0)
			throw new EaseMobException(r.optInt("code", -1), r.optString("msg"));
		return r.optJSONObject("res");
	}

	private static String q(String s) throws IOException {
		return URLEncoder.encode(String.valueOf(s), "UTF-8");
	}

	private static void ui(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void fail(EMCallBack callback, Exception e) {
		int code = e instanceof EaseMobException ? ((EaseMobException) e).getErrorCode() : -1;
		if (callback != null)
			ui(() -> callback.onError(code, String.valueOf(e.getMessage())));
	}
}
