/*
 * Collects a nickname, gender and birthday during registration and submits them before moving on
 * to the head-upload screen. initData reads the passed-in UserInfoModel and builds the gender and
 * birthday pop-ups, whose callbacks fill the fields. initViews binds the views, and
 * initWidgetActions wires the listeners and then prefills from the model through initSHow. The
 * flags isSex, isBirth and isClick are shared by every handler, and judgeText recomputes isClick
 * from them and the field text. A release on the enabled button loads the helper's parameters and
 * runs the request, and updateView handles the result by its request code.
 */
package com.valvaria.yese.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.CancelModel;
import com.valvaria.yese.model.ComplainModel;
import com.valvaria.yese.model.IdenInfoModel;
import com.valvaria.yese.model.UserInfoModel;
import com.valvaria.yese.net.SaveBaseInfoNetHelper;
import com.valvaria.yese.ui.util.ReplaceBlankUtil;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.valvaria.yese.ui.view.BirthPopView;
import com.valvaria.yese.ui.view.IdenPopView;
import com.valvaria.yese.ui.view.LoginOrRegisterHeadView;
import com.valvaria.yese.ui.widget.timepicker.DataModel;
import com.valvaria.yese.ui.widget.timepicker.TimePicker;
import com.umeng.analytics.MobclickAgent;

import datetime.DateTime;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;
import netlib.util.KeyBoardUtil;

/**
 * 填写个人信息
 *
 */
public class RegisterInfoActivity extends  BaseAboutLoginActivity implements TimePicker.TimePickerListener{
	/**
	 * 头部返回标题
	 */
	private LoginOrRegisterHeadView headview;

	/**
	 * 下一步
	 */
	private TextView nextText;
	
	/**
	 * 填写用户的昵称
	 */
	private EditText nickName;
	
	/**
	 * 填写用户的性别
	 */
	private TextView sex;
	
	/**
	 * 用户的出生日期
	 */
	private TextView birthText;
	
	/**
	 * 遮罩
	 */
	private ImageView mask;
	
	/**
	 * 是否已选择性别
	 */
	private boolean isSex = false;
	
	/**
	 * 是否已选择生日
	 */
	private boolean isBirth = false;
	
	/**
	 * 布局内容
	 */
	private View mContentView;

	/**
	 * 性别选择
	 */
	private IdenPopView popView;
	
	/**
	 * 生日选择
	 */
	private BirthPopView birthView;
	
	/**
	 *  补充内容的提交网络连接
	 */
	private SaveBaseInfoNetHelper saveNetHelper;

	/**
	 * 生日选择的遮罩
	 */
	private ImageView birthImg;
	/**
	 * 下一步按钮布局
	 */
	private RelativeLayout btnLayout;
	
	/**
	 * 下一步按钮布局
	 */
	private RelativeLayout nextLayout;
	
	/**
	 * 删除昵称
	 */
	private View remove_all;
	
	/**
	 * 监听是否可以点击
	 */
	private boolean isClick = false;
	
	/**
	 * 底部选择生日
	 */
	private View text_birthday_layout;
	
	/**
	 * 底部选择性别
	 */
	private View text_sex_layout;
	
	/**
	 * 保存信息的请求码
	 */
	private int SAVE_INFO_CODE =1001;
	
	/**
	 * 传递数据标志
	 */
	private String USER_INFO_MODEL = "userinfomodel";
	
	/**
	 * 用户model
	 */
	private UserInfoModel userModel;

	/**
	 * 获取布局内容
	 */
	public View getContentView() {
		return mContentView;
	}

	/**
	 * 获取Log打印标签
	 */
	public String getLogTag() {
		return getClass().getSimpleName();
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		super.initData();
		/**
		 * 从传入的参数中取用户信息
		 */
		if (getIntent().getExtras()!=null){
			// userModel stays null when there are no extras, and then initSHow prefills nothing;
			// the same object is forwarded to UploadHeadActivity after a successful save.
			userModel = (UserInfoModel) getIntent().getExtras().get(USER_INFO_MODEL);
		}
		/**
		 * 性别
		 */
		popView = new IdenPopView(this,null);
		popView.setOnClickPopViewListener(new IdenPopView.ClickListeners() {
			
			@Override
			public void onClick(IdenInfoModel model) {	
				popView.dismiss();
				sex.setText(model.getTxt().toString());
				// The id stored as the tag is what the submit step sends, while the visible text
				// is only for display.
				sex.setTag(model.getId());
				// isSex becomes true below even when the id is empty, so judgeText treats any pick
				// as a gender choice; the empty-id case only skips the typeface change and leaves
				// the mask visible.
				if (!(model.getId().equals(""))){
					TypefaceUtil.getInstance(getApplicationContext()).setTypeFaceDetail(sex);
					mask.setVisibility(View.GONE);
				}
				isSex = true;
				judgeText();
			}
			@Override
			public void onClickCancel(CancelModel model) {
				// Cancelling only hides the mask, and the earlier gender text, tag and isSex stay
				// as they were.
				mask.setVisibility(View.GONE);
			}

		});
		
		/**
		 * 生日
		 */
		birthView = new BirthPopView(this,null);
		birthView.setOnClickBirthViewListener(new BirthPopView.ClickListener() {
			
			@Override
			public void onClick(DataModel model) {
				// Joins the date parts with dashes exactly as DataModel returns them; for example,
				// year 1990, month 1 and day 1 give "1990-1-1", the same shape as the default set
				// by the birthday click handler.
				birthText.setText(model.getYear()+"-"+model.getMonth()+"-"+
			model.getDay());
				// The text always contains the two dashes, so this check passes on every pick.
				if(!(birthText.getText().length() == 0)){
					TypefaceUtil.getInstance(getApplicationContext()).setTypeFaceDetail(birthText);
				}
				isBirth = true;
				judgeText();
			}

			@Override
			public void finishMask() {
				// Hides the birthday mask that the birthday row click shows before opening the
				// picker.
				birthImg.setVisibility(View.GONE);
			}
		});
		
		// One helper is reused for every submit, and setParam overwrites its parameters right
		// before each request.
		saveNetHelper = new SaveBaseInfoNetHelper(this);
		
		/**
		 * 统计进入补充个人信息页面
		 * @param context
		 * 				调用api的activity
		 * @param eventId
		 * 				事件的id
		 */
	    MobclickAgent.onEvent(this,"enter_self_infopage");
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {
		mContentView = getLayoutInflater().inflate(R.layout.activity_register_info, null);
		setContentView(mContentView);
		// Runs after setContentView so the inflated hierarchy is already attached when injection
		// looks up views.
		FinalActivity.initInjectedView(this);
		headview = (LoginOrRegisterHeadView) findViewById(R.id.titleBar);
		headview.setTitle(getString(R.string.regist_person));
		headview.setIntro(getString(R.string.regist_person_below));
		
		/**
		 * 点击的效果设置布局
		 */
		nextLayout = (RelativeLayout) findViewById(R.id.layout_next);
		nextText = (TextView) findViewById(R.id.btn_next);
		btnLayout = (RelativeLayout) findViewById(R.id.btn_layout);
		
		nickName = (EditText) findViewById(R.id.text_nick_name);
		
		remove_all = findViewById(R.id.remove_all);
		
		sex = (TextView) findViewById(R.id.text_sex);
		
		birthText = (TextView) findViewById(R.id.text_birthday);
		
		text_birthday_layout = findViewById(R.id.text_birthday_layout);
		
		text_sex_layout = findViewById(R.id.text_sex_layout);
		mask = (ImageView) findViewById(R.id.mask);
		birthImg = (ImageView)findViewById(R.id.mask_brith);
		
		/**
		 * 设置字体
		 */
		TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(nickName);
		TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(sex);
		TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(birthText);
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initWidgetActions() {
		// The button starts disabled; initSHow at the end of this method may enable it when the
		// prefilled data is complete.
		setBtnNoClick();
		btnLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When isClick is false, every touch event only logs the unfinished event and
				// nothing is submitted.
				if (isClick) {
					//按下按钮时的效果
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						setBtnDown();
					
					// 松开的时候效果
					if (event.getAction() == MotionEvent.ACTION_UP) 
					{
						// Restoring the enabled look also sets isClick back to true after the
						// pressed state shown on down or move.
						setBtnDetail();
						
						/**
						 * 统计点击下一步的
						 * @param context
						 * 				调用api的activity
						 * @param eventId
						 * 				事件的id
						 */
						MobclickAgent.onEvent(RegisterInfoActivity.this,"next_info_ok");
						
						// 数据的添加和上传
						saveNetHelper.setParam(ReplaceBlankUtil.ReplaceBlank(nickName.getText().toString()), sex.getTag().toString(), birthText.getText().toString());
						// isClick true implies isSex, and every path that sets isSex also sets the
						// sex tag, so the tag read just above comes from a pick or from the
						// prefill.
						summitNet();
						
					}
					// 移动时的效果
					if (event.getAction() == MotionEvent.ACTION_MOVE)
						setBtnDown();
				}else{
					/**
					 * 统计点击下一步没有完成的
					 * @param context
					 * 				调用api的activity
					 * @param eventId
					 * 				事件的id
					 */
					MobclickAgent.onEvent(RegisterInfoActivity.this,"next_info_notfinish");
				}
				// Consuming every event means any click listener on btnLayout would not fire, so
				// submission happens only on ACTION_UP here.
				return true;
			}
		});

		
		/**
		 * 当编辑用户的昵称的时候删除键显示出来
		 */
		nickName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nickName.setCursorVisible(true);
				// The clear button appears on tap only when there is text to clear.
				if (!nickName.getText().toString().equals("")){
					remove_all.setVisibility(View.VISIBLE);
				}
			}
		});
		
		/**
		 * 输入昵称的时候
		 */
		nickName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				/**
				 * 统计补充信息昵称填写
				 * @param context
				 * 				调用api的activity
				 * @param eventId
				 * 				事件的id
				 */
				MobclickAgent.onEvent(RegisterInfoActivity.this,"nick_click_content");
				// Non-empty text re-evaluates readiness, while empty text disables directly, since
				// judgeText would fail on the empty nickname anyway.
				if (!nickName.getText().toString().equals("")){
					remove_all.setVisibility(View.VISIBLE);
					TypefaceUtil.getInstance(getApplicationContext()).setTypeFaceDetail(nickName);
					judgeText();
				}else{
					TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(nickName);
					remove_all.setVisibility(View.GONE);
					setBtnNoClick();
				}
			}
		});
		
		/**
		 * 删除输入名称
		 */
		remove_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which also disables the button and
				// hides this view.
				nickName.setText("");
				remove_all.setVisibility(View.GONE);
			}
		});
		
		/**
		 * 选择性别
		 */
		text_sex_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				remove_all.setVisibility(View.GONE);
				nickName.setCursorVisible(false);
				// The two-item gender list is rebuilt and set on the pop-up each time the row is
				// tapped.
				setPopData();
				KeyBoardUtil.hideSoftKeyboard(RegisterInfoActivity.this);
				mask.setVisibility(View.VISIBLE);
				// The mask shown before the pop-up is hidden by a pick with a non-empty id or by
				// cancel.
				popView.showAtLocation((View) findViewById(R.id.text_sex),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
				/**
				 * 统计补充信息选择性别
				 * @param context
				 * 				调用api的activity
				 * @param eventId
				 * 				事件的id
				 */
				MobclickAgent.onEvent(RegisterInfoActivity.this,"sex_click");
				
			}
		});
		
		/**
		 * 选择出生日期
		 */
		text_birthday_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isBirth){
					TypefaceUtil.getInstance(getApplicationContext()).setTypeFaceDetail(birthText);
					isBirth = true;
					// The first time the picker opens, "1990-1-1" is filled in and counts as
					// chosen even if the picker is closed without a pick.
					birthText.setText("1990-1-1");
					judgeText();
				}
				// finishMask in the birthday callback hides this mask again.
				birthImg.setVisibility(View.VISIBLE);
				remove_all.setVisibility(View.GONE);
				nickName.setCursorVisible(false);
				KeyBoardUtil.hideSoftKeyboard(RegisterInfoActivity.this);
				birthView.showAtLocation((View) findViewById(R.id.text_birthday),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
				/**
				 * 统计补充信息选择生日
				 * @param context
				 * 				调用api的activity
				 * @param eventId
				 * 				事件的id
				 */
				MobclickAgent.onEvent(RegisterInfoActivity.this,"birth_click");
			}
		});
		
		/**
		 * 点击头部返回事件
		 */
		headview.setListener(new LoginOrRegisterHeadView.backListener() {
			
			@Override
			public void onCLick() {
				/**
				 * 统计补充信息页返回
				 * @param context
				 * 				调用api的activity
				 * @param eventId
				 * 				事件的id
				 */
				MobclickAgent.onEvent(RegisterInfoActivity.this,"info_backclick");
				// Finishes without setting a result.
				RegisterInfoActivity.this.finish();
			}
		});
		
		/**
		 * 设置数据
		 */
		initSHow();
	}
	

	/**
	 * 提交网络
	 */
	protected void summitNet() {
		showLoadDialog();
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, saveNetHelper);
		// SAVE_INFO_CODE is passed with the task and comes back as mode in updateView, which is
		// how the save result is recognized.
		dataPool.execute(asyncTask, SAVE_INFO_CODE);
	}

	/**
	 * 提交完成的处理
	 */
	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);
		if(object != null){
			// An ErrorModel is shown as a toast whatever the mode.
			if(object instanceof ErrorModel){
				ErrorModel errorModel = (ErrorModel) object;
				Toast.makeText(this, ErrorCodeUtil.convertErrorCode(this,errorModel.getErrorCode()), Toast.LENGTH_SHORT).show();
			}else{
				//添加相应的处理
				if(mode == SAVE_INFO_CODE){
					// Results for SAVE_INFO_CODE are cast to ComplainModel, and a code of 0 is the
					// success case; any other code shows the server message.
					ComplainModel model = (ComplainModel)object;
					if(model.getCode() == 0){
						Intent intent = new Intent(RegisterInfoActivity.this,UploadHeadActivity.class);
						Bundle mBundle = new Bundle();
				        mBundle.putSerializable(USER_INFO_MODEL,userModel);   
						intent.putExtras(mBundle);
						// This screen is not finished, so going back from UploadHeadActivity
						// returns here with the fields still filled.
						startActivity(intent);
						Toast.makeText(this,"保存基本信息成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this,model.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * 设置按钮动画可点击的样式
	 */
	protected void setBtnDetail() {
		isClick = true;
		// Enabled look is 0.7 for the layout and 1 for the text, pressed is 0.4 for both, and
		// disabled is 0.2 for both.
		nextLayout.setAlpha((float) 0.7);
		nextText.setAlpha(1);
		btnLayout.setClickable(true);
	}

	/**
	 * 设置按钮不可点击的样式
	 */
	protected void setBtnNoClick() {
		isClick = false;
		nextLayout.setAlpha((float) 0.2);
		nextText.setAlpha((float) 0.2);
		btnLayout.setClickable(false);
	}
	
	/**
	 * 按下的时候效果
	 */
	protected void setBtnDown() {
		nextLayout.setAlpha((float) 0.4);
		nextText.setAlpha((float) 0.4);
		// Unlike the other two styles, this leaves isClick unchanged, so a pressed button can
		// still submit on release.
		btnLayout.setClickable(true);
	}
	
	/**
	 * 设置性别的数据
	 */
	protected void setPopData(){
		List<IdenInfoModel> list = new ArrayList<IdenInfoModel>();
		IdenInfoModel sexModle1 = new IdenInfoModel();
		IdenInfoModel sexModle2 = new IdenInfoModel();
		sexModle1.setId("1");
		sexModle1.setTxt("男");
		sexModle2.setId("2");
		sexModle2.setTxt("女");
		list.add(sexModle1);
		list.add(sexModle2);
		popView.setData(list);
	}
	
	/**
	 * 判断每项是否完成
	 */
	protected void judgeText(){
		// All four must hold: a gender and a birthday chosen, plus non-empty nickname and birthday
		// text; otherwise the button is disabled.
		if (isSex && isBirth && !(nickName.getText().toString().isEmpty()) && !(birthText.getText().toString().isEmpty())){
			setBtnDetail();
		}else{
			setBtnNoClick();
		}
	}
	/**
	 * 生日改变的时候调用
	 */
	@Override
	public void onPick(DateTime time, DataModel model) {
		
	}
	/**
	 * 设置相应的数据
	 */
	protected void initSHow(){
		
		if(userModel != null){
			if(!"".equals(userModel.getNick())){
				// Setting the text fires afterTextChanged, which logs the nickname event and runs
				// judgeText before gender and birthday are applied.
				nickName.setText(userModel.getNick());
			}
			
			if(!"".equals(userModel.getBirthday())){
				// isBirth is set directly here, so the first tap on the birthday row does not
				// overwrite this date with the default.
				isBirth = true;
				birthText.setText(userModel.getBirthday());
			}
			
			// Only "1" and "2" are accepted, matching the ids in setPopData; any other gender
			// leaves isSex false and the field empty.
			if("1".equals(userModel.getGender())){
				isSex = true;
				sex.setText("男");
				sex.setTag(userModel.getGender());
			}else if("2".equals(userModel.getGender())){
				isSex = true;
				sex.setText("女");
				sex.setTag(userModel.getGender());
			}
			
			// Final check once all prefilled values are in place, which can enable the button
			// without any user input.
			judgeText();
		
		}
		
		
	}

}
