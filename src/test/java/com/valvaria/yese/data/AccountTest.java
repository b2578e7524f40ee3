package com.valvaria.yese.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valvaria.yese.model.VerifyCodeModel;
import com.valvaria.yese.net.AutoLoginJsonHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.util.TimeUtil;

import org.junit.Test;

public class AccountTest extends ServerTestBase {

	@Test
	public void codeLoginThenAutoLogin() {
		VerifyCodeModel m = login("13800000001");
		assertEquals(0, m.getCode());
		assertEquals("1", m.getRes().getDone_user_info());
		assertEquals("0", m.getRes().getUserInfoModel().getEdu());
		// the stored token counts as valid at the next start
		assertFalse(TimeUtil.judgeToken(LoginSharedpreferences.getTokenPast(ctx)));
		VerifyCodeModel auto = (VerifyCodeModel) run(new AutoLoginJsonHelper(ctx));
		assertEquals(0, auto.getCode());
		assertEquals(m.getRes().getUser_id(), auto.getRes().getUser_id());
	}

	@Test
	public void wrongCodeIsRefusedRightCodeWorks() {
		sendCode("13800000002");
		VerifyCodeModel m = verify("13800000002", "0000".equals(server.lastCode("13800000002")) ? "1111" : "0000");
		assertEquals("验证码错误", m.getMsg());
		assertEquals(0, verify("13800000002", server.lastCode("13800000002")).getCode());
	}
}
