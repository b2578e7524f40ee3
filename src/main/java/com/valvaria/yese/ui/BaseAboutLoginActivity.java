/*
 * Login-flow screens close one another through EventBus: finishAboatLoginActivity posts an
 * AboutLoginEvent before finishing, and each registered instance that receives that event finishes
 * too.
 */
package com.valvaria.yese.ui;

import com.valvaria.yese.ui.constant.LoginConstant;
import com.valvaria.yese.ui.constant.NightConstant;
import com.valvaria.yese.ui.event.AboutLoginEvent;
import com.valvaria.yese.ui.event.IEvent;

import de.greenrobot.event.EventBus;

public abstract class BaseAboutLoginActivity extends BaseNightActivity implements LoginConstant,NightConstant {

	@Override
	protected void initData() {
		super.initData();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	protected void finishAboatLoginActivity() {
		EventBus.getDefault().post(new AboutLoginEvent());
		finish();
	}
	
	/**
	 * Other events are passed to the base handler first, so a FinishEvent still closes these
	 * screens.
	 */
	public void onEvent(IEvent event) {
		super.onEvent(event);
		if (event instanceof AboutLoginEvent) {
			finish();
		}
	}
	
}
