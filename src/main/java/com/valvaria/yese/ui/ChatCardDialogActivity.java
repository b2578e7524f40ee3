/*
 * Shows a friend's profile card as a dialog-style screen and lets the user delete or report that
 * friend. initData reads friendId and toChatUsername from the intent and binds them into the
 * friend-info, complaint and cut-off request helpers. initWidgetActions wires the popup and its
 * confirmation dialogs, then fires the friend-info request. Each request goes through dataPool
 * with a mode number, and updateView branches on that number to fill the card or to react to a
 * report or deletion. A successful deletion posts a DeleteFriendEvent, deletes stored invite
 * messages for that user and closes the card.
 */
package com.valvaria.yese.ui;

import android.content.Context;
import android.content.Intent;
import android.photoalbum.PhotoInfoModel;
import android.photoalbum.PhotoSerializable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.db.InviteMessgeDao;
import com.valvaria.yese.model.CancelModel;
import com.valvaria.yese.model.ComplainModel;
import com.valvaria.yese.model.CutoffModel;
import com.valvaria.yese.model.IdenInfoModel;
import com.valvaria.yese.net.ComplainHelper;
import com.valvaria.yese.net.CutOffHelper;
import com.valvaria.yese.net.GetFriendInfoHelper;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.adapter.PersionPhotoPagerAdapter;
import com.valvaria.yese.ui.event.DeleteFriendEvent;
import com.valvaria.yese.ui.util.SignatureOnActivityResultUtil;
import com.valvaria.yese.ui.view.GetCodeDialog;
import com.valvaria.yese.ui.view.IdenPopView;
import com.valvaria.yese.ui.widget.CirclePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.CommonUtils;
import netlib.util.ErrorCodeUtil;
import netlib.util.ImageUtil;
import netlib.util.TouchUtil;

/**
 * 聊天的卡片Dialog界面
 */

public class ChatCardDialogActivity extends BasePersionCardActivity {

    /**
     * Photo pager fed by adapter; indicator is bound to it in initWidgetActions, after both views
     * exist.
     */
    private ViewPager viewPager;

    private CirclePageIndicator indicator;

    private TextView nick, signatrue,bottom_label;
    private ImageView avatar, sex;
    private ImageView dialogMore;

    private ComplainHelper complainHelper;
    private CutOffHelper cutoffHelper;

    /**
     * Starts empty in initViews and is refilled by upData once the friend-info response supplies
     * img_list.
     */
    private PersionPhotoPagerAdapter adapter;
    /**
     * Chat username of the friend. It hides the more button for one fixed account, and a
     * successful deletion uses it as the key for the DeleteFriendEvent and for removing invite
     * messages.
     */
    private String toChatUsername="";
    private GetFriendInfoHelper friendHelper;
    private String friendId;
    private LinearLayout layout;
    /**
     * Mode numbers passed to dataPool.execute and handed back to updateView. They must stay
     * distinct from one another and from GET_SET, or a response would run the wrong branch.
     */
    private int GET_FRIEND_INFO=10001;
    private int COMPLAIN=10002;
    private int CUTOFF=10003;
    @Override
    protected void initData() {
        super.initData();
        friendHelper = new GetFriendInfoHelper(this);
        // The friend id is set into each helper once here, so every later request reuses these
        // parameters without setting them again.
        friendId = getIntent().getStringExtra("friendId");
        toChatUsername = getIntent().getStringExtra("toChatUsername");

        complainHelper = new ComplainHelper(this);
        complainHelper.setUnlikeId(friendId);

        cutoffHelper=new CutOffHelper(this);
        cutoffHelper.setCutOff(friendId);
        MobclickAgent.onEvent(this, "enter_card_friend");
    }

    @Override
    protected void initViews() {

        // A transparent window background makes only the card layout visible, so the screen looks
        // like a floating dialog.
        setContentView(R.layout.dialog_signature_clone);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        avatar = (ImageView) findViewById(R.id.avatar_dialog);
        nick = (TextView) findViewById(R.id.user_name_dialog);
        signatrue = (TextView) findViewById(R.id.sinnature_dialog);
        sex = (ImageView) findViewById(R.id.sex);
        layout= (LinearLayout) findViewById(R.id.layout);
        bottom_label= (TextView) findViewById(R.id.bottom_label);
        dialogMore = (ImageView) findViewById(R.id.dialog_more_clone);
        // The popup is created here so that setPopData and the listeners attached in
        // initWidgetActions have an instance to work on.
        popView = new IdenPopView(this, null);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        adapter = new PersionPhotoPagerAdapter(this);
        viewPager.setAdapter(adapter);
        setPopData();

    }
    @Override
    protected void initWidgetActions() {
        indicator.setViewPager(viewPager);
        // The emptiness check runs before equals, so a missing extra cannot reach the comparison.
        // For that one account the delete and report menu cannot be opened.
        if( CommonUtils.notEmpty(toChatUsername) &&toChatUsername.equals("yese9527")){
            dialogMore.setVisibility(View.GONE);
        }

        //重新赋值
        popView.setText("", "");
        popView.setOnClickPopViewListener(new IdenPopView.ClickListeners() {

            @Override
            public void onClick(IdenInfoModel model) {
                popView.dismiss();
                // The popup item with id "1" means delete; an item with any other id goes to
                // reporting.
                if (model.getId().equals("1")) {
                    //删除好友
                    MobclickAgent.onEvent(ChatCardDialogActivity.this, "card_friend_delete");
                    GetCodeDialog dialog = new GetCodeDialog(ChatCardDialogActivity.this, R.style.my_dialog, R.string.cancel, R.string.delete, R.string.delete_friend);
                    dialog.setOnClickDialogListener(new GetCodeDialog.DialogClickListener() {
                        @Override
                        public void onClick(int flags) {
                            // Flag 2 is the confirming button and is the only value that sends the
                            // cut-off request; any other flag just logs a cancel event.
                            if (flags == 2) {
                                MobclickAgent.onEvent(ChatCardDialogActivity.this, "card_friend_delete_ok");
                                setCutOffIntent();
                            } else {
                                MobclickAgent.onEvent(ChatCardDialogActivity.this, "card_friend_delete_cancel");
                            }
                        }
                    });
                    dialog.show();

                } else {
                    //举报好友
                    MobclickAgent.onEvent(ChatCardDialogActivity.this, "card_friend_complain");
                    GetCodeDialog dialog = new GetCodeDialog(ChatCardDialogActivity.this, R.style.my_dialog, R.string.cancel, R.string.complain, R.string.complain_friend);
                    dialog.setOnClickDialogListener(new GetCodeDialog.DialogClickListener() {
                        @Override
                        public void onClick(int flags) {
                            // As with deletion, only flag 2 sends the complaint request built from
                            // complainHelper.
                            if (flags == 2) {
                                MobclickAgent.onEvent(ChatCardDialogActivity.this, "card_friend_complain_ok");
                                setComplainIntent();
                            } else {
                                MobclickAgent.onEvent(ChatCardDialogActivity.this, "card_friend_complain_cancel");
                            }
                        }
                    });
                    dialog.show();

                }
            }

            @Override
            public void onClickCancel(CancelModel model) {
            }
        });

        // An empty listener consumes taps on the card body, so they do nothing.
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        dialogMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is shown at the bottom centre of the window; avatar only supplies the
                // window token.
                popView.showAtLocation(avatar,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // onActivityResult forwards picture results to these callbacks. A single photo or a crop
        // replaces the avatar with a round bitmap and uploads it, while a multi-photo selection
        // queues every path and starts the uploads together.
        resultUtil.setActivityResultListener(new SignatureOnActivityResultUtil.ActivityResultListener() {
            @Override
            public void singlePhoto(String path) {
                avatar.setImageBitmap(pictureUtil.getRoundBitmap(ImageUtil.getBitmapFromMedia(ChatCardDialogActivity.this, path.replace("file://",""))));
                upload(path);
            }

            @Override
            public void selectPhoto(PhotoSerializable seri) {
                List<PhotoInfoModel> mlists = seri.getList();
                if(mlists.size()!=0){//判断是否从相册取到照片
                    // One loading dialog covers the whole batch. uploadList only queues each path,
                    // and excute starts them after the loop; an empty selection skips all of this.
                    showLoadDialog();
                    for (int i = 0;i < mlists.size();i++) {
                        uploadList(mlists.get(i).getPath_absolute());
                    }
                    uploadUtil.excute();
                }
            }

            @Override
            public void cropImage(String path) {
                avatar.setImageBitmap(pictureUtil.getRoundBitmap(
                        ImageUtil.getBitmapFromMedia(ChatCardDialogActivity.this, currentPath)));
                upload(path);
            }
        });

        // Enlarges the small more icon's touch area by 40 on each side.
        TouchUtil.createTouchDelegate(dialogMore, 40);

        // The friend-info request is sent last, after every listener is in place, so its response
        // finds the views ready.
        getFriendInfo();
    }

    /**
     * Copies the current response map into the views. Each field is written only when its key is
     * present, so a missing key leaves the previous text or image as it was.
     */
    private void upData() {
        if (null != map) {
            if (map.containsKey("avatar"))
                ImageLoader.getInstance().displayImage(map.get("avatar").toString(), avatar, avatarOptions);
            if (map.containsKey("nick"))
                nick.setText(map.get("nick").toString());
            if (map.containsKey("sign"))
                signatrue.setText(map.get("sign").toString());

            // The list is taken only when img_list is neither null nor equal to the string "[]";
            // otherwise photoList keeps its earlier value, which may still be null, and the
            // adapter is not refreshed.
            if (map.get("img_list") != null && !map.get("img_list").equals("[]")){
                Log.e("tag","map.get(img_list)="+map.get("img_list"));
                photoList = (List<Map<String, Object>>) map.get("img_list");
            }
            Log.e("tag", "photoList = " + photoList);
            if (photoList != null)
                adapter.refreshList(photoList);


            // A gender of "1" shows the male icon and "2" the female icon; any other value leaves
            // the icon unchanged.
            if (map.containsKey("gender")) {
                if (map.get("gender").equals("1"))
                    sex.setBackgroundResource(R.drawable.dialog_signature_man);
                if (map.get("gender").equals("2"))
                    sex.setBackgroundResource(R.drawable.dialog_signature_woman);
            }
            if (map.containsKey("bottom_label"))
                bottom_label.setText(map.get("bottom_label").toString());
        }
    }

    /**
     * Sends a nickname and signature update for the logged-in user through jsonHelper. The result
     * comes back to updateView with mode LOAD_MODE.
     */
    public void changeUserInfo(String nick,String signature){
        showLoadDialog();
        jsonHelper.updateParams(LoginSharedpreferences.getUserId(this), nick,signature );
        asyncTask = new DataJsonAsyncTask(this.toString(), dataServiceHelper, jsonHelper);
        dataPool.execute(asyncTask, LOAD_MODE);
    }
    /**
     * Requests the friend's profile with the id set in initData. The response is handled by the
     * GET_FRIEND_INFO branch of updateView.
     */
    private void getFriendInfo() {
        friendHelper.updateParams(friendId);
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper,
                friendHelper);
        dataPool.execute(asyncTask, GET_FRIEND_INFO);

    }

    @Override
    @SuppressWarnings("unchecked")
    protected void updateView(Object object, int mode) {
        super.updateView(object, mode);
        // The loading dialog is hidden for every response, including nulls and errors, before any
        // branch runs.
        hideLoadDialog();
        if (object == null) {
            Toast.makeText(this, R.string.load_data_error, Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (object instanceof ErrorModel) {
                ErrorModel errorModel = (ErrorModel) object;
                Toast.makeText(
                        this,
                        ErrorCodeUtil.convertErrorCode(this,
                                errorModel.getErrorCode()), Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (mode == GET_SET && object instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) object;
                    // The code is matched by its string form. A numeric 0 held as a double prints
                    // as "0.0" and counts as success; a value such as 1.0 shows the server's msg
                    // instead.
                    if (map.get("code").toString().equals("0.0")) {
                        this.map = (Map<String, Object>) map.get("res");
                        upData();
                    } else {
                        Toast.makeText(this, map.get("msg").toString(),Toast.LENGTH_SHORT).show();
                    }
                }

                if (mode == GET_FRIEND_INFO) {
                    Map<String, Object> map = (Map<String, Object>) object;
                    if (map.get("code").toString().equals("0.0")) {
                        this.map = (Map<String, Object>) map.get("res");
                        upData();
                        // The card layout is made visible only after a successful friend-info
                        // response.
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(this, map.get("msg").toString(),Toast.LENGTH_SHORT).show();
                    }
                }



                if (mode == COMPLAIN) {
                    ComplainModel mComplainModel = (ComplainModel) object;
                    // For both the complaint and the cut-off result, a code of 0 means success;
                    // any other code shows the model's message.
                    if (mComplainModel.getCode() == 0) {
                        Toast.makeText(this,"举报成功", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(this,mComplainModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                if (mode == CUTOFF) {
                    CutoffModel mCutoffModel= (CutoffModel) object;
                    if (mCutoffModel.getCode() == 0) {
                        Toast.makeText(this,"删除成功", Toast.LENGTH_SHORT).show();

                        // On success the order is: toast, notify subscribers with the username,
                        // delete that user's invite messages, and finally close the card.
                        DeleteFriendEvent event=new DeleteFriendEvent();
                        event.setUsername(toChatUsername);
                        EventBus.getDefault().post(event);
                        InviteMessgeDao dao = new InviteMessgeDao(this);
                        dao.deleteMessage(toChatUsername);
                        finish();
                    } else {
                        Toast.makeText(this,mCutoffModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }



            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on with pictureUtil and currentPath; resultUtil then calls the
        // listener set in initWidgetActions.
        resultUtil.onActivityResult(this, requestCode, resultCode, data,
                pictureUtil,currentPath);
    }
    /**
     * Any view that routes its click here closes the card.
     */
    public void onClick(View v) {
        setResultIntent();
    }

    private void setResultIntent() {
        finish();
    }

    private void setComplainIntent() {
        showLoadDialog();
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper,
                complainHelper);
        dataPool.execute(asyncTask, COMPLAIN);
    }

    private void setCutOffIntent() {
        showLoadDialog();
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper,
                cutoffHelper);
        dataPool.execute(asyncTask, CUTOFF);
    }

    /**
     * 监听键盘
     */

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Enter only hides the soft keyboard, and returning true consumes it, so the key never
        // reaches the focused view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // 当监听的键为66时候，表示回车，那么收起键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            }

            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * 监听手机按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event (repeat count 0) closes the card; repeats from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            setResultIntent();
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }
}
