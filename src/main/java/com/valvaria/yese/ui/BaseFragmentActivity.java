/*
 * Base of the screens: onCreate sets TAG to this activity's toString. Subclasses supply the three
 * init steps and may override onEvent, which by default ignores every event.
 */
package com.valvaria.yese.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valvaria.yese.ui.event.IEvent;

/**
 * Root of every screen: sets TAG from the saved state step, then the subclass runs its init steps.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseData(savedInstanceState);
	}

	protected void initBaseData(Bundle savedInstanceState) {
		TAG = this.toString();
	}

	protected abstract void initData();

	protected abstract void initViews();

	protected abstract void initWidgetActions();

	public void onEvent(IEvent event) {
	}
}
