/*
 * Hosts one of two fragments in R.id.frame_layout, chosen by the "act_type" extra. For "plane", it
 * shows NotePlaneReplyFragment at once, with the question id and text from the intent. For any
 * other act_type, initShow calls setGetAnswerNet, which fetches the plane by plane_id and
 * other_user_id. updateView then shows NotePlaneShowAnswerFragment when plane_type is "1", and
 * NotePlaneReplyFragment otherwise. A FlexagonEvent with the same act_type makes the screen send
 * an IM text message to "toChatUsername" through EMChatManager, set RESULT_OK and close.
 */
package com.valvaria.yese.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.AnswerTotalModel;
import com.valvaria.yese.net.NotePlaneGetAnswerHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.event.FlexagonEvent;
import com.valvaria.yese.ui.event.IEvent;
import com.valvaria.yese.ui.fragment.NotePlaneReplyFragment;
import com.valvaria.yese.ui.fragment.NotePlaneShowAnswerFragment;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;

public class NotePlaneShow_AnswerActivity extends BaseNightActivity {

	/**
	 * Each fragment is added under its own tag, RESPONSE or ANSWER, and every transaction uses
	 * replace, so the frame holds one of them at a time.
	 */
	private NotePlaneReplyFragment responseFragment;
	private NotePlaneShowAnswerFragment answerFragment;
	private FragmentManager manager;
	
	private NotePlaneGetAnswerHelper getAnswerHelper;
	
	private String plane_id;
	private String quesiton_id;
	private String other_user_id;
	private String question_content;
	private String act_type;
	
	private EMConversation conversation;
	
	private String RESPONSE = "response_fragment";
	private String ANSWER = "answer_fragment";
	/**
	 * Mode passed to dataPool.execute for the answer request, and compared in updateView.
	 */
	private int GET_ANSWER = 1202;
	
	@Override
	protected void initData() {
		super.initData();

		overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
		manager = getSupportFragmentManager();
		getAnswerHelper = new NotePlaneGetAnswerHelper(this);
		
		act_type = this.getIntent().getStringExtra("act_type");
		other_user_id = this.getIntent().getStringExtra("other_user_id");
		// Only "re_plane" reads plane_id, and only "plane" reads the question id and content. Any
		// other act_type leaves all three unset.
		if (act_type != null && act_type.equals("re_plane")) {
			plane_id = this.getIntent().getStringExtra("plane_id");
		} else if(act_type != null && act_type.equals("plane")) {
			quesiton_id = this.getIntent().getStringExtra("quesiton_id");
			question_content = this.getIntent().getStringExtra("question_content");
		} 
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_answer_question);
	}

	@Override
	protected void initWidgetActions() {
		initShow();
	}

	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);
		if (object != null) {
			if (object instanceof ErrorModel) {
				ErrorModel error = (ErrorModel) object;
				Toast.makeText(
						this,
						ErrorCodeUtil.convertErrorCode(this,
								error.getErrorCode()),
						Toast.LENGTH_SHORT).show();
			} else if (mode == GET_ANSWER) {
				AnswerTotalModel model = (AnswerTotalModel)object;
				if (model.getCode() == 0) {
					// A plane_type of "1" selects the read-only answer fragment. Any other value
					// opens the reply fragment with the fetched data.
					if (model.getRes().getPlane_type().equals("1")) {
						FragmentTransaction ft = manager.beginTransaction();
						Log.d("yese_dev", "NotePlaneShowAnswerFragment");
						answerFragment = NotePlaneShowAnswerFragment.getInstance(plane_id, model.getRes());
						ft.replace(R.id.frame_layout, answerFragment, ANSWER);
						ft.commit();
					} else {
						FragmentTransaction ft = manager.beginTransaction();
						Log.d("yese_dev", "NotePlaneReplyFragment");
						// Unlike the "plane" path in initShow, this call passes the fetched model
						// and an empty question content.
						responseFragment = NotePlaneReplyFragment.getInstance(quesiton_id, plane_id, act_type, model.getRes(), "", other_user_id);
						ft.replace(R.id.frame_layout, responseFragment, RESPONSE);
						ft.commit();
					}
				} else {
					// A non-zero code shows the server's own message.
					Toast.makeText(this, model.getMsg(), Toast.LENGTH_SHORT).show();
				}				
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onEvent(IEvent event) {
		super.onEvent(event);
		// This screen's reply goes to the plane's sender by IM; then the screen closes with the zoom transition.
		if (event instanceof FlexagonEvent && act_type.equals(((FlexagonEvent) event).getAct_type())) {	
			// The message's act_type and plane_id come from the event, while the recipient comes
			// from this screen's intent.
			sendPlane(((FlexagonEvent) event).getAct_type(), ((FlexagonEvent) event).getPlane_id(), getIntent().getStringExtra("toChatUsername"));
			finish();
			overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
		}
	}
	
	protected void initShow() {
		if (act_type.equals("plane")) {
			FragmentTransaction ft = manager.beginTransaction();
			// No request is made here. The reply fragment gets "" as plane id and null as model,
			// and builds its view from the question id and content.
			responseFragment = NotePlaneReplyFragment.getInstance(quesiton_id, "", act_type, null, question_content, other_user_id);
			ft.replace(R.id.frame_layout, responseFragment, RESPONSE);
			ft.commit();
		} else {
			setGetAnswerNet();
		}
	}
	
	/**
	 * Builds and sends a text message for toChatUsername's conversation. act_type, the sender's user id and
	 * plane_id go in as attributes so the receiving side can tell what arrived.
	 */
	protected void sendPlane(String act_type, String plane_id, String toChatUsername) {
		// Fetches the conversation for toChatUsername; the message is added to it below.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);	
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		TextMessageBody txtBody = null;
		// The message text depends on act_type: one text for sending a new plane and another for
		// replying to one.
		if (act_type.equals("plane")) {
			txtBody = new TextMessageBody("Hi，我传给了你一张小纸条");
		} else if (act_type.equals("re_plane")) {
			txtBody = new TextMessageBody("Hi，我回复了你的小纸条");
		}
		message.addBody(txtBody);
		message.setReceipt(toChatUsername);
		message.setAttribute("act_type", act_type);
		message.setAttribute("id", LoginSharedpreferences.getUserId(this));
		message.setAttribute("plane_id", plane_id);
		message.isAcked = true;
		// The message is added to the local conversation before sendMessage. sendMessage gets a
		// null callback, so this screen does not watch for the result of the send.
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, null);

		// The result is set here, before onEvent calls finish(), so whoever started this screen
		// receives RESULT_OK.
		setResult(RESULT_OK);
	}
	
	protected void setGetAnswerNet() {
		// Called from initShow for every act_type except "plane", so plane_id here is the one
		// initData read on the "re_plane" path.
		getAnswerHelper.setParam(plane_id, other_user_id);
		asyncTask = new DataJsonAsyncTask(TAG,
				dataServiceHelper, getAnswerHelper);
		dataPool.execute(asyncTask, GET_ANSWER);
	}
	
}
