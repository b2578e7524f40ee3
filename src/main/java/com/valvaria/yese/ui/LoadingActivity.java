/*
 * Splash screen that sends an init request on launch and then picks where to go next: login, home,
 * or the profile-completion screen. initNet sends the init call, and updateView handles its result
 * with mode 0. That result either routes to login or, through judgeToken, fires an auto-login
 * whose result comes back with mode AUTO_LOGIN. Navigation needs both anmEnd and netEnd to be
 * true, and gotoType remembers the destination if a response sets netEnd first. A null or error
 * result shows a retry dialog that repeats whichever request currentNetType names.
 */
package com.valvaria.yese.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.InitModel;
import com.valvaria.yese.model.VerifyCodeModel;
import com.valvaria.yese.net.AutoLoginJsonHelper;
import com.valvaria.yese.net.InitJsonHelper;
import com.valvaria.yese.service.StartService;
import com.valvaria.yese.shared.IMSharedPreferences;
import com.valvaria.yese.shared.LoginSharedpreferences;
import com.valvaria.yese.shared.PreferenceManger;
import com.valvaria.yese.shared.SaveProblemPreferences;
import com.valvaria.yese.ui.util.LocationManager;
import com.valvaria.yese.ui.util.TimeUtil;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.umeng.analytics.MobclickAgent;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;

@SuppressLint("HandlerLeak")
public class LoadingActivity extends BaseAboutLoginActivity {
	
	private InitJsonHelper jsonHelper;
	private AutoLoginJsonHelper autoHelper;
	private ImageView logoImg;
	private TextView loadText;
	
	/**
	 * Message id for the one-second counting tick handled in handler.
	 */
	private final int LOGIN_TIME=1;
	/**
	 * Mode id passed to dataPool.execute for the auto-login request; it comes back as the mode
	 * argument of updateView, where 0 marks the init request instead.
	 */
	private final int AUTO_LOGIN=10001;
	/**
	 * Seconds value seeded from the init response's now_time and advanced by one on each
	 * LOGIN_TIME tick.
	 */
	private int time=0;
	

	/**
	 * Records which request is in flight, NET_TYPE_INIT or NET_TYPE_LOGIN, so the retry button in
	 * DialogShow resends the same one.
	 */
	private int currentNetType =0;
	private int NET_TYPE_INIT = 0;
	private int NET_TYPE_LOGIN = 1;
	private AlertDialog.Builder builder;
	private TextView timeText;
	
	LocationManager locationUtil;
	
	
	@Override
	protected void initData() {
		super.initData();
		jsonHelper = new InitJsonHelper(this);
		autoHelper = new AutoLoginJsonHelper(this);
		MobclickAgent.updateOnlineConfig(this);

	}
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_loading);
		timeText=(TextView) findViewById(R.id.text_time);
	}

	@Override
	protected void initWidgetActions() {
		SaveProblemPreferences.clearIsnet(this);
		// gotoStart runs before initNet, so anmEnd is already true when any response arrives, and
		// the response branches navigate at once rather than only storing gotoType.
		gotoStart();
		initNet();
	}
	
	protected void startAnimationLogo() {
		AlphaAnimation animationLogo = new AlphaAnimation(0.1f, 1.0f);
		animationLogo.setDuration(2000);
		logoImg.setAnimation(animationLogo);
		animationLogo.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startAnimationText();
		
			}
		});

		animationLogo.start();
	}

	protected void startAnimationText() {
		AlphaAnimation animationText = new AlphaAnimation(0.1f, 1.0f);
		animationText.setDuration(2000);
		loadText.setAnimation(animationText);
		loadText.setVisibility(View.VISIBLE);
		TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(
				loadText);

		animationText.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gotoStart();
			}
		});

		animationText.start();

	}
	private boolean anmEnd = false;
	private boolean netEnd = false;
	/**
	 * Marks the splash side as done and, if a response has already set netEnd, navigates to the
	 * destination that response stored in gotoType.
	 */
	private void gotoStart() {
		anmEnd = true;
		if (anmEnd && netEnd) {
			changeControl(gotoType);
		}
	}
	
	/**
	 * 开启倒计时
	 * @param time 倒计时时间
	 */
	protected void startTimeText(int time){
		AlphaAnimation animationText = new AlphaAnimation(0.1f, 1.0f);
		animationText.setDuration(2000);
		timeText.setAnimation(animationText);
		timeText.setVisibility(View.VISIBLE);
		timeText.setText(TimeUtil.paserTime(time));
		TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(
				timeText);

		animationText.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
					}
		});

		animationText.start();
		handler.sendEmptyMessageDelayed(LOGIN_TIME, 1000);
	}
	

	
	private void initNet(){
		currentNetType = NET_TYPE_INIT;
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, jsonHelper);
		dataPool.execute(asyncTask, 0);
	}
	



	protected void autoLogin(){
		currentNetType = NET_TYPE_LOGIN;
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, autoHelper);
		dataPool.execute(asyncTask, AUTO_LOGIN);
	}
	
	/**
	 * Destination recorded by a response while anmEnd is still false, later replayed by
	 * changeControl from gotoStart.
	 */
	private int gotoType=0;
	private final int gotoLogin=10;
	private final int gotoHome=11;
	private final int gotoInfo=12;
	
	/**
	 * Auto-login result is kept in a field because IntentRegisterInfo reads its user info after
	 * the destination has been chosen.
	 */
	VerifyCodeModel model;
	@Override
	protected void updateView(Object object, int mode) {
		super.updateView(object, mode);
		// A null result or an ErrorModel leaves netEnd false and shows the retry dialog instead of
		// navigating.
		if(object == null){
			DialogShow();
		}else if(object instanceof ErrorModel){
			ErrorModel errorModel = (ErrorModel)object;
			Toast.makeText(this, ErrorCodeUtil.convertErrorCode(this, errorModel.getErrorCode()), Toast.LENGTH_SHORT).show();
			DialogShow();
		}else {
			if(mode==0){
			InitModel model=(InitModel) object;
			if(model.getCode()==0){
				LoginSharedpreferences.saveInitInfo(this, model.getRes());
				// Integer.parseInt needs now_time to be a plain integer: "1699" gives 1699, while
				// a value like "12.5" throws NumberFormatException.
				time=Integer.parseInt(model.getRes().getNow_time());
				judgeToken(model);			
			}else{
				netEnd = true;
				if (netEnd && anmEnd) {
					IntentLogin();
				}else {
					gotoType = gotoLogin;
				}
				Toast.makeText(this, model.getMsg(), Toast.LENGTH_SHORT).show();	
			}
			}
			
			// Any code other than 0 from the auto-login sends the user back to login; on success
			// the saved user info decides between the profile screen and home.
			if(mode==AUTO_LOGIN){
				model=(VerifyCodeModel) object;
				if(model.getCode()==0){
					LoginSharedpreferences.saveVerify(this, model.getRes());
				
		
					// StartService is started only when IMSharedPreferences reports no login;
					// otherwise a success toast is shown instead.
					if(!IMSharedPreferences.getIsLogin(this)){
						Intent intentStart = new Intent(this,StartService.class);
				        startService(intentStart);
					}else {
						Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
					}
					
					// A done_user_info value of "1" routes to RegisterInfoActivity; any other
					// value routes to HomeActivity.
					if(model.getRes().getDone_user_info().equals("1")){
						netEnd = true;
						if (netEnd && anmEnd) {
							IntentRegisterInfo();
						}else {
							gotoType = gotoInfo;
						}
					}else {
						netEnd = true;
						if (netEnd && anmEnd) {
							IntentHome();
						}else {
							gotoType = gotoHome;
						}
					}
				} else {								
					netEnd = true;
					if (netEnd && anmEnd) {
						IntentLogin();
					}else {
						gotoType = gotoLogin;
					}
				}
			}
		}
	}
	
	/**
	 * With no saved login, or when TimeUtil.judgeToken returns true for the stored token-past
	 * value, the user goes to login. Otherwise an auto-login request is sent, and navigation waits
	 * for its result in updateView.
	 */
	protected void judgeToken(InitModel model){
		if(LoginSharedpreferences.isLogin(this)){
			if(TimeUtil.judgeToken(LoginSharedpreferences.getTokenPast(this))){
				netEnd = true;
				if (netEnd && anmEnd) {
					IntentLogin();
				}else {
					gotoType = gotoLogin;
				}
			}else{
				autoLogin();
			}
		}else {
			netEnd = true;
			if (netEnd && anmEnd) {
				IntentLogin();
			}else {
				gotoType = gotoLogin;
			}
		}
	}
	
	/**
	 * Replays a deferred destination; any other value, including the initial 0, does nothing.
	 */
	protected void changeControl(int type){
		switch (type) {
		case gotoHome:
			IntentHome();
			break;
		case gotoInfo:
			IntentRegisterInfo();
			break;
		case gotoLogin:
			IntentLogin();
			break;
		}
	}
	
	/**
	 * Returns true only on the very first call ever, because it writes the isFirstUse key before
	 * returning; every later call finds the key and returns false.
	 */
	private boolean isFirstUse(){
		boolean first=false;
		if(!PreferenceManger.getInstance().containsDefaultValue("isFirstUse")){
			PreferenceManger.getInstance().saveDefaultData("isFirstUse", false);
			first=true;
		}		
		return first;		
	}
	
	/**
	 * On first use the login and home routes both show WelcomeActivity instead, and each route
	 * finishes this activity so back does not return to the splash.
	 */
	protected void IntentLogin(){
		
		if(isFirstUse()){
			Intent intent = new Intent(this,WelcomeActivity.class);
			startActivity(intent);
			finish();
		}else {
			Intent intent = new Intent(this, LoginAndRegistActivity.class);
			startActivity(intent);
			finish();
		}
		
	}
	
	protected void IntentHome(){
		if(isFirstUse()){
			Intent intent = new Intent(this,WelcomeActivity.class);
			startActivity(intent);
			finish();
		}else {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
		
	}
	
	
	/**
	 * Precondition: model holds a successful auto-login result, which is the case whenever this is
	 * reached from updateView or from changeControl with gotoInfo.
	 */
	protected void IntentRegisterInfo(){
		Intent intent = new Intent(this, RegisterInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userinfomodel", model.getRes().getUserInfoModel());
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Because the dialog is not cancelable, it closes only through retry, which resends the
	 * request recorded in currentNetType.
	 */
	protected void DialogShow() {
		builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("网络连接失败");
		builder.setTitle("提示");
		builder.setPositiveButton("重试",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(currentNetType == NET_TYPE_INIT){
							initNet();
						}else if(currentNetType == NET_TYPE_LOGIN){
							autoLogin();
						}
					}
				});

		builder.create().show();

	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Counts up once a second and stops with a toast when TimeUtil.paserTime returns "-1"
			// for the current value.
			case LOGIN_TIME:
				time++;
				if(TimeUtil.paserTime(time).equals("-1")){
					Toast.makeText(LoadingActivity.this, "时间到了", Toast.LENGTH_SHORT).show();
					handler.removeMessages(LOGIN_TIME);
				}else {					
				timeText.setText(TimeUtil.paserTime(time));
				handler.sendEmptyMessageDelayed(LOGIN_TIME, 1000);
				}
				break;

			case 0:
				IntentHome();
				finish();
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	
}
