/*
 * Gives subclasses their shared plumbing in lifecycle order. onCreate runs initData, so dataPool,
 * dataServiceHelper and the loading dialog exist before onCreateView calls initViews and
 * onViewCreated calls initWidgetActions. The helper's postExecute turns every finished task into a
 * call to updateView, whose base version hides the dialog.
 */
package com.valvaria.yese.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvaria.yese.R;
import com.valvaria.yese.ui.widget.LoadingDialog;

import netlib.helper.DataServiceHelper;
import netlib.net.DataAsyncTaskPool;
import netlib.net.DataJsonAsyncTask;

/**
 * Fragment twin of BaseNightActivity: initData once when created, initViews for the view,
 * initWidgetActions once it exists; every task run through dataPool with an Integer mode comes
 * back in updateView(result, mode).
 */
public abstract class BaseNightFragment extends BaseFragment {
	protected DataServiceHelper dataServiceHelper;
	protected DataJsonAsyncTask asyncTask;
	protected DataAsyncTaskPool dataPool;
	protected LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initViews(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initWidgetActions();
	}

	@Override
	protected void initData() {
		dataPool = new DataAsyncTaskPool();
		dataServiceHelper = new DataServiceHelper() {
			@Override
			public void preExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				return null;
			}

			@Override
			public void postExecute(String TAG, Object result, Object... params) {
				// params[0] must be the Integer mode handed to dataPool.execute; any other type
				// fails this cast.
				updateView(result, (Integer) params[0]);
			}
		};
		loadingDialog = new LoadingDialog(context, R.style.my_dialog);
		// A touch outside the dialog leaves it open.
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	protected void refreshData() {
	}

	protected void showLoadDialog() {
		// The isShowing checks make repeated show or hide calls harmless.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected void hideLoadDialog() {
		if (loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	/**
	 * Subclasses that override this call super, so the dialog closes whatever the result.
	 */
	protected void updateView(Object object, int mode) {
		hideLoadDialog();
	}

	@Override
	public void onDestroy() {
		// asyncTask holds only the last task a subclass stored there, so only that one is
		// cancelled.
		if (asyncTask != null) {
			asyncTask.cancel(true);
		}
		hideLoadDialog();
		super.onDestroy();
	}
}
