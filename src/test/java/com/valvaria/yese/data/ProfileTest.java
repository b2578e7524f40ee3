package com.valvaria.yese.data;

import static org.junit.Assert.assertEquals;

import com.valvaria.yese.model.ComplainModel;
import com.valvaria.yese.model.IdenListModel;
import com.valvaria.yese.model.IdenModel;
import com.valvaria.yese.model.ShareModelUnit;
import com.valvaria.yese.net.GetPreferencesJsonHelper;
import com.valvaria.yese.net.IdentityHelper;
import com.valvaria.yese.net.SaveBackInfoHelper;
import com.valvaria.yese.net.SaveBaseInfoNetHelper;
import com.valvaria.yese.net.SetPreferencesJsonHelper;
import com.valvaria.yese.net.ShareHelper;
import com.valvaria.yese.net.UserSignatrueChangeJsonHelper;

import org.junit.Test;

import java.util.Map;

public class ProfileTest extends ServerTestBase {

	@Test
	public void signUpBaseInfoAndOptions() {
		String uid = login("13800000011").getRes().getUser_id();
		SaveBaseInfoNetHelper base = new SaveBaseInfoNetHelper(ctx);
		base.setParam("小 明", "1", "1990-1-1");
		assertEquals(0, ((ComplainModel) run(base)).getCode());
		IdenListModel lists = ((IdenModel) run(new IdentityHelper(ctx))).getRes();
		assertEquals("2", lists.getEducation_list().get(2).getId());
		SaveBackInfoHelper back = new SaveBackInfoHelper(ctx);
		back.setParam("1", lists.getEducation_list().get(2).getId(), "0");
		assertEquals(0, ((ComplainModel) run(back)).getCode());
		Map<String, Object> data = server.userData(uid);
		assertEquals("小 明", data.get("nick"));
		assertEquals("2", "" + data.get("edu"));
	}

	@Test
	public void nickAndSignKeepTheirText() {
		String uid = login("13800000012").getRes().getUser_id();
		UserSignatrueChangeJsonHelper helper = new UserSignatrueChangeJsonHelper(ctx);
		helper.updateParams(uid, "夜色", "R&B=最爱 100% a+b #1");
		assertEquals("0.0", ((Map<?, ?>) run(helper)).get("code").toString());
		assertEquals("R&B=最爱 100% a+b #1", server.userData(uid).get("sign"));
	}

	@Test
	public void searchPreferences() {
		String uid = login("13800000013").getRes().getUser_id();
		SetPreferencesJsonHelper set = new SetPreferencesJsonHelper(ctx);
		set.updateParams(uid, "5", "2", "3");
		run(set);
		GetPreferencesJsonHelper get = new GetPreferencesJsonHelper(ctx);
		get.updateParams(uid);
		assertEquals("5", ((Map<?, ?>) ((Map<?, ?>) run(get)).get("res")).get("distance"));
	}

	@Test
	public void inviteText() {
		login("13800000014");
		ShareModelUnit share = (ShareModelUnit) run(new ShareHelper(ctx));
		assertEquals(0, share.getCode());
		assertEquals("你的朋友邀请你一起来交朋友，快来看看吧", share.getRes().getInvite_msg());
	}
}
