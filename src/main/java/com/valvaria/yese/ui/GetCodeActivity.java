/*
 * Takes the SMS verification code for the phone number passed in as the "edit" extra and submits
 * it to log in. The submit area responds to raw touch events only while isClick is true, and the
 * text watcher and the setBtn methods switch that flag together with the button's transparency.
 * verifyNet sends the request as mode 0. On success updateView saves the login and IM credentials,
 * opens either the registration info screen or the home screen depending on done_user_info, and
 * starts StartService. A Handler scrolls the form to the bottom shortly after the code field is
 * tapped.
 */
package com.valvaria.yese.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.VerifyCodeModel;
import com.valvaria.yese.net.VerifyCodeHelper;
import com.valvaria.yese.service.StartService;
import com.valvaria.yese.shared.IMSharedPreferences;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.valvaria.yese.ui.view.GetCodeDialog;
import com.valvaria.yese.ui.view.LoginOrRegisterHeadView;
import com.umeng.analytics.MobclickAgent;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;

/**
 * 登录输入验证码
 */
@SuppressLint("HandlerLeak") public class GetCodeActivity extends BaseAboutLoginActivity {
    private LoginOrRegisterHeadView titleBar;
    private View remove_all;
    private EditText smsEdit;
    private ImageView img_back;
    /**
     * Gates the submit touch handler. It is false from setup until the entered code reaches 4
     * characters.
     */
    private boolean isClick = true;
    private RelativeLayout submitLayout, btnLayout;

    private VerifyCodeHelper verifyHelper;

    /**
     * The phone number split 3-4-4 for the intro line, e.g. "12345678901" is shown as
     * 123-4567-8901.
     */
    private String num1,num2,num3;

    private String numPhone;

    private TextView submitText;

    private GetCodeDialog dialog;

    private ScrollView scrollView;
    private final int SCROLLVIEW_MSG = 0;

    @Override
    protected void initData() {
        super.initData();
        numPhone = getIntent().getStringExtra("edit");
        // The extra must have at least 11 characters, or substring throws
        // StringIndexOutOfBoundsException; characters after the eleventh are not displayed.
        num1 = numPhone.substring(0, 3);
        num2 = numPhone.substring(3, 7);
        num3 = numPhone.substring(7, 11);
        verifyHelper = new VerifyCodeHelper(this);
        // Confirmation dialog for the back arrow. Flag 1 stays on the page, and any other flag
        // closes it.
        dialog = new GetCodeDialog(this,R.style.my_dialog);
        MobclickAgent.onEvent(this, "enter_codepage");
    }


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_getcode);
        titleBar = (LoginOrRegisterHeadView) findViewById(R.id.head_view);
        titleBar.setTitle(getString(R.string.login_code));
        titleBar.setIntro(getString(R.string.login_code_phone) + num1 + "-" + num2 + "-" + num3);
        img_back = (ImageView) findViewById(R.id.img_back);
        submitLayout = (RelativeLayout) findViewById(R.id.layout_next);
        submitText = (TextView) findViewById(R.id.btn_next);
        btnLayout = (RelativeLayout) findViewById(R.id.btn_layout);
        smsEdit = (EditText) findViewById(R.id.edit);
        remove_all = findViewById(R.id.remove_all);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        TypefaceUtil.getInstance(this).setTextTypeFace(smsEdit);
    }

    @Override
    protected void initWidgetActions() {
        // The button starts disabled, so nothing is sent until the code is long enough.
        setBtnNoClick();
        dialog.setOnClickDialogListener(new GetCodeDialog.DialogClickListener() {
            @Override
            public void onClick(int flags) {
                if (flags==1){
                    MobclickAgent.onEvent(GetCodeActivity.this,"code_notreceive_wait");
                }else{
                    MobclickAgent.onEvent(GetCodeActivity.this,"code_notreceive_back");
                    finish();
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        btnLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While isClick is false every touch is ignored, but still consumed because the
                // handler returns true.
                if (isClick) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setBtnDown();
                    }
                    // On release the normal look is restored, and the request is sent only if the
                    // field is non-empty; otherwise a prompt toast appears.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        setBtnDetail();
                        if (!smsEdit.getText().toString().isEmpty()){
                            verifyHelper.setParams(numPhone,smsEdit.getText().toString(),"");
                            verifyNet();
                        }else{
                            Toast.makeText(GetCodeActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                        }


                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        setBtnDown();
                    }
                }
                return true;
            }
        });

        smsEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // beforeTextChanged disables the button before every edit, and this re-enables it
                // only at 4 or more characters. Typing the third digit leaves it disabled; the
                // fourth enables it.
                if (s.length() >= 4) {
                    setBtnDetail();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                setBtnNoClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Non-empty text switches to the detail typeface and shows the clear button; empty
                // text restores the hint typeface and hides it.
                if (!(smsEdit.getText().toString()).equals("")) {
                    TypefaceUtil.getInstance(GetCodeActivity.this).setTypeFaceDetail(smsEdit);
                    remove_all.setVisibility(View.VISIBLE);

                } else {
                    TypefaceUtil.getInstance(GetCodeActivity.this).setTextTypeFace(smsEdit);
                    remove_all.setVisibility(View.GONE);
                }
            }

        });
        remove_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher, which disables the button again.
                smsEdit.setText("");
                remove_all.setVisibility(View.GONE);
            }
        });
        smsEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posts a delayed message of 400 ms that the handler turns into a scroll to the
                // bottom of the form.
                handler.sendEmptyMessageDelayed(SCROLLVIEW_MSG,400);
            }
        });

        titleBar.setListener(new LoginOrRegisterHeadView.backListener() {
            @Override
            public void onCLick() {
                finish();
            }
        });
    }
    private void verifyNet(){
        showLoadDialog();
        asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper,
                verifyHelper);
        // Mode 0 is the only mode that updateView's verification branch handles.
        dataPool.execute(asyncTask, 0);
    }
    @Override
    protected void updateView(Object object, int mode) {
        super.updateView(object, mode);
        if (null != object) {
            if (object instanceof ErrorModel) {
                ErrorModel errorModel = (ErrorModel) object;
                Toast.makeText(
                        this,
                        ErrorCodeUtil.convertErrorCode(this,
                                errorModel.getErrorCode()), Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (mode == 0){
                    VerifyCodeModel mVcm=(VerifyCodeModel)object;
                    // On success the verify result and IM user/password are saved before
                    // navigating, so the next screen can read them.
                    if (mVcm.getCode()==0){
                        LoginSharedpreferences.saveVerify(this,mVcm.getRes());
                        IMSharedPreferences.saveIM(this,mVcm.getRes().getIm_user(),mVcm.getRes().getIm_pwd());
                        // A done_user_info of "1" opens RegisterInfoActivity with the entered code
                        // and the user info model and closes only this page. Any other value opens
                        // HomeActivity and closes the login flow through finishAboatLoginActivity.
                        if (mVcm.getRes().getDone_user_info().equals("1")){
                            MobclickAgent.onEvent(this,"code_ok_info_nofinish");
                            Intent intent = new Intent();
                            intent.setClass(this, RegisterInfoActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putString("edit",smsEdit.getText().toString());
                            bundle.putSerializable("userinfomodel", mVcm.getRes().getUserInfoModel());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }else{
                            MobclickAgent.onEvent(this,"code_ok_info_ok");
                            Intent intent = new Intent();
                            intent.setClass(this, HomeActivity.class);
                            intent.putExtra("edit",smsEdit.getText().toString());
                            startActivity(intent);
                            finishAboatLoginActivity();
                        }

                        // StartService is started in both success branches, after the next screen
                        // is launched.
                        Intent serviceIntent = new Intent(this,StartService.class);
                        startService(serviceIntent);

                    }else{
                        Toast.makeText(this,"您输入的验证码不能通过验证，请输入正确的验证码，或者重新发送。",Toast.LENGTH_SHORT).show();
                    }


                }
            }
        }

    }
    /**
     * 设置按钮正常显示状态
     */
    protected void setBtnDetail() {
        // Button states by alpha: normal is 0.7 for the layout and 1 for the text, disabled is
        // 0.2/0.2, and pressed is 0.4/0.4. Only the normal and disabled states change isClick.
        isClick = true;
        submitLayout
                .setAlpha((float) 0.7);
        submitText
                .setAlpha((float) 1);
        btnLayout.setClickable(true);
    }
    /**
     * 设置按钮不可点击并且半透明
     */
    protected void setBtnNoClick() {
        isClick = false;
        submitLayout
                .setAlpha((float) 0.2);
        submitText
                .setAlpha((float) 0.2);
        btnLayout.setClickable(false);

    }
    /**
     * 设置按钮按下时候效果
     */
    protected void setBtnDown() {
        // The pressed look leaves isClick unchanged, so a press followed by release still submits.
        submitLayout
                .setAlpha((float) 0.4);
        submitText
                .setAlpha((float) 0.4);
        btnLayout.setClickable(true);
    }
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLLVIEW_MSG:
                    // Uses an offset larger than the form so the view lands at the bottom;
                    // ScrollView clamps scrollTo to its scroll range.
                    scrollView.scrollTo(0, 10000);
                    break;

                default:
                    break;
            }

        }
    };

}
