/*
 * init must run first to find both panels in rootView; the other methods only animate properties
 * of those views. Each show makes its panel VISIBLE before animating it into place, and each hide
 * sets the panel GONE when its animation ends.
 */
package com.valvaria.yese.ui.view.plan;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.valvaria.yese.R;

/**
 * Opens and closes the paper-plane panels of the chat screen: the question list (msgListLayout)
 * fans open from its bottom-left corner, the answer panel (root_plan_answer_layout) slides up
 * from the bottom.
 */
public class AnimationView {
	private static final int DURATION = 300;
	private View msgList, answer;

	public void init(Activity activity, View rootView, BaseAdapter adapter) {
		msgList = rootView.findViewById(R.id.msgListLayout);
		answer = rootView.findViewById(R.id.root_plan_answer_layout);
	}

	public void showSendPlanMsgList() {
		// Pivot at the bottom-left corner; starting at -90 degrees, the panel swings up into
		// place.
		msgList.setPivotX(0);
		msgList.setPivotY(msgList.getHeight());
		msgList.setRotation(-90);
		msgList.setVisibility(View.VISIBLE);
		msgList.animate().rotation(0).setDuration(DURATION);
	}

	public void hideSendPlanMsgList() {
		msgList.setPivotX(0);
		msgList.setPivotY(msgList.getHeight());
		msgList.animate().rotation(-90).setDuration(DURATION).withEndAction(hide(msgList));
	}

	public void showSendPlanWindow() {
		// A panel not yet laid out has height 0, so the parent's height is used to start it fully
		// below view.
		answer.setTranslationY(answer.getHeight() > 0 ? answer.getHeight() : ((View) answer.getParent()).getHeight());
		answer.setVisibility(View.VISIBLE);
		answer.animate().translationY(0).setDuration(DURATION);
	}

	public void cancelSendPlan() {
		answer.animate().translationY(((View) answer.getParent()).getHeight()).setDuration(DURATION)
				.withEndAction(hide(answer));
	}

	private Runnable hide(final View view) {
		return new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
			}
		};
	}
}
