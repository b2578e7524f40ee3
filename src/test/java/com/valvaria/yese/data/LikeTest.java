package com.valvaria.yese.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvaria.yese.db.LikeDBUtil;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.FriendModel;
import com.valvaria.yese.model.VerifyCodeInfoModel;
import com.valvaria.yese.net.LikePhotoHelper;
import com.valvaria.yese.net.RecommendFriendJsonHelper;
import com.valvaria.yese.ui.util.loveframework.LikeEvent;
import com.valvaria.yese.ui.util.loveframework.LikeFlowService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class LikeTest extends ServerTestBase {

	private List<FriendInfoModel> cards() {
		FriendModel m = (FriendModel) run(new RecommendFriendJsonHelper(ctx));
		assertEquals("show", m.getRes().getList_act().getOperate());
		return m.getRes().getList_data();
	}

	@Test
	public void cardsOfOtherUsers() {
		String b = user("13800000101", "小红").getUser_id(), c = user("13800000102", "小兰").getUser_id();
		user("13800000103", "小明");
		List<FriendInfoModel> cards = cards();
		assertEquals(2, cards.size());
		assertEquals(b + c, cards.get(0).getId() + cards.get(1).getId());
		assertEquals("小红 " + cards.get(0).getAge() + "岁", cards.get(0).getUser_label());
	}

	/** Swipes as LoveFragment does, with LikeFlowService started; the queue is emptied into friend/like, friend/dislike. */
	private void swipe(VerifyCodeInfoModel me, Map<String, Boolean> likes) {
		ServiceController<LikeFlowService> service = Robolectric.buildService(LikeFlowService.class).create().startCommand(0, 0);
		for (FriendInfoModel card : cards())
			if (likes.containsKey(card.getId()))
				EventBus.getDefault().post(new LikeEvent(card, likes.get(card.getId())));
		until(() -> swiped(me).size() == likes.size() && LikeDBUtil.newInstance(ctx, me.getUser_id()).getCount() == 0);
		service.destroy();
	}

	private List<Object> swiped(VerifyCodeInfoModel u) {
		Map<String, Object> data = server.userData(u.getUser_id());
		List<Object> l = new ArrayList<>((List<?>) data.get("likes"));
		l.addAll((List<?>) data.get("passes"));
		return l;
	}

	@Test
	public void passAndMutualLikeMakeFriends() {
		VerifyCodeInfoModel a = user("13800000111", "小红"), b = user("13800000112", "小兰"), c = user("13800000113", "小明");
		swipe(c, Map.of(a.getUser_id(), false, b.getUser_id(), true));
		assertEquals(List.of(a.getUser_id()), server.userData(c.getUser_id()).get("passes"));
		use(b);
		swipe(b, Map.of(c.getUser_id(), true));
		assertTrue(((List<?>) server.userData(c.getUser_id()).get("friends")).contains(b.getUser_id()));
		// each user's queue is kept in a database of its own
		assertTrue(ctx.getDatabasePath(b.getUser_id() + "cache_like.db").exists());
	}

	@Test
	public void likeAnsweredAsMutualIsTakenAsMutual() {
		VerifyCodeInfoModel a = user("13800000121", "小红"), b = user("13800000122", "小兰");
		FriendInfoModel card = cards().get(0); // a, who does not like b yet
		use(a);
		LikePhotoHelper like = new LikePhotoHelper(ctx);
		like.setParams(b.getUser_id());
		run(like);
		use(b);
		ServiceController<LikeFlowService> service = Robolectric.buildService(LikeFlowService.class).create().startCommand(0, 0);
		EventBus.getDefault().post(new LikeEvent(card, true));
		until(() -> swiped(b).size() == 1 && LikeDBUtil.newInstance(ctx, b.getUser_id()).getCount() == 0);
		service.destroy();
		assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("like each other")).count());
	}
}
