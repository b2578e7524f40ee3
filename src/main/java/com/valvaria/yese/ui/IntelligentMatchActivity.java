/*
 * Lets the user pick an identity, an education level and an income from lists the server returns,
 * then saves the picks and opens HomeActivity. Start-up sends a request whose mode 0 reply fills
 * idenModel and pre-fills the rows from the UserInfoModel passed in the Intent. Each row opens one
 * shared IdenPopView, and popType decides which TextView takes the picked item. The item's id is
 * stored as that view's tag, and a flag records that the field is set. Once all three flags are
 * set the next button is enabled, and releasing it leads to gotoNet. gotoNet sends the tags, and
 * updateView routes each reply by its request mode.
 */
package com.valvaria.yese.ui;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.yese.R;
import com.valvaria.yese.model.CancelModel;
import com.valvaria.yese.model.ComplainModel;
import com.valvaria.yese.model.IdenInfoModel;
import com.valvaria.yese.model.IdenModel;
import com.valvaria.yese.model.SendCodeModel;
import com.valvaria.yese.model.UserInfoModel;
import com.valvaria.yese.net.IdentityHelper;
import com.valvaria.yese.net.SaveBackInfoHelper;
import com.valvaria.yese.net.SaveInfoHelper;
import com.valvaria.yese.ui.util.TypefaceUtil;
import com.valvaria.yese.ui.view.IdenPopView;
import com.valvaria.yese.ui.view.LoginOrRegisterHeadView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import netlib.model.ErrorModel;
import netlib.net.DataJsonAsyncTask;
import netlib.util.ErrorCodeUtil;

public class IntelligentMatchActivity extends BaseAboutLoginActivity{

	/**
	 * 下一步item图层
	 */
	private  RelativeLayout btnLayout ;
	/**
	 * 点击图层
	 */
	private RelativeLayout submitLayout;
	/**
	 * 下一步
	 */
	private TextView submitText;
	/**
	 * 跳过
	 */
	private View btn_skip;
	/**
	 * 顶部
	 */
	private LoginOrRegisterHeadView titleBar;
	
	/**
	 * These show the picked text, and each view's tag holds the picked item's id for gotoNet; a
	 * null tag means nothing has been picked for that field.
	 */
	private TextView backText ,education  , salary;
	
	private ImageView mask;
	/**
	 * Decides whether touches on btnLayout count as a submit. setBtnNoClick clears it at start-up,
	 * and only setBtnDetail sets it again.
	 */
	private boolean isClick = true;
	private IdenPopView idenPop ;
	/**
	 * 1 is identity, 2 is education and 3 is income. A row click sets it before showing the popup,
	 * and the popup's onClick reads it to choose the target view.
	 */
	private int popType = 0 ;
	/**
	 * Set only to true, by a popup pick or by initShow, so once a field is filled it counts as
	 * filled; judgefull and judgeDoSave read them.
	 */
	private boolean  isBack = false , isEdu = false , isMoney = false;
	private IdenModel idenModel ;
	
	/**
	 * Sent as the nick, gender and birthday params in gotoNet.
	 */
	private String nickName= "" ,gender = "" ,birth = "";
	
	private SaveInfoHelper submitInfoHelper ;
	private IdentityHelper identityHelper ;
	private SaveBackInfoHelper  saveBackHelper ;
	
	private View person_layout,edu_layout ,salary_layout;
	
	/**
	 * 后台保存信息code
	 */
	private int SAVE_INFO_CODE = 1001;

	/**
	 * 传递过来的model 的key
	 */
	private String USER_INFO_MODEL = "userinfomodel";
	/**
	 * 传递过来的用户信息
	 */
	private UserInfoModel userModel ;
	
	@Override
	protected void initData() {
		super.initData();
		
		// The starting Intent must carry extras, because getExtras() returns null when there are
		// none and this line would then throw.
		userModel = (UserInfoModel) getIntent().getExtras().get(USER_INFO_MODEL);
		MobclickAgent.onEvent(this, "enter_matchpage");
		
		// One popup serves all three rows; its header text and list are reset on every open.
		idenPop = new IdenPopView(this, null);
		idenPop.setOnClickPopViewListener(new IdenPopView.ClickListeners() {
			
			@Override
			public void onClick(IdenInfoModel model) {
				// Dismissing also fires the dismiss listener below, which hides the mask.
				idenPop.dismiss();
				if( popType == 1){
					isBack = true ;
					// Switches from the placeholder typeface set in initViews to the detail
					// typeface used for a picked value.
					TypefaceUtil.getInstance(getApplicationContext()).setTypeFaceDetail(backText);
					backText.setText(model.getTxt().toString());
					backText.setTag(model.getId());
					mask.setVisibility(View.GONE);
				}
				if( popType == 2){
					isEdu = true ;
					TypefaceUtil.getInstance(getApplicationContext()).setTypeFaceDetail(education);
					education.setText(model.getTxt().toString());
					education.setTag(model.getId());
					mask.setVisibility(View.GONE);
				}
				if( popType == 3){
					isMoney = true ;
					TypefaceUtil.getInstance(getApplicationContext()).setTypeFaceDetail(salary);
					salary.setText(model.getTxt().toString());
					salary.setTag(model.getId());
					mask.setVisibility(View.GONE);
				}
				// Re-checked after every pick so the button turns on as soon as the third field is
				// filled.
				judgefull();
			}

			@Override
			public void onClickCancel(CancelModel model) {
				// Cancelling leaves the field's earlier value, tag and flag unchanged.
				mask.setVisibility(View.GONE);
			}
		});
		
		// Covers dismissals that skip onClick, such as touching outside, so the mask never stays
		// up.
		idenPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mask.setVisibility(View.GONE);
			}
		});
		
		submitInfoHelper = new SaveInfoHelper(this);
		identityHelper = new IdentityHelper(this);
		saveBackHelper  = new SaveBackInfoHelper(this);
	}
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_match);
		
		submitLayout = (RelativeLayout)findViewById(R.id.layout_next);
		submitText = (TextView)findViewById(R.id.btn_next);	
		btnLayout  = (RelativeLayout)findViewById(R.id.btn_layout);
		
		backText = (TextView)findViewById(R.id.text_person);
		education = (TextView)findViewById(R.id.text_education);
		salary  = (TextView)findViewById(R.id.text_salary);
		
		mask = (ImageView)findViewById(R.id.mask);
		person_layout = findViewById(R.id.text_person_layout);
		edu_layout = findViewById(R.id.text_education_layout);
		salary_layout = findViewById(R.id.text_salary_layout);
		
		titleBar = (LoginOrRegisterHeadView)findViewById(R.id.titleBar);
		
		titleBar.setTitle(getString(R.string.match_head));
		titleBar.setIntro(getString(R.string.match_below));
		
		titleBar.setListener(new LoginOrRegisterHeadView.backListener() {
			
			@Override
			public void onCLick() {
				MobclickAgent.onEvent(IntelligentMatchActivity.this, "match_backclick");
			}
		});
		
		submitLayout = (RelativeLayout)findViewById(R.id.layout_next);
		submitText = (TextView)findViewById(R.id.btn_next);	
		btnLayout  = (RelativeLayout)findViewById(R.id.btn_layout);
		
		btn_skip = findViewById(R.id.btn_skip);
		
		// Placeholder typeface for rows that have no pick yet.
		TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(backText);
		TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(education);
		TypefaceUtil.getInstance(getApplicationContext()).setTextTypeFace(salary);
	}

	@Override
	protected void initWidgetActions() {
		// Requests the lists, mode 0, and disables the button until all three fields are filled.
		this.initNet();
		this.setBtnNoClick();
		
		// Skip saves with no check; any field not picked is sent as "0".
		btn_skip.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				MobclickAgent.onEvent(IntelligentMatchActivity.this, "match_skip_click");
				
				gotoNet();
			}
		});
		
		// Returning true consumes every event, so the press look and the submit both come from
		// these action checks. While the button is disabled, each event, whether down, move or up,
		// logs one analytics event.
		btnLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isClick){				
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						
						setBtnDown();
					}
					if(event.getAction() == MotionEvent.ACTION_UP){
						MobclickAgent.onEvent(IntelligentMatchActivity.this, "match_info_ok");
						// Puts back the enabled look after the pressed look from ACTION_DOWN and
						// ACTION_MOVE.
						setBtnDetail();
						// Checks again which field is missing, in case one is still unset.
						judgeDoSave();
					}
					if(event.getAction() == MotionEvent.ACTION_MOVE){
						setBtnDown();
					}
				}else{
					MobclickAgent.onEvent(IntelligentMatchActivity.this, "match_info_notfinish");
				}
				return true;
			}
		});
		
		person_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until the mode 0 reply sets idenModel with its lists, row taps do nothing.
				if (idenModel == null || idenModel.getRes() == null)
					return;
				popType  = 1 ;
				// The identity list shows empty header texts, while education and income set their
				// own.
				idenPop.setText("", "");
				idenPop.setData(idenModel.getRes().getIdentity_list());
				
				// The mask stays visible until the popup is dismissed.
				mask.setVisibility(View.VISIBLE);
				
				idenPop.showAtLocation((View) findViewById(R.id.text_person), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
			}
		});
		
		edu_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (idenModel == null || idenModel.getRes() == null)
					return;
				popType = 2 ;
				idenPop.setText(getString(R.string.match_edu1), getString(R.string.match_edu2));
				idenPop.setData(idenModel.getRes().getEducation_list());

				mask.setVisibility(View.VISIBLE);
				
				idenPop.showAtLocation((View) findViewById(R.id.text_education), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		salary_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (idenModel == null || idenModel.getRes() == null)
					return;
				 popType = 3 ;
				 idenPop.setText(getString(R.string.match_salary1), getString(R.string.match_salary2));
				 idenPop.setData(idenModel.getRes().getRevenue_list());
				
				mask.setVisibility(View.VISIBLE);

				idenPop.showAtLocation((View) findViewById(R.id.text_salary), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		// Swallows clicks so the views beneath the mask stay untouchable
		mask.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
	}
	
	private void initNet(){
		this.showLoadDialog();
		// Mode 0 tells updateView this reply is an IdenModel.
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, identityHelper);
		dataPool.execute(asyncTask,0);
	}
	
	/**
	 * Sends submitInfoHelper's params, which gotoNet sets, under mode 1, which updateView handles
	 * as a SendCodeModel.
	 */
	protected void submitInfonNet(){
		this.showLoadDialog();
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, submitInfoHelper);
		dataPool.execute(asyncTask,1);
	}
	
	/**
	 * Fills two requests. The map for submitInfoHelper leaves out income, position and edu when
	 * their tag is null, while saveBackHelper gets "0" for each missing one. Example: only
	 * education picked, with id "3", gives a map with edu=3 and no position or income, and
	 * saveBackHelper gets ("0", "3", "0").
	 */
	protected void gotoNet()
	{
		this.showLoadDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nick", nickName);
		map.put("gender", gender);
		if(salary.getTag()!=null){
			map.put("income", salary.getTag().toString());
		}
		
		map.put("birthday", birth);
		map.put("sign",  "");
		if(backText.getTag()!=null){
			map.put("position", backText.getTag().toString());
		}
		if(education.getTag() !=null){
			map.put("edu", education.getTag().toString());
		}

        submitInfoHelper.setParams(map);
        String position = "";
        if(backText.getTag() == null){
        	position = "0";
        }else{
        	position = backText.getTag().toString();
        }
        String edu = "";
        
        if(education.getTag() == null){
        	edu = "0";
        }else{
        	edu = education.getTag().toString();
        }
        String incom = "";
        
        if(salary.getTag() == null){
        	incom = "0";
        }else{
        	incom = salary.getTag().toString();
        }
        saveBackHelper.setParam(position, edu, incom);
        // Only the saveBackHelper request is sent here; submitInfoHelper keeps its params until
        // submitInfonNet runs.
        saveBackNet();
	}
	
	protected void saveBackNet(){
		this.showLoadDialog();
		asyncTask = new DataJsonAsyncTask(TAG, dataServiceHelper, saveBackHelper);
		// SAVE_INFO_CODE, 1001, is the mode, so updateView reads the reply as a ComplainModel.
		dataPool.execute(asyncTask,SAVE_INFO_CODE);
	}
	
	@Override
	protected void updateView(Object object , int mode) {
		super.updateView(object,mode);
		
		if (object != null) {	
			if (object instanceof ErrorModel) {
				ErrorModel errorModel = (ErrorModel)object;
				Toast.makeText(IntelligentMatchActivity.this, ErrorCodeUtil.convertErrorCode(this,errorModel.getErrorCode()), Toast.LENGTH_SHORT).show();
			}else {
				if( mode == 0 ){
					// idenModel is assigned only here, so the row click handlers need this
					// response first. Until it brings its lists, they do nothing.
					idenModel = (IdenModel)object;
					// Code 0 means success; any other code shows the server's message and leaves
					// the rows empty.
					if( idenModel.getCode() == 0 ){
						initShow(idenModel);
					}else {
						Toast.makeText(this, idenModel.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				if( mode == 1 ){
					SendCodeModel submitInfoModel = (SendCodeModel)object;
					if( submitInfoModel.getCode() == 0 ){
						Intent intent = new Intent (this, HomeActivity.class);
						startActivity(intent);
						Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
						finishAboatLoginActivity();
					}else {
						Toast.makeText(this, submitInfoModel.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				if( mode == SAVE_INFO_CODE ){
					ComplainModel model = (ComplainModel) object;
					if( model.getCode() == 0 ){
						Intent intent = new Intent (this, HomeActivity.class);
						startActivity(intent);
						// Shows the saved toast only if at least one field was picked, so a skip
						// with nothing picked goes to HomeActivity with no toast.
						if(backText.getTag() != null|| education.getTag() != null || salary.getTag()!=null){
							Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
						}
						finishAboatLoginActivity();
					}else {
						Toast.makeText(this, model.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	

	/**
	 * Enabled look: layout at 0.7 alpha, text at full alpha.
	 */
	protected void setBtnDetail(){
		isClick = true;
		
		submitLayout.setAlpha(0.7f);
		submitText.setAlpha(1.0f);
		
		btnLayout.setClickable(true);
	}
	
	/**
	 * Disabled look, with both layers at 0.2 alpha.
	 */
	protected void setBtnNoClick(){
		isClick = false;
		
		submitLayout.setAlpha(0.2f);
		submitText.setAlpha(0.2f);
		btnLayout.setClickable(false);
	}
	
	/**
	 * Pressed look at 0.4 alpha; isClick is left as it is.
	 */
	protected void setBtnDown(){	
		submitLayout.setAlpha(0.4f);
		submitText.setAlpha(0.4f);
		btnLayout.setClickable(true);
	}
	
	/**
	 * Checks identity, then education, then income, and shows a toast for only the first missing
	 * one; gotoNet runs only when all three are set.
	 */
	protected void judgeDoSave(){
		if( isBack == false){
			Toast.makeText(this,  "请填写身份", Toast.LENGTH_SHORT).show();
		}else{
			if( isEdu == false ){
				Toast.makeText(this, "请填写学校", Toast.LENGTH_SHORT).show();
			}else{
				if( isMoney == false ){
					Toast.makeText(this, "请填写年薪", Toast.LENGTH_SHORT).show();
				}else{
					gotoNet();
				}
			}
		}
	}
	/**
	 * Can only enable the button; nothing here disables it again.
	 */
	protected void judgefull(){
		if( isBack && isEdu && isMoney){
			setBtnDetail();
		}
	}
	
	/**
	 * Fills the three choices from the stored profile: each stored code shows as the list item
	 * with that id. Null, empty and "0" all count as not chosen.
	 */
	protected void initShow( IdenModel mod){
		try {
			// Example: a stored edu of "2" sets the tag to "2" and shows the text of the education
			// item with id "2". Unlike a popup pick, this keeps the placeholder typeface.
			if( userModel.getEdu() != null && !userModel.getEdu().equals("") && !"0".equals(userModel.getEdu())){
				isEdu = true ;
				education.setTag(userModel.getEdu());
				// If no item has this id, txt returns "" and the row shows blank, yet the flag is
				// still set.
				education.setText(txt(mod.getRes().getEducation_list(), userModel.getEdu()));	
			}
			
			if( userModel.getIncome() != null && !userModel.getIncome().equals("")  && !"0".equals(userModel.getIncome())){
				isMoney = true ;
				salary.setTag(userModel.getIncome());
				salary.setText(txt(mod.getRes().getRevenue_list(), userModel.getIncome()));
			}
			
			if( userModel.getPosition() != null && !userModel.getPosition().equals("")  && !"0".equals(userModel.getPosition())){
				isBack = true ;
				backText.setTag(userModel.getPosition());
				backText.setText(txt(mod.getRes().getIdentity_list(), userModel.getPosition()));
			}
			
			judgefull();	
		} catch (Exception e) {
			Log.e("initShow", e.getMessage());
		}
			
	}

	/**
	 * Returns the text of the first item whose id equals id, or "" if none does. A null list
	 * throws, which initShow catches.
	 */
	private static String txt(List<IdenInfoModel> list, String id) {
		for (IdenInfoModel m : list)
			if (id.equals(m.getId()))
				return m.getTxt();
		return "";
	}

}
