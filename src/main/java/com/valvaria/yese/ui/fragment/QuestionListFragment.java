/*
 * Shows one category's questions in a pull-to-refresh list inside a pager, and hands a tapped
 * question's id and text to the host ChatActivity. initData reads the arguments set by
 * getInstance. The page at position 0 shows the model passed in, while other pages fetch through
 * the helper in refreshData. Each fetch is tagged with one of three mode codes, and updateView
 * picks how to apply the result by that code. It also records a per-category flag that refreshData
 * later checks to choose a local read over a network one.
 */
package com.valvaria.yese.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.ChooseTotalModel;
import com.valvaria.yese.net.NotePlaneQuestionListHelper;
import com.valvaria.yese.shared.SaveProblemPreferences;
import com.valvaria.yese.ui.ChatActivity;
import com.valvaria.yese.ui.adapter.QuestionFragmentAdapter;
import com.valvaria.yese.ui.event.QuestionEvent;
import com.valvaria.yese.ui.widget.XListView;

import de.greenrobot.event.EventBus;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.net.DataMode;
import netlib.util.ErrorCodeUtil;

public class QuestionListFragment extends BaseViewPagerFragment implements XListView.IXListViewListener {

	/**
	 * 小飞机相关
	 */

	private XListView listView;
	private QuestionFragmentAdapter adapter;

	private NotePlaneQuestionListHelper quesitonListHelper;
	private String category_id;
	private int position;

	/**
	 * Request codes handed to dataPool.execute; updateView compares its mode against them to tell
	 * which request a result answers.
	 */
	private int QUESTIONLIST = 0x03ff;
	private int QUESTIONLIST_LOCATION = 0x0400;
	private int QUESTIONLIST_REFRESH = 0x0401;

	/**
	 * Category whose local load clears the helper's parameter instead of passing the id.
	 */
	private String CACATEGORY_ID = "1";

	private ChooseTotalModel chooseTotalModel;

	/**
	 * Packs the values into the arguments bundle, which Android keeps across fragment re-creation;
	 * initData reads back the model, category and position.
	 */
	public static QuestionListFragment getInstance(ChooseTotalModel model, String category_id, int position, String toChatUsername, String other_user_id) {
		QuestionListFragment q = new QuestionListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ChooseTotalModel", model);
		bundle.putString("category_id", category_id);
		bundle.putInt("position", position);
		bundle.putString("toChatUsername", toChatUsername);
		bundle.putString("other_user_id", other_user_id);
		q.setArguments(bundle);
		return q;

	}

	@Override
	protected void initData() {
		super.initData();
		quesitonListHelper = new NotePlaneQuestionListHelper(context);
		chooseTotalModel = (ChooseTotalModel) getArguments().get("ChooseTotalModel");
		category_id = getArguments().getString("category_id");
		position = getArguments().getInt("position");

	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question_item, container, false);
		listView = (XListView) view.findViewById(R.id.listview);
		adapter = new QuestionFragmentAdapter(context);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		return view;
	}

	@Override
	protected void initWidgetActions() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's tag must be the adapter's ViewHolder, which carries the question id
				// and text.
				QuestionFragmentAdapter.ViewHolder holer = (QuestionFragmentAdapter.ViewHolder) view.getTag();
				Log.d("tag", "小飞机问题id" + holer.quesiton_id);
				if (context instanceof ChatActivity) {
					((ChatActivity) context).showAnswerView(holer.quesiton_id, holer.question_content);
				}
			}
		});

		// Only the first page fills its list from the model passed in; other pages load through
		// refreshData.
		if (chooseTotalModel != null) {
			if (position == 0) {
				adapter.setData(chooseTotalModel.getRes().getQuestion_list());
			}
		}
	}

	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);
		// Stops the pull-to-refresh spinner for every result, errors and null included.
		listView.stopRefresh();
		if (object != null) {

			if (object instanceof ErrorModel) {
				ErrorModel errorModel = (ErrorModel) object;
				Toast.makeText(context, ErrorCodeUtil.convertErrorCode(context, errorModel.getErrorCode()), Toast.LENGTH_SHORT).show();
			} else {
				// On a successful fetch, flag the category as saved so the next refreshData reads
				// it locally.
				if (mode == QUESTIONLIST) {
					ChooseTotalModel model = (ChooseTotalModel) object;
					if (model.getCode() == 0) {
						adapter.refresh(model.getRes().getQuestion_list());
						SaveProblemPreferences.saveProblemInfo(context, true, category_id + "");
					}
				}
				if (mode == QUESTIONLIST_LOCATION) {
					ChooseTotalModel model = (ChooseTotalModel) object;
					if (model.getCode() == 0) {
						adapter.refresh(model.getRes().getQuestion_list());
					}
				}
				
				if (mode == QUESTIONLIST_REFRESH) {
					ChooseTotalModel model = (ChooseTotalModel) object;
					if (model.getCode() == 0) {
						// The first page does not show the refreshed model itself; it posts it as
						// a QuestionEvent for whatever subscribes to that event.
						if (position != 0) {
							adapter.refresh(model.getRes().getQuestion_list());
							SaveProblemPreferences.saveProblemInfo(context, true, category_id + "");
						}else {
							QuestionEvent event = new QuestionEvent();
							event.setModel(model);
							EventBus.getDefault().post(event);
						}
					}
				}


			}
		}

	}

	/**
	 * 获取网络数据
	 */
	private void setNotePlaneQuestionListNet() {
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, quesitonListHelper, DataMode.SERVER_LOCAL, true);
		dataPool.execute(asyncTask, QUESTIONLIST);
	}

	/**
	 * 获取本地数据
	 */
	private void setNotePlaneQuestionListLocation() {
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, quesitonListHelper, DataMode.LOCAL);
		dataPool.execute(asyncTask, QUESTIONLIST_LOCATION);
	}

	/**
	 * 刷新数据
	 */
	private void setNotePlaneQuestionListRefreshNet() {
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, quesitonListHelper, DataMode.SERVER, true);
		dataPool.execute(asyncTask, QUESTIONLIST_REFRESH);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always asks the server (DataMode.SERVER), for every page including
		// position 0.
		quesitonListHelper.setParam(category_id);
		setNotePlaneQuestionListRefreshNet();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void refreshData() {
		quesitonListHelper.setParam(category_id);
		// Position 0 loads nothing here, since it already shows the model from its arguments.
		if (position != 0) {
			// Example: an already flagged category "5" reads locally with param "5", and a flagged
			// category "1" reads locally with a cleared param. An unflagged category goes to the
			// network and becomes flagged on success.
			if (SaveProblemPreferences.getProblemInfo(context, category_id)) {
				if (category_id.equals(CACATEGORY_ID)) {
					quesitonListHelper.setParam("");
				}
				setNotePlaneQuestionListLocation();
			} else {
				setNotePlaneQuestionListNet();

			}
		}
	}

}
