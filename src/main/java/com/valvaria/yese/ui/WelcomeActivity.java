/*
 * On the start button, opens HomeActivity when a login is stored and judgeToken returns false for
 * the stored token expiry, otherwise LoginAndRegistActivity. It finishes itself so Back does not
 * come back here.
 */
package com.valvaria.yese.ui;

import android.content.Intent;
import android.view.View;

import com.valvaria.yese.R;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.util.TimeUtil;

/**
 * Shown once, on the first run; then goes on where LoadingActivity would have gone: home with a
 * valid login, else the phone-number screen.
 */
public class WelcomeActivity extends BaseAboutLoginActivity {

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_welcome);
	}

	@Override
	protected void initWidgetActions() {
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean login = LoginSharedpreferences.isLogin(WelcomeActivity.this)
						&& !TimeUtil.judgeToken(LoginSharedpreferences.getTokenPast(WelcomeActivity.this));
				startActivity(new Intent(WelcomeActivity.this, login ? HomeActivity.class : LoginAndRegistActivity.class));
				finish();
			}
		});
	}
}
