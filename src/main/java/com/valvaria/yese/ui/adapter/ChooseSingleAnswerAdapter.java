/*
 * Shows a question's answers as single-choice rows. The chosen answer is held in two places:
 * chooseModel keeps its id for getResult, and each AnswerInfoModel's sign flag drives that row's
 * check mark. setData takes the answer list and, when the answer type is "1", the first saved
 * choice. A tap on an unmarked row clears every sign, marks that row, stores its id and redraws.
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
import java.util.List;

public class ChooseSingleAnswerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AnswerInfoModel> answerList = new ArrayList<AnswerInfoModel>();
	private List<ChooseInfoModel> chooseList = new ArrayList<ChooseInfoModel>();
	/**
	 * Holds the chosen id, which is null until a choice is seeded or tapped.
	 */
	private ChooseInfoModel chooseModel = new ChooseInfoModel();
	private Context context;

	public ChooseSingleAnswerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(PlaneAnswerModel model) {
		this.answerList = model.getAnswer_list();
		// Only answer type "1" seeds a saved choice, and then the choose list must be non-empty.
		// Any other type keeps whatever chooseModel already held.
		if (model.getAnswer_type().equals("1")) {
			chooseModel = model.getChoose_list().get(0);
		}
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
			choose.setVisibility(View.GONE);
		}

		public void update(final AnswerInfoModel answer_model) {
			text_answer.setText(answer_model.getAnswer_content());
			// Binding marks the answer whose id equals chooseModel's, so a saved choice shows
			// without a tap. The flag is set on the answer model itself and stays set.
			if (chooseModel.getAnswer_id() != null && chooseModel.getAnswer_id().equals(answer_model.getAnswer_id())) {
				answer_model.setSign(true);
			}
			if (answer_model.isSign()) {
				choose.setVisibility(View.VISIBLE);
				choose.setBackgroundResource(R.drawable.note_plane_single_choose);
			} else {
				choose.setVisibility(View.GONE);
				choose.setBackgroundResource(R.color.transparent);
			}
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping the marked row clears its sign, but chooseModel still holds its id,
					// so the redraw marks it again through the id check in update.
					if (!answer_model.isSign()) {
						// Clearing every sign first keeps at most one row marked.
						for (int i = 0; i < answerList.size(); i++) {
							answerList.get(i).setSign(false);
						}
						choose.setVisibility(View.VISIBLE);
						answer_model.setSign(true);
						choose.setBackgroundResource(R.drawable.note_plane_single_choose);
						// This changes chooseModel in place. When a choice was seeded, that is the
						// same object taken from the model's choose list.
						chooseModel.setAnswer_id(answer_model.getAnswer_id());
					} else {
						answer_model.setSign(false);
					}

					notifyDataSetChanged();

				}
			});
		}
	}

	/**
	 * Returns a list holding chooseModel itself, not a copy, or an empty list while nothing is
	 * chosen. Later clicks change the element already returned.
	 */
	public List<ChooseInfoModel> getResult() {
		chooseList.clear();
		if (chooseModel.getAnswer_id() != null)
			chooseList.add(chooseModel);
		return chooseList;
	}

}
