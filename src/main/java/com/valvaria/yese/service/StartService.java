/*
 * Logs in to the chat server with the stored account. On success it saves the account, rebuilds
 * the contact list in the application and the database, loads groups and sets the chat login flag.
 * Each start goes through onStart, which begins a login and then calls stopSelf. The result comes
 * later through the callback, and its failure branch starts the service again through the same
 * path.
 */
package com.valvaria.yese.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.valvaria.yese.BaseApplication;
import com.valvaria.yese.db.UserDao;
import com.valvaria.yese.model.User;
import com.valvaria.yese.shared.IMSharedPreferences;
import com.valvaria.yese.util.UserUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs into the chat server with the name and password stored by IMSharedPreferences, then stops
 * itself. A failed login starts this service again after a pause, so it keeps retrying.
 */
public class StartService extends Service {
	/**
	 * Ten seconds, in milliseconds as postDelayed takes them.
	 */
	private static final long RETRY_DELAY = 10 * 1000;
	/**
	 * A message sent to this handler runs another login; the retry path posts a Runnable to it
	 * instead.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hanler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doIMLogin();
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		// Runs on every startService call, including the ones the retry posts.
		this.startDoLogin();
		super.onStart(intent, startId);
	}

	protected void startDoLogin() {
		doIMLogin();
		// Called as soon as the login has been given its callback, without waiting for that
		// callback to run.
		stopSelf();
	}

	private void doIMLogin() {
		Log.d("tag","登录环信----");
		// Both values are null when nothing was saved; they are passed to the login call as they
		// are.
		final String username = IMSharedPreferences.getUserName(this);// 用户
		final String password = IMSharedPreferences.getPassword(this);// 用户的密码
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Uses the enclosing username, because the loop below declares its own username,
				// which shadows this one only inside the loop.
				IMSharedPreferences.saveIM(getApplicationContext(), username,
						password);

				try {
					List<String> usernames = EMChatManager.getInstance()
							.getContactUserNames();
					// Keyed by contact name, so a name returned twice yields one entry.
					Map<String, com.valvaria.yese.model.User> userlist = new HashMap<String, com.valvaria.yese.model.User>();
					for (String username : usernames) {
						User user = new User();
						user.setUsername(username);
						// Keeps the User that addUserHead returns, which replaces the one built
						// just above.
						user = UserUtil.addUserHead(username, user);
						userlist.put(username, user);
					}

					BaseApplication.getInstance().setContactList(userlist);

					// 存入db
					UserDao dao = new UserDao(
							StartService.this.getApplicationContext());
					List<User> users = new ArrayList<User>(userlist.values());
					dao.saveContactList(users);

					EMGroupManager.getInstance().getGroupsFromServer();
					// Set last, so an exception in any earlier step leaves the flag unchanged.
					IMSharedPreferences.saveIsLoginIM(
							getApplicationContext(), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// Each failure starts another login attempt through onStart, RETRY_DELAY later.
				final Intent intent = new Intent(getApplicationContext(),
						StartService.class);
				hanler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startService(intent);
					}
				}, RETRY_DELAY);
			}
		});
	}

}
