/*
 * Lists a question's answers as multi-choice rows and tracks which answer ids are ticked in a map
 * keyed by answer id. setData installs a PlaneAnswerModel, fills the map from its choose list and
 * redraws. Each row tap adds or removes that row's id, then redraws. getResult walks the answers
 * in display order and returns a new ChooseInfoModel for each ticked id, while getSize counts the
 * map's keys.
 */
package com.valvaria.yese.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.AnswerInfoModel;
import com.valvaria.yese.model.ChooseInfoModel;
import com.valvaria.yese.model.PlaneAnswerModel;
import com.valvaria.yese.ui.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选答案适配器
 *
 */
public class ChooseMoreAnswerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AnswerInfoModel> answerList = new ArrayList<AnswerInfoModel>();
	private List<ChooseInfoModel> chooseList = new ArrayList<ChooseInfoModel>();
	private PlaneAnswerModel model = new PlaneAnswerModel();
	/**
	 * Maps answer id to choice. Only the keys decide ticks; getResult never reads the values back.
	 */
	private Map<String, ChooseInfoModel> map = new HashMap<String, ChooseInfoModel>();
	private Context context;

	public ChooseMoreAnswerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Seeding runs before the redraw so the rows first appear with the saved ticks already shown.
	 */
	public void setData(PlaneAnswerModel model) {
		this.model = model;
		this.answerList = model.getAnswer_list();
		initAnsewr();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return answerList.size();
	}

	@Override
	public Object getItem(int position) {
		return answerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.plane_choose_answer_item,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.update(answerList.get(position));
		return convertView;
	}

	public class ViewHolder {
		private TextView text_answer;
		private ImageView choose;
		private RelativeLayout layout;
		public ViewHolder(View view) {
			text_answer = (TextView) view.findViewById(R.id.answer);
			choose = (ImageView) view.findViewById(R.id.choose);
			layout = (RelativeLayout) view.findViewById(R.id.layout);
			TypefaceUtil.getInstance(context).setTextTypeFace(text_answer);
			choose.setBackgroundResource(R.drawable.note_plane_choose_no);
		}

		public void update(final AnswerInfoModel answer_model) {
			text_answer.setText(answer_model.getAnswer_content());
			// The tick follows the map on every bind, so a recycled row takes on the state of its
			// new answer.
			if (map.containsKey(answer_model.getAnswer_id())) {
				
				choose.setBackgroundResource(R.drawable.note_plane_choose_yes);
			} else {
				choose.setBackgroundResource(R.drawable.note_plane_choose_no);
			}
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A second tap on the same answer unticks it.
					if (map.containsKey(answer_model.getAnswer_id())) {
						map.remove(answer_model.getAnswer_id());
						choose.setBackgroundResource(R.drawable.note_plane_choose_no);
					} else {
						map.put(answer_model.getAnswer_id(),
								new ChooseInfoModel());
						choose.setBackgroundResource(R.drawable.note_plane_choose_yes);

					}

					notifyDataSetChanged();

				}
			});
		}
	}

	/**
	 * Clearing first means a second setData keeps no ticks from the previous question. A null
	 * choose list leaves nothing ticked, and duplicate answer ids collapse into one entry.
	 */
	protected void initAnsewr() {
		map.clear();
		if (model.getChoose_list() != null) {
			for (int i = 0; i < model.getChoose_list().size(); i++) {
				map.put(model.getChoose_list().get(i).getAnswer_id(),
						model.getChoose_list().get(i));
			}
		}

	}

	/**
	 * Ids are collected in answerList order, not tap order. A ticked id that matches no current
	 * answer, such as a seeded id missing from the answer list, is left out. The same list object
	 * is cleared and refilled on each call.
	 */
	public List<ChooseInfoModel> getResult() {
		chooseList.clear();
		for (int i = 0; i < answerList.size(); i++) {
			if (map.containsKey(answerList.get(i).getAnswer_id())) {
				ChooseInfoModel model = new ChooseInfoModel();
				model.setAnswer_id(answerList.get(i).getAnswer_id());
				chooseList.add(model);
			}
		}
		return chooseList;
	}
	
	/**
	 * Counts map keys, which can include seeded ids that getResult leaves out.
	 */
	public int getSize(){
		return map.keySet().size();
	}
}
