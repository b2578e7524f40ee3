/*
 * Base class for Robolectric tests that talk to a live StubServer. Each test gets a fresh server
 * on port 18080 and the Robolectric Application as `ctx`, and teardown logs the IM client out
 * before stopping the server. `run()` pushes a BaseJsonHelper through the app's own
 * DataJsonAsyncTask and DataAsyncTaskPool, then blocks in `until()`. `until()` alternates idling
 * the main looper with short sleeps, so background threads and main-thread callbacks both make
 * progress. `login`, `user`, `use`, `befriend` and `imLogin` build account state through the same
 * app helpers, so tests start from states reached the way the app reaches them.
 */
package com.valvaria.yese.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.valvaria.yese.R;
import com.valvaria.yese.model.ComplainModel;
import com.valvaria.yese.model.LikePhotoModel;
import com.valvaria.yese.model.SendCodeModel;
import com.valvaria.yese.model.VerifyCodeInfoModel;
import com.valvaria.yese.model.VerifyCodeModel;
import com.valvaria.yese.net.LikePhotoHelper;
import com.valvaria.yese.net.SaveBaseInfoNetHelper;
import com.valvaria.yese.net.SendCodeJsonHelper;
import com.valvaria.yese.net.VerifyCodeHelper;
import com.valvaria.yese.shared.IMSharedPreferences;
import com.valvaria.yese.shared.LoginSharedpreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import netlib.helper.BaseJsonHelper;
import netlib.helper.DataServiceHelper;
import netlib.net.DataAsyncTaskPool;
import netlib.net.DataJsonAsyncTask;
import netlib.net.DataMode;
import stubserver.StubServer;

/** Starts the backend stand-in on base_url's port and runs the app's requests to completion. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected StubServer server;
	protected Application ctx;

	@Before
	public void startServer() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// The port must match base_url, because both the app's helpers and `http()` build their
		// URLs from that string.
		server = StubServer.start(18080);
	}

	@After
	public void stopServer() {
		// The IM session is closed first so a login made by one test does not carry over into the
		// next; the server is stopped afterwards.
		EMChatManager.getInstance().logout();
		server.stop();
	}

	/** Runs helper through DataJsonAsyncTask + DataAsyncTaskPool and returns what postExecute got. */
	protected Object run(BaseJsonHelper helper, DataMode mode, boolean saveToDB) {
		// A one-slot array lets the anonymous callback hand its result out; null means nothing has
		// been delivered yet, so a helper whose result is null ends in a timeout.
		final Object[] box = new Object[1];
		DataServiceHelper h = new DataServiceHelper() {
			public void preExecute() {
			}

			public Object doInBackground(Object... params) {
				return null;
			}

			public void postExecute(String tag, Object result, Object... params) {
				// 7 is the extra argument passed to `execute` below; asserting it here proves that
				// parameters reach `postExecute` unchanged.
				assertEquals(7, params[0]);
				box[0] = result;
			}
		};
		// `helper.toString()` serves as the task tag, so two helper instances always get different
		// tags even for the same request.
		new DataAsyncTaskPool().execute(new DataJsonAsyncTask(helper.toString(), h, helper, mode, saveToDB), 7);
		return await(box);
	}

	protected Object run(BaseJsonHelper helper) {
		return run(helper, DataMode.SERVER, false);
	}

	/** Lets background threads work and the main looper run until box[0] is set. */
	protected Object await(Object[] box) {
		until(() -> box[0] != null);
		return box[0];
	}

	/** Lets background threads work and the main looper run until the condition holds (at most 10 s). */
	protected void until(BooleanSupplier condition) {
		// The deadline is 10 s of real time; the condition is checked before any idling, so a
		// condition that already holds returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Idling runs the tasks posted to the main looper, such as `postExecute`, and the 5 ms
			// sleep gives background threads time to finish network work.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// The condition is evaluated once more after the loop, so a condition that turns true at
		// the deadline still passes; otherwise the failure message is "timed out".
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lets the app work for ms of real time, the main looper running. */
	protected void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// `settle` reuses `until` with a clock condition, so the looper keeps running; for
		// example, `settle(300)` keeps idling for about 300 ms and then returns.
		until(() -> System.currentTimeMillis() > end);
	}

	/** A plain request to the server (a POST of body if given), as the other side or another device; returns "res". */
	protected JSONObject http(String path, byte[] body) {
		try {
			// No request method is set explicitly: with a body, `setDoOutput` makes
			// HttpURLConnection send a POST, and without one the request is a GET.
			HttpURLConnection c = (HttpURLConnection) new URL(ctx.getString(R.string.base_url) + path).openConnection();
			if (body != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(body);
			}
			try (InputStream in = c.getInputStream()) {
				// The whole reply is decoded as UTF-8 JSON and only its "res" object is returned,
				// or null when that key is missing; any failure is rethrown unchecked so the test
				// fails.
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("res");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs a user up (code, login, base info) through the app's helpers; the user stays logged in. */
	protected VerifyCodeInfoModel user(String phone, String nick) {
		VerifyCodeInfoModel u = login(phone).getRes();
		SaveBaseInfoNetHelper base = new SaveBaseInfoNetHelper(ctx);
		// Code 0 is taken as success; the nick is the only field that varies between callers.
		base.setParam(nick, "2", "1995-5-5");
		assertEquals(0, ((ComplainModel) run(base)).getCode());
		return u;
	}

	/** Logs u in to the IM stand-in, as StartService does, after logging out whoever was in. */
	protected void imLogin(VerifyCodeInfoModel u) {
		// Logging out first means an earlier IM account never stays connected alongside the new
		// one.
		EMChatManager.getInstance().logout();
		final Object[] box = new Object[1];
		EMChatManager.getInstance().login(u.getIm_user(), u.getIm_pwd(), new EMCallBack() {
			public void onSuccess() {
				box[0] = "ok";
			}

			public void onError(int code, String message) {
				// The error message goes into the box so a failed login shows its reason in the
				// assertion below.
				box[0] = message;
			}

			public void onProgress(int progress, String status) {
			}
		});
		assertEquals("ok", await(box));
	}

	/** Makes u the logged-in user again, as the stored session. */
	protected void use(VerifyCodeInfoModel u) {
		// This writes the same two stores that `login()` writes, without any request, which
		// switches the user that later helpers act as.
		LoginSharedpreferences.saveVerify(ctx, u);
		IMSharedPreferences.saveIM(ctx, u.getIm_user(), u.getIm_pwd());
	}

	/** a and b like each other (friend/like), which makes them friends; b stays logged in. */
	protected void befriend(VerifyCodeInfoModel a, VerifyCodeInfoModel b) {
		// The pairs run a→b, then b→a, and the second like completes the friendship; because b
		// acts last, b remains the stored session.
		for (VerifyCodeInfoModel[] p : new VerifyCodeInfoModel[][] { { a, b }, { b, a } }) {
			use(p[0]);
			LikePhotoHelper like = new LikePhotoHelper(ctx);
			like.setParams(p[1].getUser_id());
			assertEquals(0, ((LikePhotoModel) run(like)).getCode());
		}
	}

	/** Asks for a code and logs in with it, saving the session as GetCodeActivity does. */
	protected VerifyCodeModel login(String phone) {
		sendCode(phone);
		// `lastCode` reads the code StubServer issued, so no SMS is needed.
		VerifyCodeModel m = verify(phone, server.lastCode(phone));
		// The session is stored as the app stores it, so later helpers send this user's id and
		// token.
		LoginSharedpreferences.saveVerify(ctx, m.getRes());
		IMSharedPreferences.saveIM(ctx, m.getRes().getIm_user(), m.getRes().getIm_pwd());
		return m;
	}

	protected void sendCode(String phone) {
		SendCodeJsonHelper send = new SendCodeJsonHelper(ctx);
		send.setParams(phone);
		assertEquals(0, ((SendCodeModel) run(send)).getCode());
	}

	protected VerifyCodeModel verify(String phone, String code) {
		VerifyCodeHelper helper = new VerifyCodeHelper(ctx);
		helper.setParams(phone, code, "86");
		return (VerifyCodeModel) run(helper);
	}
}
