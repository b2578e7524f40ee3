package com.valvaria.yese.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valvaria.yese.model.SendCodeModel;
import com.valvaria.yese.model.VerifyCodeModel;
import com.valvaria.yese.net.SendCodeJsonHelper;
import com.valvaria.yese.net.VerifyCodeHelper;
import com.valvaria.yese.shared.IMSharedPreferences;
import com.valvaria.yese.shared.LoginSharedpreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
	protected Context ctx;

	@Before
	public void startServer() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		server = StubServer.start(18080);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs helper through DataJsonAsyncTask + DataAsyncTaskPool and returns what postExecute got. */
	protected Object run(BaseJsonHelper helper, DataMode mode, boolean saveToDB) {
		final Object[] box = new Object[1];
		DataServiceHelper h = new DataServiceHelper() {
			public void preExecute() {
			}

			public Object doInBackground(Object... params) {
				return null;
			}

			public void postExecute(String tag, Object result, Object... params) {
				assertEquals(7, params[0]);
				box[0] = result;
			}
		};
		new DataAsyncTaskPool().execute(new DataJsonAsyncTask(helper.toString(), h, helper, mode, saveToDB), 7);
		return await(box);
	}

	protected Object run(BaseJsonHelper helper) {
		return run(helper, DataMode.SERVER, false);
	}

	/** Lets background threads work and the main looper run until box[0] is set. */
	protected Object await(Object[] box) {
		long end = System.currentTimeMillis() + 10000;
		while (box[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("no result", box[0] != null);
		return box[0];
	}

	/** Asks for a code and logs in with it, saving the session as GetCodeActivity does. */
	protected VerifyCodeModel login(String phone) {
		sendCode(phone);
		VerifyCodeModel m = verify(phone, server.lastCode(phone));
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
