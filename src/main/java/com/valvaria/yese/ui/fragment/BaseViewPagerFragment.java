/*
 * Three callbacks can make the fragment shown, and a pager may set the visible hint before the
 * view exists. loadIfShown therefore waits until every condition holds, then loads once.
 */
package com.valvaria.yese.ui.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * A fragment in a pager or a tab: refreshData runs the first time its view exists while it is
 * shown (visible page, tab not hidden). isInit marks the data as loaded.
 */
public abstract class BaseViewPagerFragment extends BaseNightFragment {
	protected boolean isInit;
	private boolean viewCreated;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
		loadIfShown();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		loadIfShown();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		loadIfShown();
	}

	private void loadIfShown() {
		if (viewCreated && !isInit && getUserVisibleHint() && !isHidden()) {
			// Set before refreshData so a callback fired during loading cannot start a second
			// load; subclasses may clear it to allow another load.
			isInit = true;
			refreshData();
		}
	}
}
