/*
 * Checks three data-layer rules against StubServer, each driven through `run()` from
 * ServerTestBase. A stopped server turns a request into an ErrorModel whose code converts to a
 * user message. A list saved with `saveToDB` is read back by a later helper instance that makes
 * the same request, whether from the store alone or as the fallback when the server is down.
 * Removing one path from the upload queue keeps any path appended after it.
 */
package com.valvaria.yese.data;

import static org.junit.Assert.assertEquals;

import com.valvaria.yese.model.ChooseTotalModel;
import com.valvaria.yese.net.InitJsonHelper;
import com.valvaria.yese.net.NotePlaneQuestionListHelper;
import com.valvaria.yese.shared.PreferenceManger;

import org.junit.Test;

import netlib.constant.BaseReturnCodeConstant;
import netlib.model.ErrorModel;
import netlib.net.DataMode;
import netlib.util.ErrorCodeUtil;

public class RulesTest extends ServerTestBase {

	@Test
	public void serverDownGivesErrorWithMessage() {
		// Stopping the server before the request forces the connection-failure branch instead of a
		// parsed reply.
		server.stop();
		ErrorModel error = (ErrorModel) run(new InitJsonHelper(ctx));
		assertEquals(BaseReturnCodeConstant.CONNECTION_FAIL, error.getErrorCode());
		assertEquals("无法连接服务器，请检查网络", ErrorCodeUtil.convertErrorCode(ctx, error.getErrorCode()));
	}

	@Test
	public void savedListIsReadBackByUrl() {
		login("13800000031");
		NotePlaneQuestionListHelper first = new NotePlaneQuestionListHelper(ctx);
		first.setParam("2");
		ChooseTotalModel saved = (ChooseTotalModel) run(first, DataMode.SERVER_LOCAL, true);
		assertEquals("201", saved.getRes().getQuestion_list().get(0).getQuesiton_id());
		// From here on the server is down, so any list that comes back must come from what the
		// first run saved.
		server.stop();
		// another screen instance (another TAG), same request
		NotePlaneQuestionListHelper second = new NotePlaneQuestionListHelper(ctx);
		second.setParam("2");
		// LOCAL mode without saving reads only the store, and a new helper instance with the same
		// parameter still finds the saved list.
		ChooseTotalModel local = (ChooseTotalModel) run(second, DataMode.LOCAL, false);
		assertEquals("201", local.getRes().getQuestion_list().get(0).getQuesiton_id());
		// With the server down, SERVER_LOCAL still yields a model instead of an error, and the
		// test expects it to carry three categories.
		ChooseTotalModel fallback = (ChooseTotalModel) run(second, DataMode.SERVER_LOCAL, false);
		assertEquals(3, fallback.getRes().getCategory_list().size());
	}

	@Test
	public void uploadQueueDropsOnlyTheUploadedPath() {
		PreferenceManger queue = PreferenceManger.getInstance();
		queue.appendUploadPath("/a.jpg");
		queue.appendUploadPath("/b.jpg"); // picked while a.jpg was uploading
		// Only "/a.jpg" is removed, so "/b.jpg", which was appended while the first upload ran,
		// must become the head of the queue.
		queue.removeUploadPath("/a.jpg");
		assertEquals("/b.jpg", queue.getUploadPath());
	}
}
