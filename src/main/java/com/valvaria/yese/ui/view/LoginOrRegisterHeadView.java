/*
 * Builds a header bar from a layout that holds a back image, a title and an intro line; both texts
 * get a shared typeface and fake bold. Every constructor runs initData, initView and initAction in
 * that order. That order matters because the click handler goes onto the back image that initView
 * finds. Tapping back calls the registered listener if one is set, and otherwise finishes the
 * hosting Activity.
 */
package com.valvaria.yese.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.ui.util.TypefaceUtil;

public class LoginOrRegisterHeadView extends LinearLayout {

	private ImageView backImg;
	private TextView titleText;
	private TextView introText;
	private backListener listener;

	/** 环境变量 */
	private Context mContext;

	public LoginOrRegisterHeadView(Context context) {
		super(context);
		mContext = context;
		initData();
		initView();
		initAction();
	}

	public LoginOrRegisterHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initData();
		initView();
		initAction();
	}

	public LoginOrRegisterHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initData();
		initView();
		initAction();
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
	}

	/**
	 * 初始化视图
	 */
	protected void initView() {
		// The layout is inflated with this view as its attached root, so its children become this
		// view's own and findViewById can reach them.
		LayoutInflater.from(mContext).inflate(R.layout.view_login_register_head, this, true);
		backImg = (ImageView) findViewById(R.id.img_back);
		titleText = (TextView) findViewById(R.id.text_title);
		introText = (TextView) findViewById(R.id.text_intro);
		// 设置字体
		TypefaceUtil.getInstance(mContext).setTextTypeFace(titleText);
		TypefaceUtil.getInstance(mContext).setTextTypeFace(introText);
		titleText.getPaint().setFakeBoldText(true);
		introText.getPaint().setFakeBoldText(true);
	}

	/**
	 * 初始化监听事件
	 */
	protected void initAction() {
		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, the context must be an Activity, or the cast in the else
				// branch throws.
				if (listener != null) {
					listener.onCLick();
				} else {
					((Activity) mContext).finish();
				}
			}
		});
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * 设置简介
	 * 
	 * @param intro
	 */
	public void setIntro(String intro) {
		introText.setText(intro);
	}

	/**
	 * 设置返回按钮隐藏
	 */
	public void setBackImgGone() {
		((View) backImg.getParent()).setVisibility(View.GONE);
	}

	/**
	 * A listener replaces the default finish-on-back; passing null brings that default back.
	 */
	public void setListener(backListener listener) {
		this.listener = listener;
	}

	public interface backListener {
		public void onCLick();
	}
}
