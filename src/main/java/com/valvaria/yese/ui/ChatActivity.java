/*
 * Shows one chat with a single peer and sends text, voice, image and paper-plane messages into it,
 * next to a paper-plane question and answer flow. The chat-list entry brings the peer's profile in
 * the intent extras; every other entry fetches the profile by IM id and finishes setup when
 * updateView receives the result. initViews needs the adapter built in initData, and
 * initWidgetActions needs the views and chatUtil from initViews, so they must run in that order.
 * Every network call goes through dataPool with a request code, and updateView routes each result
 * by that code. questionViewType records which plane view is open, and the back key acts on it.
 */
package com.valvaria.yese.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.photoalbum.PhotoAlblumUtil;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.AnswerTotalModel;
import com.valvaria.yese.model.CancelModel;
import com.valvaria.yese.model.FriendInfoModel;
import com.valvaria.yese.model.FriendInfoModelUtil;
import com.valvaria.yese.model.IdenInfoModel;
import com.valvaria.yese.model.IdenModel;
import com.valvaria.yese.net.GetUserInfoByImIdHelper;
import com.valvaria.yese.net.MsgSendTeanHelper;
import com.valvaria.yese.net.NotePlaneGetQuestionInfoHelper;
import com.valvaria.yese.net.NotePlaneSendMsgHelper;
import com.valvaria.yese.net.SendServiceImHelper;
import com.valvaria.yese.shared.IMSharedPreferences;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.shared.PreferenceManger;
import com.valvaria.yese.ui.adapter.MessageAdapter;
import com.valvaria.yese.ui.adapter.VoicePlayClickListener;
import com.valvaria.yese.ui.constant.PlanAnimConstant;
import com.valvaria.yese.ui.event.DeleteFriendEvent;
import com.valvaria.yese.ui.event.FlexagonEvent;
import com.valvaria.yese.ui.event.IEvent;
import com.valvaria.yese.ui.event.PlanEvent;
import com.valvaria.yese.ui.event.QuestionEvent;
import com.valvaria.yese.ui.fragment.NotePlaneChooseFragment;
import com.valvaria.yese.ui.util.ChatActivityUtil;
import com.valvaria.yese.ui.util.PictureUtil;
import com.valvaria.yese.ui.util.UiUtil;
import com.valvaria.yese.ui.view.ChatBottomView;
import com.valvaria.yese.ui.view.IdenPopView;
import com.valvaria.yese.ui.view.NotePlaneResponseView;
import com.valvaria.yese.ui.view.plan.AnimationView;
import com.valvaria.yese.ui.widget.ChatXListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.CommonUtils;
import netlib.util.ErrorCodeUtil;
import netlib.util.KeyBoardUtil;
import netlib.util.LibIOUtil;

/**
 * ChatBottomView calls back here with text to send and with panel changes, and ChatXListView calls
 * onRefresh when the user pulls down for older history.
 */
public class ChatActivity extends BaseNightActivity implements ChatBottomView.chatBottonListener, ChatXListView.IXListViewListener{

    /**
     * Intent extra key for the peer's IM user name. onNewIntent also compares it so only one chat
     * page stays open.
     */
    public static final String IM_USER = "im_user";
    /**
     * Possible values of INTENT_TYPE_KEY. Only CHAT_LIST_TYPE brings the profile in extras.
     * NEW_FRIEND_TYPE also clears fromClickPlane and opens the question list at start.
     */
    public static final String CHAT_LIST_TYPE = "chatList";
    public static final String NEW_FRIEND_TYPE = "NewFriend";
    /**
     * Request codes handed to dataPool.execute and matched again in updateView.
     */
    private static final int GET_USERINFO_IMID = 1009;
    private static final int SEND_SERVICE_CODE = 1002;

    /**
     * 进入方式的intent参数key
     */
    public static final String INTENT_TYPE_KEY = "intentType";


    private NotePlaneResponseView notePlaneResponseView;
    private AnimationView animationView;
    /**
     * Only matched in onActivityResult, where it refreshes the list and scrolls to the end.
     */
    private static final int REQUEST_PLANE_CODE = 1001;

    /**
     * Values for questionViewType. onKeyDown uses them to pick what the back key closes;
     * DEFAULT_TYPE makes back finish the activity.
     */
    public static final int QUESTION_VIEW_TYPE = 1;//发纸飞机，回答问题
    public static final int DEFAULT_QUESTION_VIEW_TYPE = 2;//默认首页进入发纸飞机填写问题
    public static final int ANSWER_VIEW_TYPE = 3;//纸飞机收到-回复
    public static final int DEFAULT_TYPE = 0;//默认，关闭所有的view

    /**
     * Request code for sending a reply plane; updateView then closes the answer view and returns
     * to DEFAULT_TYPE.
     */
    private static final int SEND_NET = 1006;


    private String nickName;
    private String otherAvatarStr;
    private String distance;
    private String lastTime;
    private String lastTimeFormat;

    // 正在和你聊天的好友
    private String toChatUsername;

    private ChatBottomView bottomView;

    private ChatXListView listView;
    private MessageAdapter adapter;
    private LinearLayout newLayout;
    private ImageView plane;
    private ImageView likePlane;

    private EditText mEditTextContent;
    // 恢复图片选择时必须，因为activity被回收后，无法在onActivityResult时拿到currentPath
    private String currentPath;


    /**
     * Cleared once a history page comes back empty or shorter than pagesize. After that, onRefresh
     * only stops the refresh indicator.
     */
    private boolean haveMoreData = true;

    /**
     * Last keyboard height measured above 100 px. It is not reset when the keyboard closes, so
     * judgeKey compares it with the current height.
     */
    private int keyBoardHeight = 0;


    // 用于检测软键盘高度
    private RelativeLayout keyLayout;
    private ProgressBar loadmorePB;
    private boolean isloading;
    /**
     * Messages per history page. A page shorter than this marks the end of stored history.
     */
    private final static int pagesize = 20;

    private NewMessageBroadcastReceiver receiver;

    private ImageView mask;

    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    // 是那个图片选择器
    private IdenPopView popView;
    /**
     * Stays "" until extras or the profile fetch supply it, and is sent as-is by sendSrviceNet
     * before that.
     */
    private String friendId = "";
    private String new_friend = "0";

    private GetUserInfoByImIdHelper getFriendInfoHelper = new GetUserInfoByImIdHelper(this);
    /**
     * Overwritten in initData from the extras; null there sends the activity down the
     * profile-fetch branch.
     */
    private String intentType = CHAT_LIST_TYPE;
    private SendServiceImHelper sendHelper;
    private MsgSendTeanHelper sendTeam;
    // 聊天的会话实体
    private EMConversation conversation;
    private VoiceRecorder voiceRecorder;
    private PictureUtil pictureUtil;

    /**
     * Read by closePlanAnswerView to choose which state the back key returns to after the answer
     * view closes.
     */
    private boolean fromClickPlane = true;//true 点击纸飞机进入 false 新好友进入

    private NotePlaneChooseFragment quesitonFragment;

    private int questionViewType = DEFAULT_TYPE;

    private static final int GET_QUESTION_INFO_BY_ID = 1008;


    private NotePlaneGetQuestionInfoHelper questionInfoHelper;
    private ChatActivityUtil chatUtil;

    @Override
    protected void initBaseData(Bundle savedInstanceState) {
        // CHAT_PICTURE is an instance field with an initialiser, so it is already set here because
        // field initialisers run in the constructor.
        super.initBaseData(savedInstanceState);
        if (savedInstanceState != null)
            currentPath = savedInstanceState.getString(CHAT_PICTURE);

        MobclickAgent.onEvent(this, "enter_chatpage");
    }

    @Override
    protected void initData() {
        super.initData();
        questionViewType = DEFAULT_TYPE;
        // Every entry must pass extras; a null bundle throws on the next line.
        Bundle bundle = getIntent().getExtras();
        intentType = bundle.getString(INTENT_TYPE_KEY);
        toChatUsername = bundle.getString(IM_USER);
        // Any intentType other than the chat list, null included, queries the profile by IM id,
        // and updateView fills the fields later. Only NEW_FRIEND_TYPE also clears fromClickPlane.
        if (CHAT_LIST_TYPE.equals(intentType)) {
            Log.d("CHAT_LIST_TYPE", "chatList");
            nickName = bundle.getString("nick");
            otherAvatarStr = bundle.getString("avatar");
            distance = bundle.getString("distance_label");
            lastTime = bundle.getString("lastTime");
            lastTimeFormat = bundle.getString("lastTimeFormat");
            friendId = bundle.getString("id");
            new_friend = bundle.getString("new_friend");
        } else if (NEW_FRIEND_TYPE.equals(intentType)) {
            fromClickPlane = false;
            getFriendInfoHelper.updateParams(toChatUsername);
            getUserInfoByIm();
        } else {
            getFriendInfoHelper.updateParams(toChatUsername);
            getUserInfoByIm();
        }



        // 先获取对话记录，再check有无新信息
        conversation = EMChatManager.getInstance().getConversation(
                toChatUsername);
        // Opening the chat marks all of its stored messages as read.
        conversation.resetUnsetMsgCount();

        // 消息的适配器
        adapter = new MessageAdapter(this, toChatUsername);

        // 接受新消息
        receiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // The priority places this receiver among receivers of the ordered broadcast. Its
        // abortBroadcast for this peer's messages stops delivery to the receivers after it.
        intentFilter.setPriority(5);
        registerReceiver(receiver, intentFilter);

        // 注册一个ack回执消息的BroadcastReceiver
        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(5);
        registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

        // 录音器
        voiceRecorder = new VoiceRecorder(new Handler());

        pictureUtil = new PictureUtil(this);

        // 图片来源选择框
        popView = new IdenPopView(this, null);
        // The ids come from setPopData: "1" is the camera choice, and any other id opens the
        // album. Each branch hides the mask that sendImage showed.
        popView.setOnClickPopViewListener(new IdenPopView.ClickListeners() {
            @Override
            public void onClick(IdenInfoModel idenInfoModel) {
                popView.dismiss();
                if (idenInfoModel.getId().equals("1")) {
                    // The timestamped path is kept in currentPath so the REQUEST_CODE_TAKE_PICTURE
                    // result can send that file.
                    currentPath = LibIOUtil.getUploadCameraPath(ChatActivity.this, System.currentTimeMillis() + "");
                    pictureUtil.takePicture(currentPath);
                    mask.setVisibility(View.GONE);
                } else {
                    PhotoAlblumUtil.startPerViewPhoto(ChatActivity.this);
                    mask.setVisibility(View.GONE);

                }
            }

            @Override
            public void onClickCancel(CancelModel cancelModel) {
                mask.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_chat);
        View rootView = this.findViewById(R.id.rootView);

        animationView = new AnimationView();
        // The adapter was created in initData; running initViews first would pass null here.
        animationView.init(this, rootView, adapter);

        chatUtil = new ChatActivityUtil(this, rootView);
        // For fetched entries the profile fields are still null or defaults at this point;
        // updateView calls initData again once the profile arrives.
        chatUtil.initData(toChatUsername, friendId, intentType, nickName, otherAvatarStr, distance, lastTimeFormat);

        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        loadmorePB = (ProgressBar) findViewById(R.id.pb_load_more);
        listView = (ChatXListView) findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new ListScrollListener()); // 拖动监听事件
        // Only pull-down refresh is used, for older history; loading at the bottom is off.
        listView.setPullLoadEnable(false);

        plane = (ImageView) findViewById(R.id.plane);//纸飞机
        likePlane = (ImageView) findViewById(R.id.like_plane);//心心
        newLayout = (LinearLayout) findViewById(R.id.new_layout);

        mask = (ImageView) findViewById(R.id.mask);
        keyLayout = (RelativeLayout) findViewById(R.id.key_layout);
        sendHelper = new SendServiceImHelper(this);
        sendTeam = new MsgSendTeanHelper(this);
        // Starts the view at the newest message when the adapter already holds some.
        int count = listView.getCount();
        if (count > 0) {
            listView.setSelection(count - 1);
        }

        bottomView = (ChatBottomView) findViewById(R.id.chat_bottom_view);

        // friendId may still be "" here; updateView builds a new response view once the real id is
        // known.
        notePlaneResponseView = new NotePlaneResponseView(this, rootView, friendId);
    }

    @Override
    protected void initWidgetActions() {
        listView.setXListViewListener(this);
        plane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ChatActivity.this, "chat_show_question_list");
                openQuestionView();
            }
        });

        likePlane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionView();
            }
        });

        // Empty callback; the adapter's voice-finish event triggers nothing here.
        adapter.setListener(new MessageAdapter.voiceListener() {
            @Override
            public void finishPro() {
            }
        });

        chatUtil.initAction();

        chatUtil.recordInit();

        judgeKey();

        bottomView.setListener(this);

        // The chat-list entry already knows new_friend from the extras. Other entries call
        // initShow after the fetch returns.
        if (CHAT_LIST_TYPE.equals(intentType)) {
            chatUtil.initShow(new_friend);
        }

        initPlanView();

        // Any stored message hides the new-friend bar and shows the plane controls instead.
        if (conversation.getMsgCount() > 0) {
            showNewFriend(View.GONE);
        }
    }

    @Override
    protected void updateView(Object response, int requestCode) {
        super.updateView(response, requestCode);
        // An ErrorModel shows a toast for any request code, including the untracked 1234 team
        // send.
        if (response != null) {
            if (response instanceof ErrorModel) {
                ErrorModel errorModel = (ErrorModel) response;
                Toast.makeText(ChatActivity.this, ErrorCodeUtil.convertErrorCode(this, errorModel.getErrorCode()), Toast.LENGTH_SHORT).show();
            } else {
                // initShow runs even when the response has no model. Every entry but the chat
                // list re-inits chatUtil with the fetched fields.
                if (requestCode == GET_USERINFO_IMID) {
                    FriendInfoModelUtil friendInfo = (FriendInfoModelUtil) response;
                    FriendInfoModel model = friendInfo.getRes();
                    if (model != null) {
                        nickName = model.getNick();
                        otherAvatarStr = model.getAvatarSmall();
                        distance = model.getDistance_label();
                        lastTime = model.getLast_time();
                        lastTimeFormat = model.getFormat_last_time();
                        friendId = model.getId();
                        notePlaneResponseView = new NotePlaneResponseView(this, findViewById(R.id.rootView), friendId);
                        new_friend = model.getNew_friend();
                        if (!CHAT_LIST_TYPE.equals(intentType)) {
                            chatUtil.initData(toChatUsername, friendId, intentType, nickName, otherAvatarStr, distance, lastTimeFormat);
                        }
                    }
                    chatUtil.initShow(new_friend);
                }

                if (requestCode == SEND_SERVICE_CODE) {
                    IdenModel model = (IdenModel) response;
                    // Code 0 means the server accepted the new-friend chat; the bar is hidden.
                    if (model.getCode() == 0) {
                        Toast.makeText(this, "聊天成功", Toast.LENGTH_SHORT).show();
                        showNewFriend(View.GONE);
                    }
                } else if (requestCode == GET_QUESTION_INFO_BY_ID) {
                    // The fetched question fills the reply view and opens the send window; back
                    // then closes the answer view.
                    AnswerTotalModel answerModel = (AnswerTotalModel) response;
                    notePlaneResponseView.updateView(answerModel);
                    animationView.showSendPlanWindow();
                    questionViewType = ANSWER_VIEW_TYPE;
                } else if (requestCode == SEND_NET) {
                    //收到的纸飞机，点了回复，弹出发纸飞机界面，发送纸飞机，发送成功
                    notePlaneResponseView.getSendedPlanData(response);
                    // closePlanAnswerView sets questionViewType, but the assignment below
                    // overrides it. For example, with fromClickPlane true it goes
                    // QUESTION_VIEW_TYPE, then DEFAULT_TYPE.
                    closePlanAnswerView();
                    animationView.hideSendPlanMsgList();
                    questionViewType = DEFAULT_TYPE;
                }
            }
        }
    }


    /**
     * 重发消息
     */
    public void resendMessage(int resendPos) {
        // Only the stored message's status and the list change here; this method does not send
        // anything itself.
        EMMessage msg = conversation.getMessage(resendPos);
        msg.status = EMMessage.Status.CREATE;
        adapter.refresh();
        listView.setSelection(resendPos);
    }


    /**
     * 发送文本消息
     */
    private void sendText(String content) {
        // Empty text is dropped. Otherwise the server is told about the new-friend chat if the bar
        // is showing, the message is stored and shown, and the bar and input are cleared.
        if (content.length() > 0) {
            if (chatUtil.getIsShowNewFriend()) {
                sendSrviceNet(friendId);
            }
            // For the one fixed account in this condition, the text is also posted through
            // sendTeamNet.
            if (CommonUtils.notEmpty(toChatUsername) && toChatUsername.equals("yese9527")) {
                sendTeamNet(content, "0");
            }
            MobclickAgent.onEvent(this, "chat_send_text");
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            TextMessageBody txtBody = new TextMessageBody(content);
            // 设置消息body
            message.addBody(txtBody);
            // 设置接收人
            message.setReceipt(toChatUsername);
            // The sender's nick travels as a message attribute.
            message.setAttribute("nickName", nickName);
            message.isAcked = true;
            conversation.addMessage(message);
            adapter.refresh();
            listView.setSelection(listView.getCount() - 1);
            chatUtil.setIsShowNewFriend(false);
            showNewFriend(View.GONE);
            mEditTextContent.setText("");
            // Tells the starting activity, if it waits for a result, that something was sent.
            setResult(RESULT_OK);

        }
    }

    /**
     * 发送语音消息
     */
    public void sendVoice(String filePath, String fileName, String length, boolean isResend) {
        // A missing recording file makes the method return without any effect.
        if (!(new File(filePath).exists())) {
            return;
        }
        if (chatUtil.getIsShowNewFriend()) {
            sendSrviceNet(friendId);
        }
        try {
            MobclickAgent.onEvent(this, "chat_send_voice");
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            message.setReceipt(toChatUsername);
            // A non-numeric length throws here, before addMessage, so the catch leaves the
            // conversation unchanged.
            int len = Integer.parseInt(length);
            VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
            message.addBody(body);
            message.setAttribute("nickName", nickName);
            conversation.addMessage(message);
            adapter.refresh();
            chatUtil.setIsShowNewFriend(false);
            showNewFriend(View.GONE);
            listView.setSelection(listView.getCount() - 1);
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送图片文本消息
     */
    private void sendPicture(final String filePath) {
        if (chatUtil.getIsShowNewFriend()) {
            sendSrviceNet(friendId);
        }
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setReceipt(toChatUsername);
        // The resized copy goes to a timestamped file in the external cache, bounded by the 960 by
        // 1280 limits passed on. The original file is not sent.
        String newfilename = getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis();
        UiUtil.resivePicToLimits(filePath, newfilename, 960, 1280);
        ImageMessageBody body = new ImageMessageBody(new File(newfilename));
        // 发送原图
        body.setSendOriginalImage(true);
        message.addBody(body);
        message.setAttribute("nickName", nickName);
        conversation.addMessage(message);
        // The adapter is set again before the refresh so the list rebuilds with the new image
        // message.
        listView.setAdapter(adapter);
        adapter.refresh();
        chatUtil.setIsShowNewFriend(false);
        showNewFriend(View.GONE);
        listView.setSelection(listView.getCount() - 1);
        setResult(RESULT_OK);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra(IM_USER);
        // The same peer keeps this instance. A different peer finishes this page and starts a new
        // one for the incoming intent.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. 300 is the album picker result.
        if (resultCode == RESULT_OK) {
            // After any handled case the list scrolls to the end and super runs. An unknown
            // request code still gets both.
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                    sendPicture(currentPath);
                    MobclickAgent.onEvent(ChatActivity.this, "chat_send_picture_take");
                    break;

                case REQUEST_CODE_CROP_IMAGE:
                    // A crop result without "image-path" returns early, skipping the final scroll
                    // and the super call.
                    String path = data.getStringExtra("image-path");
                    MobclickAgent.onEvent(ChatActivity.this, "chat_send_picture_take");
                    if (path != null) {
                        sendPicture(path);
                    } else {
                        return;
                    }
                    break;

                case 300:
                    Log.e("tag", "data=" + data.getStringExtra("preview"));
                    MobclickAgent.onEvent(ChatActivity.this, "chat_send_picture_ablum");
                    // The album result carries the chosen file path in the "preview" extra.
                    sendPicture(data.getStringExtra("preview"));

                    break;

                case REQUEST_PLANE_CODE:
                    // A plane was handled elsewhere, so the list reloads the conversation to show
                    // it.
                    adapter.refresh();
                    listView.setSelection(listView.getCount() - 1);
                    break;
            }
            listView.setSelection(listView.getCount() - 1);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the chat library's new-message broadcast. Messages from other peers pass through
     * unaborted, so other receivers still get them.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String username = intent.getStringExtra("from");
            String msgid = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            if (username.equals(toChatUsername)) {
                // Only a message of this chat, shown here, is marked acked.
                if (message != null)
                    message.isAcked = true;
                chatUtil.setIsShowNewFriend(false);
                showNewFriend(View.GONE);
                adapter.refresh();
                listView.setSelection(listView.getCount() - 1);
                abortBroadcast();
            }
        }
    }

    /**
     * Marks the acked message in its sender's conversation. The list is refreshed for every ack,
     * whether or not it belongs to this peer.
     */
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager
                    .getInstance()
                    .getConversation(from);
            if (conversation != null) { // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isAcked = true;
                }
            }
            // Only an ack of this chat hides its new-friend bar and is consumed here.
            if (toChatUsername.equals(from)) {
                chatUtil.setIsShowNewFriend(false);
                showNewFriend(View.GONE);
                abortBroadcast();
            }

            adapter.notifyDataSetChanged();
            listView.setSelection(listView.getCount() - 1);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregister exceptions are swallowed, for example when a receiver was never registered.
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(ackMessageReceiver);
            ackMessageReceiver = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void sendtoText(String text) {
        // Entry from the bottom view's send action.
        this.sendText(text);
    }

    @Override
    public void sendtoVoice(String filePath, String fileName, String length, boolean isSendedSuccess) {

    }

    @Override
    public void sendImage() {

        // The mask stays visible until the pop view's choice or cancel hides it.
        mask.setVisibility(View.VISIBLE);
        popView.setText("", "");
        setPopData();
        popView.showAtLocation((View) findViewById(R.id.chat_bottom_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    /**
     * 设置图片来源选项的数据
     */
    protected void setPopData() {
        // The two options' ids are what the pop listener in initData checks: "1" opens the camera
        // and "2" the album.
        List<IdenInfoModel> list = new ArrayList<IdenInfoModel>();
        IdenInfoModel cameraChoice = new IdenInfoModel();
        IdenInfoModel albumChoice = new IdenInfoModel();
        cameraChoice.setId("1");
        cameraChoice.setTxt("拍照");
        albumChoice.setId("2");
        albumChoice.setTxt("从手机相册选择");
        list.add(cameraChoice);
        list.add(albumChoice);
        popView.setData(list);
    }

    @Override
    public void newFriendState(int panelHeight) {
        listView.setSelection(listView.getAdapter().getCount() - 1);
        if (chatUtil.getIsShowNewFriend() && panelHeight == 1001) {
            showNewFriend(View.VISIBLE);
        } else if (chatUtil.getIsShowNewFriend() && panelHeight > 0) {
            showNewFriend(View.GONE);
        } else if (chatUtil.getIsShowNewFriend() && panelHeight == 0) {
            showNewFriend(View.VISIBLE);
        }
    }

    /**
     * 根据IM账号获取好友信息
     */
    protected void getUserInfoByIm() {
        // asyncTask, dataServiceHelper and dataPool come from the base class. The result returns
        // to updateView under GET_USERINFO_IMID.
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, getFriendInfoHelper);
        dataPool.execute(asyncTask, GET_USERINFO_IMID);
    }


    protected void sendSrviceNet(String id) {
        // Reports the first message to a new friend. updateView hides the bar once the reply has
        // code 0.
        sendHelper.setParam(id);
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, sendHelper);
        dataPool.execute(asyncTask, SEND_SERVICE_CODE);
    }

    protected void sendTeamNet(String msg, String type) {
        String username = IMSharedPreferences.getUserName(this);
        sendTeam.setParam(username, toChatUsername, msg, type);
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, sendTeam);
        // Request code 1234 matches no branch in updateView, so a success reply gets no handling
        // here.
        dataPool.execute(asyncTask, 1234);
    }

    /**
     * 输入法检测
     */
    protected void judgeKey() {
        // Watches layout changes to tell when the soft keyboard opens or closes, and resizes the
        // bottom panels and new-friend bar to match.
        keyLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private boolean wasOpened;

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();

                        keyLayout.getWindowVisibleDisplayFrame(r);

                        int screenHeight = keyLayout.getRootView().getHeight();
                        // 状态栏高度
                        int status = 0;
                        // 键盘高度
                        int keyHeight = screenHeight - (r.bottom - r.top);
                        int resourceId = getResources().getIdentifier(
                                "status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            status = getResources().getDimensionPixelSize(
                                    resourceId);
                        }
                        keyHeight = keyHeight - status;

                        if (keyHeight > 100) {
                            keyBoardHeight = keyHeight;
                        }
                        if (keyHeight < 100 && wasOpened) {

                            // The bottom view's flags gate the collapse. A close while the voice
                            // panel shows without key state returns early and keeps wasOpened, so
                            // a later layout pass checks again.
                            if (!bottomView.getLastSmail()
                                    && !bottomView.getLastVoice()
                                    && ((!bottomView.getIsShowFace() && !bottomView
                                    .getIsShowVoice()) || (!bottomView
                                    .getKeyState())
                                    || ((bottomView.getIsShowFace() || bottomView.getIsShowVoice())
                                    && bottomView.getKeyState() && !bottomView.getLastKey()))) {
                                if (!bottomView.getIsClickAll()
                                        && !bottomView.getLastSend()) {
                                    // 说明刚点了语音
                                    if ((bottomView.getIsShowVoice() && !bottomView
                                            .getKeyState())) {
                                        return;
                                    }
                                    bottomView.setGone();
                                    wasOpened = false;

                                    // 1001 tells newFriendState the keyboard closed, so a pending
                                    // new-friend bar shows again.
                                    newFriendState(1001);
                                    bottomView.setGoneState();
                                }
                            }
                        }
                        // Open needs both the remembered and the current height above a third of
                        // the root height. With root 1920 that means over 640 px.
                        if (keyBoardHeight > screenHeight / 3
                                && keyHeight > screenHeight / 3) {
                            wasOpened = true;
                            newFriendState(1);
                        }
                    }
                });
    }

    @Override
    public void onEvent(IEvent event) {
        super.onEvent(event);
        // Only act_type "plane" reaches sendPlane from here, so the chat gets the sent-note text.
        if (event instanceof FlexagonEvent && "plane".equals(((FlexagonEvent) event).getAct_type())) {// 发纸飞机填写完问题，回车进行发纸飞机
            sendPlane(((FlexagonEvent) event).getAct_type(), ((FlexagonEvent) event).getPlane_id(), toChatUsername);
        } else if (event instanceof PlanEvent) {
            PlanEvent planEvent = (PlanEvent) event;
            switch (planEvent.getType()) {
                case PlanAnimConstant.CLOSE_PLAN_QUESION:
                    closeQuesionView();
                    break;
                case PlanAnimConstant.CLOSE_PLAN_ANSWER:
                    closePlanAnswerView();
                    break;
            }
        } else if (event instanceof DeleteFriendEvent && toChatUsername.equals(((DeleteFriendEvent) event).getUsername())) {
            finish();
        } else if (event instanceof QuestionEvent) {//点击发送纸飞机
            // Passes the chosen question to the fragment made in initPlanView. It is null if an
            // event arrives before initWidgetActions has run.
            quesitonFragment.setData(((QuestionEvent) event).getModel());
        }
    }


    /**
     * 复写返回键
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back is always consumed (returns true). It closes the open plane view, or finishes the
        // activity in DEFAULT_TYPE. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                switch (questionViewType) {
                    case DEFAULT_TYPE:
                        finish();
                        break;
                    case QUESTION_VIEW_TYPE:
                        closeQuesionView();
                        break;
                    case DEFAULT_QUESTION_VIEW_TYPE:
                        closeQuesionView();
                        break;
                    case ANSWER_VIEW_TYPE:
                        closePlanAnswerView();
                        break;

                }
        } else {
            flag = super.onKeyDown(keyCode, event);
            return flag;
        }
        return flag;
    }


    /**
     * The parameter shadows the field, and the conversation field is replaced by the one for the
     * name passed in.
     */
    private void sendPlane(String act_type, String plane_id, String toChatUsername) {
        if (chatUtil.getIsShowNewFriend()) {
            sendSrviceNet(friendId);
        }

        // 获取当前会话
        conversation = EMChatManager.getInstance().getConversation(
                toChatUsername);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        TextMessageBody txtBody = null;
        // The act_type chooses the chat text. The attributes carry act_type, the user's own id and
        // plane_id.
        if (act_type.equals("plane")) {
            txtBody = new TextMessageBody("Hi，我传给了你一张小纸条");
        } else if (act_type.equals("re_plane")) {
            txtBody = new TextMessageBody("Hi，我回复了你的小纸条");
        }
        // 设置消息body
        message.addBody(txtBody);
        // 设置接收人
        message.setReceipt(toChatUsername);
        message.setAttribute("act_type", act_type);
        message.setAttribute("id", LoginSharedpreferences.getUserId(this));
        message.setAttribute("plane_id", plane_id);
        message.isAcked = true;
        conversation.addMessage(message);

        setResult(RESULT_OK);
        adapter.refresh();
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * 初始化纸飞机问题列表界面
     */
    private void initPlanView() {
        // The question fragment sits in msgListLayout. For the new-friend entry it is shown at
        // once with DEFAULT_QUESTION_VIEW_TYPE, so closing it finishes the page.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        quesitonFragment = NotePlaneChooseFragment.getInstance(toChatUsername, friendId);
        ft.replace(R.id.msgListLayout, quesitonFragment);
        ft.commit();
        if (NEW_FRIEND_TYPE.equals(intentType)) {
            questionViewType = DEFAULT_QUESTION_VIEW_TYPE;
            this.findViewById(R.id.msgListLayout).setVisibility(View.VISIBLE);
        }
    }

    /*扇子动画进入问题列表*/
    private void openQuestionView() {
        // Marks the list as opened by a click, so closing an answer view later returns to
        // QUESTION_VIEW_TYPE.
        KeyBoardUtil.hideSoftKeyboard(ChatActivity.this);
        fromClickPlane = true;
        animationView.showSendPlanMsgList();
        KeyBoardUtil.hideSoftKeyboard(ChatActivity.this);
        questionViewType = QUESTION_VIEW_TYPE;
    }

    private void closeQuesionView() {
        animationView.hideSendPlanMsgList();
        // The new-friend entry has no chat to return to, so closing its question list ends the
        // activity.
        if (questionViewType == DEFAULT_QUESTION_VIEW_TYPE) {//收到默认问题纸飞机，回复并关闭后，页面finish
            this.finish();
        } else {
            questionViewType = DEFAULT_TYPE;
        }

    }

    /**
     * 显示纸飞机发送小笺
     * 收到纸飞机->回复
     */
    public void showAnswerView(String quesiton_id, String question_content) {
        // The helper is made on first use and reused. Only quesiton_id is sent, and the result
        // arrives under GET_QUESTION_INFO_BY_ID.
        showLoadDialog();
        if (questionInfoHelper == null) {
            questionInfoHelper = new NotePlaneGetQuestionInfoHelper(this);
        }
        questionInfoHelper.setParam(quesiton_id);
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, questionInfoHelper);
        dataPool.execute(asyncTask, GET_QUESTION_INFO_BY_ID);
    }

    /**
     * 收到的纸飞机，点了回复，弹出发纸飞机界面，发送纸飞机，发送成功
     */
    public void setNotePlaneSendMsgNet(NotePlaneSendMsgHelper helper) {
        // The caller builds the helper with the reply content. The result arrives in updateView
        // under SEND_NET.
        showLoadDialog();
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, helper);
        dataPool.execute(asyncTask, SEND_NET);
    }

    private void closePlanAnswerView() {
        // Back then returns to the question list state that matches how the list was entered.
        animationView.cancelSendPlan();
        if (fromClickPlane) {
            questionViewType = QUESTION_VIEW_TYPE;
        } else {
            questionViewType = DEFAULT_QUESTION_VIEW_TYPE;
        }
    }

    /**
     * 显示新好友提示栏
     */
    public void showNewFriend(int isShow) {
        // The plane controls' parent and the new-friend bar are never visible together. Any value
        // other than VISIBLE shows the parent.
        if (isShow == View.VISIBLE) {
            ((View) plane.getParent()).setVisibility(View.GONE);
        } else {
            ((View) plane.getParent()).setVisibility(View.VISIBLE);
        }
        newLayout.setVisibility(isShow);
    }

    /**
     * 监听聊天列表滚动
     *
     */
    private class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    @Override
    public void onRefresh() {
        // 可以载入
        if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {

            List<EMMessage> messages;
            try {
                // Asks for pagesize messages older than the first one in the adapter. An empty
                // adapter throws in getItem, and the catch ends the refresh.
                messages = conversation.loadMoreMsgFromDB(
                        adapter.getItem(0).getMsgId(), pagesize);
            } catch (Exception e) {
                listView.stopRefresh();
                return;
            }

            try {
                // Sleeps 300 ms on the calling thread before the result is handled.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

            if (messages.size() != 0) {
                Message msg = new Message();
                msg.arg1 = 1003;
                msg.arg2 = messages.size();
                // The handler updates the list after a further 500 ms, carrying the number loaded.
                loadingtHandler.sendMessageDelayed(msg, 500);
            } else {
                // 没有更多数据
                haveMoreData = false;
                listView.stopRefresh();
            }
            isloading = false;

        } else {
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @SuppressLint("HandlerLeak")
    private Handler loadingtHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1003:
                    loadmorePB.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // Selects index arg2 - 1; with 20 loaded, index 19. A count other than
                    // pagesize, e.g. 7, ends further loading.
                    listView.setSelection(msg.arg2 - 1);
                    if (msg.arg2 != pagesize) {
                        haveMoreData = false;
                    }
                    listView.stopRefresh();

                    break;

                default:

                    break;
            }
        }
    };

    /**
     * Bundle key under which currentPath survives recreation.
     */
    private String CHAT_PICTURE = "chat_pictrue";

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onResume() {
        // Reloads before super.onResume so messages that arrived while paused appear. The views
        // are null only if setup did not run.
        if (listView != null && adapter != null) {
            adapter.refresh();
            listView.setSelection(listView.getCount() - 1);
        }
        super.onResume();
        // A draft saved in onPause is put back once, then its key is removed.
        if (PreferenceManger.getInstance().containsDefaultValue(
                "lastcontent" + toChatUsername)) {
            bottomView
                    .setContent(PreferenceManger.getInstance()
                            .getDefaultStringData(
                                    "lastcontent" + toChatUsername,
                                    ""));
            PreferenceManger.getInstance().removeDefaultKey(
                    "lastcontent" + toChatUsername);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A non-empty draft is kept per peer under "lastcontent" plus the user name; an empty one
        // deletes the key.
        if (CommonUtils.notEmpty(bottomView.getContent())) {
            PreferenceManger.getInstance().saveDefaultData(
                    "lastcontent" + toChatUsername, bottomView.getContent());
        } else {
            PreferenceManger.getInstance().removeDefaultKey(
                    "lastcontent" + toChatUsername);
        }
        // Voice playback state is static, so only the listener playing at that moment is stopped.
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            // 停止语音播放
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
        // An unfinished recording is discarded, not sent; any exception is ignored.
        try { // 停止录音
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
            }
        } catch (Exception e) {
        }


    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path so the photo can still be sent if the activity is recreated
        // while the camera is open.
        outState.putString(CHAT_PICTURE, currentPath);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }
}
