/*
 * Feeds a ViewPager one fragment per category of the model. Each fragment is built from the whole
 * model, its category id and page index, the chat username and the other user's id.
 */
package com.valvaria.yese.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valvaria.yese.model.ChooseTotalModel;
import com.valvaria.yese.ui.fragment.QuestionListFragment;

/**
 * One QuestionListFragment per question category. Pages are rebuilt on every setQuestion, so page
 * 0 shows the refreshed first list.
 */
public class PlanePagerAdapter extends FragmentStatePagerAdapter {

	private ChooseTotalModel model;
	private String toChatUsername;
	private String other_user_id;

	public PlanePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setQuestion(ChooseTotalModel model, String toChatUsername, String other_user_id) {
		this.model = model;
		this.toChatUsername = toChatUsername;
		this.other_user_id = other_user_id;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// Categories are read by page index, so page i shows the i-th entry of the category list.
		return QuestionListFragment.getInstance(model, model.getRes().getCategory_list().get(position).getCategory_id(),
				position, toChatUsername, other_user_id);
	}

	@Override
	public int getCount() {
		// Zero pages until setQuestion supplies a model whose category list is not null.
		return model == null || model.getRes().getCategory_list() == null ? 0 : model.getRes().getCategory_list().size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
