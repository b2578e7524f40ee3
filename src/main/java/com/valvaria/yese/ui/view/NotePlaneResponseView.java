/*
 * Drives an answer panel inside a host view for one question; the class is not a View itself.
 * updateView fills the panel from a server reply, and showType picks the input by question type:
 * "0" is a single-choice list, "1" a multi-choice list and "2" free text. The send image checks
 * that an answer exists for that type, loads it into the send helper and hands the helper to
 * ChatActivity. getSendedPlanData reads the send reply and posts a FlexagonEvent when it succeeds.
 */
package com.valvaria.yese.ui.view;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.AnswerTotalModel;
import com.valvaria.yese.model.PlaneAnswerModel;
import com.valvaria.yese.net.JsonHelper;
import com.valvaria.yese.net.NotePlaneSendMsgHelper;
import com.valvaria.yese.ui.ChatActivity;
import com.valvaria.yese.ui.adapter.ChooseMoreAnswerAdapter;
import com.valvaria.yese.ui.adapter.ChooseSingleAnswerAdapter;
import com.valvaria.yese.ui.constant.PlanAnimConstant;
import com.valvaria.yese.ui.event.FlexagonEvent;
import com.valvaria.yese.ui.event.PlanEvent;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import netlib.util.KeyBoardUtil;

public class NotePlaneResponseView {
	private String quesiton_id;// 题目id
	private View view;
	private View rootPlanLayout;
	private TextView problem;
	private ListView listView;
	private ChooseMoreAnswerAdapter moreAdapter;
	private ChooseSingleAnswerAdapter singleAdapter;
	private EditText answer_text;
	private ImageView cancel;
	private ImageView plane;
	private String question_type;
	private NotePlaneSendMsgHelper sendHelper;
	private ChatActivity context;
	private PlaneAnswerModel model;
	private String questionContent;
	private String other_user_id;
	JsonHelper helper;

	public NotePlaneResponseView(ChatActivity context, View view, String other_user_id) {
		this.context = context;
		this.view = view;
		this.other_user_id = other_user_id;
		sendHelper = new NotePlaneSendMsgHelper(context);
		initView();
		initWidgetActions();
	}

	protected void initView() {
		rootPlanLayout = view.findViewById(R.id.root_plan_answer_layout);
		problem = (TextView) rootPlanLayout.findViewById(R.id.question);
		listView = (ListView) rootPlanLayout.findViewById(R.id.response);
		cancel = (ImageView) rootPlanLayout.findViewById(R.id.cancel);
		plane = (ImageView) rootPlanLayout.findViewById(R.id.planeImageSend);
		answer_text = (EditText) rootPlanLayout.findViewById(R.id.answer);
		TypefaceUtil.getInstance(context).setTextTypeFace(answer_text);

		// Both adapters are created once and reused; showType only swaps which one the list shows.
		singleAdapter = new ChooseSingleAnswerAdapter(context);
		moreAdapter = new ChooseMoreAnswerAdapter(context);
	}

	protected void initWidgetActions() {
		// Closing is not done here; a PlanEvent of type CLOSE_PLAN_ANSWER is posted for
		// subscribers to act on.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlanEvent event = new PlanEvent();
				event.setType(PlanAnimConstant.CLOSE_PLAN_ANSWER);
				EventBus.getDefault().post(event);
			}
		});

		rootPlanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBoardUtil.hideSoftKeyboard(context);
			}
		});

		plane.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("tag", "执行到这里~~~~~~");
				// question_type and model are set only by updateView with code 0, so a send tap
				// needs that call first; a type outside 0, 1 and 2 skips these checks.
				if (question_type.equals("2")) {
					if (answer_text.getText().toString().length() <= 0) {
						Toast.makeText(context, "请输入答案", Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (question_type.equals("0")) {
					if (singleAdapter.getResult().size() <= 0) {
						Toast.makeText(context, "请选择答案", Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (question_type.equals("1")) {
					if (moreAdapter.getSize() <= 0) {
						Toast.makeText(context, "请选择至少一个答案", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The type passed on is the model's own, the same string showType copied into
				// question_type.
				if (question_type.equals("2")) {// 问答类型
					sendHelper.setParam(other_user_id, quesiton_id, model.getQuestion_type(), answer_text.getText().toString());
				} else {// 选择题类型
					// A type other than 0 or 1 leaves result empty, so an empty encoded string is
					// sent.
					String result = "";
					if (question_type.equals("0")) {
						result = new Gson().toJson(singleAdapter.getResult());
					} else if (question_type.equals("1")) {
						result = new Gson().toJson(moreAdapter.getResult());
					}
					try {
						Log.e("tag", "result=" + result);
						// The JSON is URL-encoded as UTF-8 before sending, so JSON such as [1]
						// goes out as %5B1%5D.
						sendHelper.setParam(other_user_id, quesiton_id, model.getQuestion_type(), URLEncoder.encode(result, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Sending is left to ChatActivity, which receives the helper with its parameters
				// already set.
				context.setNotePlaneSendMsgNet(sendHelper);
			}
		});
	}

	public void updateView(AnswerTotalModel answerModel) {
		// On a nonzero code (no res) only the server message is shown and the panel is left unchanged.
		model = answerModel.getRes();
		if (answerModel.getCode() == 0) {
			quesiton_id = model.getQuestion_id();
			questionContent = model.getQuestion_content();
			showType(model);
		} else {
			Toast.makeText(context, answerModel.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	public void showType(PlaneAnswerModel model) {
		Log.e("tag", "questionContent4=" + questionContent);
		question_type = model.getQuestion_type();
		problem.setText(model.getQuestion_content());
		// Types 0 and 1 share the list and type 2 uses the text box instead; any other type only
		// sets the question text and leaves both inputs as they were.
		if (question_type.equals("0") || question_type.equals("1")) {// 单选多选类型

			listView.setVisibility(View.VISIBLE);
			answer_text.setVisibility(View.GONE);
			if (question_type.equals("0")) {
				listView.setAdapter(singleAdapter);
				singleAdapter.setData(model);
			}
			if (question_type.equals("1")) {
				listView.setAdapter(moreAdapter);
				moreAdapter.setData(model);
			}
		}

		if (question_type.equals("2")) {// 问答类型
			listView.setVisibility(View.GONE);
			answer_text.setVisibility(View.VISIBLE);
			answer_text.setText(model.getChoose_text());
		}
	}

	@SuppressWarnings("unchecked")
	public void getSendedPlanData(Object object) {// 从答案飞利就收 返回的数据调用
		Map<String, Object> map = (Map<String, Object>) object;
		Log.e("tag", "map.get()=" + map.get("code"));
		Log.e("tag", "map.get()=" + map.get("plane_id"));
		// Success is a code whose string form is "0.0", as when JSON numbers are parsed into a Map
		// as doubles; an integer 0 would print as "0" and not match. Any other code posts nothing.
		if (map.get("code").toString().equals("0.0")) {
			FlexagonEvent event = new FlexagonEvent();
			event.setId(other_user_id);
			event.setAct_type("plane");
			// The event carries only free-text answers; choice answers send an empty string.
			if (question_type.equals("2")) {
				event.setAnswer(answer_text.getText().toString());
			} else {
				event.setAnswer("");
			}
			// plane_id is also a double, so its whole number is taken, as 123.0 gives "123" and
			// 1.0E7 gives "10000000".
			String plane_id = "" + ((Number) ((Map) map.get("res")).get("plane_id")).longValue();
			event.setPlane_id(plane_id);// 截取点
			EventBus.getDefault().post(event);
		}
	}
}
