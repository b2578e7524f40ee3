/*
 * Shows a question's answer list with the user's picks marked. setData copies the chosen answer
 * ids into a set, picks the mode from the question type and redraws. getView then looks up each
 * row's answer id in that set to choose the row's icon. Until setData runs the list is empty, so
 * nothing shows.
 */
package com.valvaria.yese.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.AnswerInfoModel;
import com.valvaria.yese.model.ChooseInfoModel;
import com.valvaria.yese.model.PlaneAnswerModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The answers of a plane question, read only, the chosen ones marked: a single choice (type "0")
 * with the single tick, a multiple choice with ticked and empty boxes.
 */
public class ShowAnswerAdapter extends BaseAdapter {
	private final Context context;
	private List<AnswerInfoModel> answers = new ArrayList<AnswerInfoModel>();
	/**
	 * Answer ids from the last setData. Being a set, duplicate picks collapse into one entry and
	 * lookups in getView are cheap.
	 */
	private final Set<String> chosen = new HashSet<String>();
	private boolean single;

	public ShowAnswerAdapter(Context context) {
		this.context = context;
	}

	public void setData(PlaneAnswerModel model, List<ChooseInfoModel> chooseList) {
		answers = model.getAnswer_list();
		single = "0".equals(model.getQuestion_type());
		// Cleared first so the picks of a previous question never carry over; a null chooseList
		// leaves every answer unmarked.
		chosen.clear();
		if (chooseList != null) {
			for (ChooseInfoModel choose : chooseList) {
				chosen.add(choose.getAnswer_id());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plane_choose_answer_item, parent, false);
		}
		AnswerInfoModel answer = answers.get(position);
		boolean isChosen = chosen.contains(answer.getAnswer_id());
		((TextView) convertView.findViewById(R.id.answer)).setText(answer.getAnswer_content());
		ImageView choose = (ImageView) convertView.findViewById(R.id.choose);
		// E.g. with type "0", answers A and B, and B chosen, A's icon is gone and B shows the
		// single tick; any other type shows both, A with the empty box and B ticked.
		choose.setVisibility(single && !isChosen ? View.GONE : View.VISIBLE);
		choose.setBackgroundResource(single ? R.drawable.note_plane_single_choose
				: isChosen ? R.drawable.note_plane_choose_yes : R.drawable.note_plane_choose_no);
		return convertView;
	}
}
