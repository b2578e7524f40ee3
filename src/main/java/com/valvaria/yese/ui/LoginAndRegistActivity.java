/*
 * Phone-number screen that requests a verification code and opens GetCodeActivity with the number
 * and the returned reg_code. The text watcher greys out the submit button on every edit and
 * re-enables it once the field holds 11 or more characters. The touch listener on btnLayout sends
 * the request when the finger lifts, gated by isClick, and updateView handles the reply with mode
 * 0. Back exits with a double press, or simply closes the screen when isLoginAgain is anything
 * other than "false".
 */
package com.valvaria.yese.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.SendCodeModel;
import com.valvaria.yese.net.SendCodeJsonHelper;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.valvaria.yese.ui.view.LoginOrRegisterHeadView;
import com.umeng.analytics.MobclickAgent;

import netlib.model.BaseModel;
import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;
import netlib.util.KeyBoardUtil;

public class LoginAndRegistActivity extends BaseAboutLoginActivity {

	private SendCodeJsonHelper codeHelper;

	private EditText phoneEdit;

	private LoginOrRegisterHeadView titleBar;

	private RelativeLayout submitLayout, btnLayout;

	private TextView submitText;
	private View remove_all;
	private RelativeLayout keyLayout;
	private boolean isClick=true;
	private ScrollView scrollView;
	
	public static final String LOGIN_TYPE_KEY = "login_type_key";
	
	/**
	 * Stays "false" unless the starting Intent carries an isLoginAgain extra; onKeyDown compares
	 * against that exact string.
	 */
	private String isLoginAgain="false";
	
	
	@Override
	protected void initData() {
		super.initData();
		if(getIntent().getStringExtra("isLoginAgain")!=null){
			isLoginAgain=getIntent().getStringExtra("isLoginAgain");
		}
		codeHelper = new SendCodeJsonHelper(this);
		MobclickAgent.onEvent(this, "enter_phonepage");
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_login);
		titleBar = (LoginOrRegisterHeadView) findViewById(R.id.head_view);
		titleBar.setBackImgGone();
		titleBar.setTitle(getString(R.string.login_head));
		titleBar.setIntro(getString(R.string.login_head_below));
		phoneEdit = (EditText) findViewById(R.id.edit);
		submitLayout = (RelativeLayout) findViewById(R.id.layout_next);
		submitText = (TextView) findViewById(R.id.btn_next);
		btnLayout = (RelativeLayout) findViewById(R.id.btn_layout);
		remove_all=findViewById(R.id.remove_all);
		keyLayout=(RelativeLayout) findViewById(R.id.key_layout);		
		TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(phoneEdit);
		scrollView=(ScrollView) findViewById(R.id.scrollview);
	}

	private final int SCROLLVIEW_MSG=0;
	@SuppressLint("HandlerLeak")
	private Handler handler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLLVIEW_MSG:
				// An offset of 10000 lands at the bottom, since ScrollView clamps the offset to
				// its content height.
				scrollView.scrollTo(0, 10000);
				break;

			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void initWidgetActions() {
		
		
		btnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
		setBtnNoClick();
		// Returning true consumes every touch, so the press feedback and request here run in place
		// of the empty click listener. While isClick is false, touches are swallowed with no
		// effect.
		btnLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isClick){
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setBtnDown();
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						setBtnDetail();
						MobclickAgent.onEvent(LoginAndRegistActivity.this, "clicksendcode");
						// An empty field only shows a toast; otherwise the number is handed to
						// codeHelper before getCodeNet builds the task.
						if(phoneEdit.getText() == null || phoneEdit.getText().toString().equals("")){
							Toast.makeText(LoginAndRegistActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
						} else {
							codeHelper.setParams(phoneEdit.getText().toString());
							getCodeNet();
						}
					}
					// Dragging keeps the pressed look until the finger lifts.
					if(event.getAction() == MotionEvent.ACTION_MOVE){
						setBtnDown();
					}
				}
				
				return true;
			}
		});
		 
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// beforeTextChanged has already disabled the button, so it comes back only when
				// the new text is at least 11 characters; for example, deleting the 11th digit
				// leaves it disabled.
				if (s.length()>=11) {
					setBtnDetail();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				setBtnNoClick();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button and switches typeface while the field has text, and
				// reverts both when it is emptied.
				if (!phoneEdit.getText().toString().equals("")) {
					TypefaceUtil.getInstance(getApplicationContext()).setTypeFaceDetail(phoneEdit);
					remove_all.setVisibility(View.VISIBLE);
				} else{
					TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(phoneEdit);
					remove_all.setVisibility(View.GONE);
				}
			}
		});
		
		remove_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneEdit.setText("");
				remove_all.setVisibility(View.GONE);
			}
		});
		keyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyBoardUtil.showSoftKeyboard(phoneEdit, LoginAndRegistActivity.this);
				// The scroll to the bottom is posted 500 ms later instead of running immediately
				// after the keyboard request.
				handler.sendEmptyMessageDelayed(SCROLLVIEW_MSG, 500);
			}
		});
		KeyBoardUtil.saveKeyHight(this, keyLayout);
		phoneEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessageDelayed(SCROLLVIEW_MSG, 500);
			}
		});
	}
	
	/**
	 * Shows the loading dialog, then runs codeHelper with mode 0, the mode updateView checks for.
	 */
	private void getCodeNet() {
		showLoadDialog();
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, codeHelper);
		dataPool.execute(asyncTask,0);
	}

	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);
		if(object != null){
			if (object instanceof ErrorModel) {
				ErrorModel errorModel = (ErrorModel)object;
				Toast.makeText(this, ErrorCodeUtil.convertErrorCode(this, errorModel.getErrorCode()), Toast.LENGTH_SHORT).show();
			}
			else if(mode == 0){
				// The event is logged for every non-error reply with mode 0, before the code is
				// checked. Only code 0 is cast to SendCodeModel and opens GetCodeActivity, and
				// this screen stays on the back stack.
				MobclickAgent.onEvent(this, "sendcodesucc");
				BaseModel baseModel = (BaseModel)object;
				if(baseModel.getCode()==0){
					SendCodeModel model = (SendCodeModel)object;
					Intent intent = new Intent();
					intent.setClass(this, GetCodeActivity.class);
					intent.putExtra("edit", phoneEdit.getText().toString());
					intent.putExtra("code", model.getRes().getReg_code());
					startActivity(intent);
				}else{
					Toast.makeText(this, "验证码发送失败，请网络连接恢复后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The first path uses the double-press exit; any other isLoginAgain value just closes
			// this screen.
			if(isLoginAgain.equals("false")){
				exit();
			}else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Enabled state; isClick is what actually gates the touch listener, since that listener
	 * consumes touches regardless of clickable.
	 */
	protected void setBtnDetail(){
		isClick = true;
		submitLayout.setAlpha(0.7f);
		submitText.setAlpha(1.0f);
		btnLayout.setClickable(true);
	}
	
	protected void setBtnNoClick(){
		isClick = false;
		submitLayout.setAlpha(0.2f);
		submitText.setAlpha(0.2f);
		btnLayout.setClickable(false);
	}
	
	/**
	 * Pressed look only; isClick is left unchanged, so the release still sends the request.
	 */
	protected void setBtnDown(){
	   	   	submitLayout.setAlpha(0.4f);
	    	submitText.setAlpha(0.4f);
	    	btnLayout.setClickable(true);
	}
	private Boolean isExit = false;
	@SuppressLint("HandlerLeak")
	private Handler exitHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			isExit = false;
		}
	};
	/**
	 * The first back press sets isExit and posts a reset 2000 ms later, and a second press before
	 * that reset finishes the activity. For example, presses 1.5 s apart exit, while presses 2.5 s
	 * apart only show the toast again.
	 */
	protected void exit() {
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}
	}

}
