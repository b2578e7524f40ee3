/*
 * Shows one question and collects the user's answer, either to send a new plane ("plane") or to
 * reply to a received one ("re_plane"), as chosen by the act_type argument. For "plane" the
 * question is fetched by id over the network and shown when it arrives. For "re_plane" it comes as
 * a PlaneAnswerModel in the arguments and is shown at once. showType sets questionType and picks
 * the widget: a single-choice list, a multi-choice list or a text box. The plane button checks the
 * answer and sends it through the send or reply helper. updateView then turns a successful result
 * into a FlexagonEvent, and a reply also opens NotePlaneShowActivity.
 */
package com.valvaria.yese.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.AnswerTotalModel;
import com.valvaria.yese.model.PlaneAnswerModel;
import com.valvaria.yese.net.NotePlaneGetQuestionInfoHelper;
import com.valvaria.yese.net.NotePlaneReplyMsgHelper;
import com.valvaria.yese.net.NotePlaneSendMsgHelper;
import com.valvaria.yese.ui.NotePlaneShowActivity;
import com.valvaria.yese.ui.adapter.ChooseMoreAnswerAdapter;
import com.valvaria.yese.ui.adapter.ChooseSingleAnswerAdapter;
import com.valvaria.yese.ui.event.FlexagonEvent;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;
import netlib.util.KeyBoardUtil;

public class NotePlaneReplyFragment extends BaseNightFragment {
    private TextView problem;
    private ListView listView;
    private ImageView cancel;
    private ImageView plane;
    private EditText answerText;
    private ChooseSingleAnswerAdapter singleAdapter;
    private ChooseMoreAnswerAdapter moreAdapter;
    // 问题类型
    private String questionType;
    // 回复帮助类
    private NotePlaneReplyMsgHelper replyHelper;
    // 发送帮助类
    private NotePlaneSendMsgHelper sendHelper;
    /**
     * These request codes come back as mode in updateView, one for each call: send, reply and
     * question fetch.
     */
    private int SEND_NET = 1006;
    private int REPLY_NET = 1007;
    private int GET_QUESTION_INFO_BY_ID = 1008;
    // 飞机Id
    private String planeId;
    // 问题Id
    private String quesitonId;
    // 跳转标志位
    private String actType;
    // 对方的ID号
    private String otherUserId;
    private NotePlaneGetQuestionInfoHelper questionInfoHelper;
    // 通过参数传入或接口获取的model
    private PlaneAnswerModel model;

    /**
     * Each string is stored under the key initData reads. quesiton_id is read only for "plane",
     * while plane_id and the model are read only for "re_plane".
     */
    public static NotePlaneReplyFragment getInstance(String quesiton_id, String plane_id, String act_type, PlaneAnswerModel model, String questionContent, String other_user_id) {
        NotePlaneReplyFragment fragment = new NotePlaneReplyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("quesiton_id", quesiton_id);
        bundle.putString("act_type", act_type);
        bundle.putString("questionContent", questionContent);
        bundle.putString("other_user_id", other_user_id);
        bundle.putString("plane_id", plane_id);
        bundle.putSerializable("PlaneAnswerModel", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        sendHelper = new NotePlaneSendMsgHelper(context);
        replyHelper = new NotePlaneReplyMsgHelper(context);
        singleAdapter = new ChooseSingleAnswerAdapter(context);
        moreAdapter = new ChooseMoreAnswerAdapter(context);
        // act_type decides the flow; only "re_plane" and "plane" set the question id and its
        // source.
        actType = getArguments().get("act_type").toString();
        otherUserId = getArguments().get("other_user_id").toString();
        if (actType != null && actType.equals("re_plane")) {
            planeId = getArguments().get("plane_id").toString();
            model = (PlaneAnswerModel) getArguments().get("PlaneAnswerModel");
            // In a reply the question id comes from the model, not from the quesiton_id argument.
            quesitonId = model.getQuestion_id();
        } else if (actType.equals("plane")) {
            quesitonId = getArguments().get("quesiton_id").toString();
            questionInfoHelper = new NotePlaneGetQuestionInfoHelper(context);
            // The question id is set on the helper now, but the fetch itself waits for
            // initWidgetActions.
            questionInfoHelper.setParam(quesitonId);
        }
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_note_plane_response, container, false);
        View v = view.findViewById(R.id.notelayout);
        // A tap anywhere on the note layout hides the soft keyboard.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyBoardUtil.hideSoftKeyboard(getActivity());
            }
        });
        problem = (TextView) view.findViewById(R.id.question);
        listView = (ListView) view.findViewById(R.id.response);
        cancel = (ImageView) view.findViewById(R.id.cancel);
        plane = (ImageView) view.findViewById(R.id.plane);
        answerText = (EditText) view.findViewById(R.id.answer);
        TypefaceUtil.getInstance(context).setTextTypeFace(answerText);
        return view;
    }

    @Override
    protected void initWidgetActions() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this fragment. context is cast to
                // Activity, so the fragment must be attached to an Activity.
                MobclickAgent.onEvent(context,"chat_show_receive_plane_cancel");
                ((Activity)context).finish();
            }
        });
        plane.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type "2" is free text, "0" is single choice and "1" is multiple choice; each
                // needs an answer before sending. Any other type passes without a check. Before
                // the question has come, there is nothing to send.
                if (questionType == null)
                    return;
                if (questionType.equals("2")) {
                    if (answerText.getText().toString().length() <= 0) {
                        Toast.makeText(context, "请输入答案", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (questionType.equals("0")) {
                    if (singleAdapter.getResult().size() <= 0) {
                        Toast.makeText(context, "请选择答案", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (questionType.equals("1")) {
                    if (moreAdapter.getSize() <= 0) {
                        Toast.makeText(context, "请选择至少一个答案", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The send and reply branches build the same answer. They differ in the helper, in
                // whether a plane id is passed, and in the request code. questionType was read
                // from model.getQuestion_type() in showType.
                if (actType.equals("plane")) {
                    if (questionType.equals("2")) {
                        // Free text is passed as typed; only the JSON of a choice answer is
                        // URL-encoded below.
                        sendHelper.setParam(otherUserId, quesitonId, model.getQuestion_type(), answerText.getText().toString());
                    } else {
                        String result="";
                        if(questionType.equals("0")){
                            // Gson turns the adapter's selection into JSON text. For any type
                            // other than "0" or "1", result stays empty and an empty answer is
                            // encoded and sent.
                            result= new Gson().toJson(singleAdapter.getResult());
                        }else if (questionType.equals("1")){
                            result= new Gson().toJson(moreAdapter.getResult());
                        }
                        // UTF-8 is a charset that every Java platform must support, so this catch
                        // is not reached in practice. If it were, setParam would be skipped and
                        // the helper would keep its earlier params.
                        try {
                            sendHelper.setParam(otherUserId, quesitonId, model.getQuestion_type(), URLEncoder.encode(result,"UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                    // Shows a load dialog, and the result returns through updateView as SEND_NET.
                    setNotePlaneSendMsgNet();

                } else {
                    if (questionType.equals("2")) {
                        replyHelper.setParam(otherUserId, planeId, quesitonId, model.getQuestion_type(), answerText.getText().toString());
                    }else {
                        String result="";
                        if(questionType.equals("0")){
                            result= new Gson().toJson(singleAdapter.getResult());
                        }else if (questionType.equals("1")){
                            result= new Gson().toJson(moreAdapter.getResult());
                        }
                        try {
                            replyHelper.setParam(otherUserId, planeId, quesitonId, model.getQuestion_type(), URLEncoder.encode(result,"UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    setNotePlaneReplyMsgNet();
                    // Only the reply path logs an analytics event at this point.
                    MobclickAgent.onEvent(context,"chat_show_receive_plane_send");
                }
            }
        });
        // Both flows end in showType. "plane" gets there after the fetched question arrives in
        // updateView; any other act_type goes right away with the model from the arguments.
        if (actType.equals("plane")) {
            setNotePlaneProblemInfoNet();
        } else {
            showType(model);
        }
    }

    @Override
    protected void updateView(Object object, int mode) {
        super.updateView(object, mode);
        if (object != null) {
            if (object instanceof ErrorModel) {
                ErrorModel errorModel = (ErrorModel) object;
                Toast.makeText(context, ErrorCodeUtil.convertErrorCode(context, errorModel.getErrorCode()), Toast.LENGTH_SHORT).show();
            } else {
                if (mode == GET_QUESTION_INFO_BY_ID) {
                    AnswerTotalModel answerModel = (AnswerTotalModel) object;
                    // model is replaced before the code is checked. On a non-zero code showType is
                    // skipped, so questionType stays null and the plane button does nothing.
                    model = answerModel.getRes();
                    if (answerModel.getCode() == 0) {
                        showType(model);
                    } else {
                        Toast.makeText(context, answerModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                if (mode == SEND_NET) {
                    Map<String, Object> map = (Map<String, Object>) object;
                    // A failed send shows no message, unlike a failed reply below.
                    if (map.get("code").toString().equals("0.0")) {
                        FlexagonEvent event = new FlexagonEvent();
                        event.setId(otherUserId);
                        event.setAct_type("plane");
                        // Only a free-text answer travels in the event; a choice answer is posted
                        // as an empty string.
                        if (questionType.equals("2")) {
                            event.setAnswer(answerText.getText().toString());
                        } else {
                            event.setAnswer("");
                        }
                        String plane_id=((Number) ((Map) map.get("res")).get("plane_id")).longValue()+"";
                        // Gson reads JSON numbers in a Map as Double, so an id of 57 would print as
                        // "57.0" and one of ten million as "1.0E7"; its long value gives "57". The
                        // same holds for code, which is why success is matched as "0.0".
                        event.setPlane_id(plane_id);
                        EventBus.getDefault().post(event);

                    }
                }
                if (mode == REPLY_NET) {
                    Map<String, Object> map = (Map<String, Object>) object;
                    if (map.get("code").toString().equals("0.0")) {
                        String plane_id = ((Number) ((Map) map.get("res")).get("plane_id")).longValue() + "";
                        FlexagonEvent event = new FlexagonEvent();
                        event.setId(otherUserId);
                        event.setAct_type("re_plane");
                        if (questionType.equals("2")) {
                            event.setAnswer(answerText.getText().toString());
                        } else {
                            event.setAnswer("");
                        }
                        // Same as for a sent plane: the Double 57.0 becomes "57".
                        event.setPlane_id(plane_id);
                        EventBus.getDefault().post(event);

                        // After a successful reply, NotePlaneShowActivity opens with the new plane
                        // id and the question model, marked with the type "plane_other_no".
                        Intent intent = new Intent(context, NotePlaneShowActivity.class);
                        // Uses the same id as the event, so the show screen and subscribers see
                        // one value.
                        intent.putExtra("plane_id", plane_id);//飞机ID
                        intent.putExtra("other_user_id", otherUserId);
                        intent.putExtra("type", "plane_other_no");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PlaneAnswerModel", model);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {
                        Toast.makeText(context, map.get("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }
    }

    /**
     * Sets questionType, which the plane button needs before it will send anything, and swaps
     * between the list and the text box. Types "0" and "1" each put their own adapter on the list,
     * and "2" fills the text box with choose_text. Any other type changes no visibility.
     */
    public void showType(PlaneAnswerModel model) {
        questionType = model.getQuestion_type();
        problem.setText(model.getQuestion_content());
        if (questionType.equals("0") || questionType.equals("1")) {
            listView.setVisibility(View.VISIBLE);
            answerText.setVisibility(View.GONE);
            if (questionType.equals("0")) {
                listView.setAdapter(singleAdapter);
                singleAdapter.setData(model);
            }
            if (questionType.equals("1")) {
                listView.setAdapter(moreAdapter);
                moreAdapter.setData(model);
            }
        }
        if (questionType.equals("2")) {
            listView.setVisibility(View.GONE);
            answerText.setVisibility(View.VISIBLE);
            answerText.setText(model.getChoose_text());
        }
    }

    /**
     * 发送消息接口
     */
    protected void setNotePlaneSendMsgNet() {
        showLoadDialog();
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, sendHelper);
        dataPool.execute(asyncTask, SEND_NET);
    }

    /**
     * 回复飞机接口
     */
    protected void setNotePlaneReplyMsgNet() {
        showLoadDialog();
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, replyHelper);
        dataPool.execute(asyncTask, REPLY_NET);
    }

    /**
     * 获取问题的详细内容Net
     */
    protected void setNotePlaneProblemInfoNet() {
        // Unlike send and reply, no load dialog is shown while the question is fetched.
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, questionInfoHelper);
        dataPool.execute(asyncTask, GET_QUESTION_INFO_BY_ID);
    }
}
