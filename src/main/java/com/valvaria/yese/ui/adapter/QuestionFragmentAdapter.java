/*
 * Lists question texts from the last list given to setData or refresh, which do the same thing.
 * The list is kept by reference, not copied, so the caller's later changes show on the next
 * notify.
 */
package com.valvaria.yese.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.QuestionListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of one category; each row's tag is its ViewHolder with the question's id and text.
 */
public class QuestionFragmentAdapter extends BaseAdapter {
	private final Context context;
	private List<QuestionListModel> list = new ArrayList<QuestionListModel>();

	public QuestionFragmentAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<QuestionListModel> list) {
		refresh(list);
	}

	public void refresh(List<QuestionListModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.question_item, parent, false);
			holder = new ViewHolder();
			holder.question = (TextView) convertView.findViewById(R.id.question);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionListModel model = list.get(position);
		// The holder's id and text are rewritten on every bind; otherwise a recycled row's tag
		// would still describe the question it showed before.
		holder.quesiton_id = model.getQuesiton_id();
		holder.question_content = model.getQuestion_content();
		holder.question.setText(holder.question_content);
		return convertView;
	}

	/**
	 * Public, with public id and text fields, so code holding a row view can read its question
	 * through getTag.
	 */
	public class ViewHolder {
		public String quesiton_id;
		public String question_content;
		TextView question;
	}
}
