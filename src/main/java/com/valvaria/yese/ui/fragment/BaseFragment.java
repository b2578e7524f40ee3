package com.valvaria.yese.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import autowire.AndroidAutowire;

import com.valvaria.yese.ui.event.IEvent;

import netlib.util.ResourceUtil;

public abstract class BaseFragment extends Fragment {

	protected String TAG;
	protected ResourceUtil resourceUtil;
	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseData(savedInstanceState);
	}

	protected void initBaseData(Bundle outState) {
		context = getActivity();
		resourceUtil = ResourceUtil.getInstance(context);
		TAG = this.toString();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		AndroidAutowire.autowire(view, this);
		super.onViewCreated(view, savedInstanceState);
	}

	protected abstract View initViews(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected abstract void initData();

	protected abstract void initWidgetActions();

	public void onEvent(IEvent iEvent) {
	}

}
