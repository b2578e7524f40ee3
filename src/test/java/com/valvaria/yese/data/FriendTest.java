package com.valvaria.yese.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valvaria.yese.model.AnswerTotalModel;
import com.valvaria.yese.model.ComplainModel;
import com.valvaria.yese.model.CutoffModel;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.FriendModel;
import com.valvaria.yese.model.PlaneAnswerModel;
import com.valvaria.yese.model.VerifyCodeInfoModel;
import com.valvaria.yese.net.ComplainHelper;
import com.valvaria.yese.net.CutOffHelper;
import com.valvaria.yese.net.MyFriendListHelper;
import com.valvaria.yese.net.NotePlaneGetAnswerHelper;
import com.valvaria.yese.net.NotePlaneReplyMsgHelper;
import com.valvaria.yese.net.NotePlaneSendMsgHelper;

import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/** a and b are friends; b is logged in. */
public class FriendTest extends ServerTestBase {
	private VerifyCodeInfoModel a, b;

	@Before
	public void friends() {
		a = user("13800000201", "小红");
		b = user("13800000202", "小明");
		befriend(a, b);
	}

	@Test
	public void friendList() {
		FriendInfoModel f = ((FriendModel) run(new MyFriendListHelper(ctx))).getRes().getList_data().get(0);
		assertEquals(a.getUser_id() + a.getIm_user() + "小红", f.getId() + f.getIm_user() + f.getNick());
		assertEquals("1", f.getNew_friend());
	}

	@Test
	public void complainIsRecorded() {
		ComplainHelper complain = new ComplainHelper(ctx);
		complain.setUnlikeId(a.getUser_id());
		assertEquals(0, ((ComplainModel) run(complain)).getCode());
		assertEquals(a.getUser_id(), ((Map<?, ?>) ((List<?>) server.userData(b.getUser_id()).get("complaints")).get(0)).get("complain_uid"));
	}

	@Test
	public void cutoffEndsTheFriendshipOnce() {
		CutOffHelper cutoff = new CutOffHelper(ctx);
		cutoff.setCutOff(a.getUser_id());
		assertEquals(0, ((CutoffModel) run(cutoff)).getCode());
		assertFalse(((List<?>) server.userData(b.getUser_id()).get("friends")).contains(a.getUser_id()));
		assertEquals("你们已经不是好友了", ((CutoffModel) run(cutoff)).getMsg());
	}

	private String planeId(Object answer) {
		String id = ((Map<?, ?>) ((Map<?, ?>) answer).get("res")).get("plane_id") + "";
		return id.substring(0, id.length() - 2);
	}

	@Test
	public void planeSentRepliedAndRead() throws Exception {
		NotePlaneSendMsgHelper send = new NotePlaneSendMsgHelper(ctx);
		send.setParam(a.getUser_id(), "101", "0", URLEncoder.encode("[{\"answer_id\":\"1012\"}]", "UTF-8"));
		String plane = planeId(run(send));
		use(a);
		NotePlaneReplyMsgHelper reply = new NotePlaneReplyMsgHelper(ctx);
		reply.setParam(b.getUser_id(), plane, "101", "0", URLEncoder.encode("[{\"answer_id\":\"1013\"}]", "UTF-8"));
		assertEquals(plane, planeId(run(reply)));
		use(b);
		NotePlaneGetAnswerHelper read = new NotePlaneGetAnswerHelper(ctx);
		read.setParam(plane, "");
		PlaneAnswerModel answers = ((AnswerTotalModel) run(read)).getRes();
		assertEquals("1", answers.getPlane_type());
		assertEquals("1012 1013", answers.getChoose_list().get(0).getAnswer_id() + " " + answers.getChoose_list_other().get(0).getAnswer_id());
	}
}
