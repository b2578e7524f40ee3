/*
 * Shows a voice clip's length label and animates a progress bar with Handler messages that
 * reschedule themselves. satrtVoicePro sets a millisecond budget and a step of totalTime * 20 ms.
 * Each message 1000 then raises the bar by 2 and spends one step until the budget runs out. After
 * that the bar shows full, and message 1001 clears it 500 ms later. stopVoicePro cancels pending
 * ticks and resets the bar.
 */
package com.valvaria.yese.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.ui.util.VoiceUtil;

public class VoiceProgressLeft extends LinearLayout {

	private ProgressBar voiceProBar;
	private TextView timeText;
	private ImageView disappearImg;
	private int time;
	private int totalTime = 0;
	private int satrt = 1;
	private int type = 1;

	/** 环境变量 */
	private Context mContext;

	/** 执行定时器通过加载动画 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A step is the clip length times 20 ms, so about 50 ticks span the clip whatever its
			// length. For a 5 s clip the budget is 5500 and the step 100 ms: progress goes 1, 3, 5
			// and so on, and the 55th tick, with 100 ms left, sets 100.
			if (msg.what == 1000) {
				if (time > 0) {
					if (time <= totalTime * 20)
						voiceProBar.setProgress(100);
					else
						voiceProBar.setProgress(satrt);
					satrt += 2;
					time = time - totalTime * 20;
					handler.sendEmptyMessageDelayed(1000, totalTime * 20);
				} else {
					handler.removeMessages(1000);
					satrt = 1;
					voiceProBar.setProgress(100);
					handler.sendEmptyMessageDelayed(1001, 500);
				}
			} else if (msg.what == 1001) {
				voiceProBar.setProgress(0);
			}

		};
	};

	public VoiceProgressLeft(Context context) {
		super(context);
		mContext = context;
		initData();
		initView();
		initAction();
	}

	public VoiceProgressLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initData();
		initView();
		initAction();
	}

	public VoiceProgressLeft(Context context, AttributeSet attrs, int defStyle) {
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
	public void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.view_voice_progress_left, this, true);
		voiceProBar = (ProgressBar) findViewById(R.id.progress);
		timeText = (TextView) findViewById(R.id.voice_time);
		disappearImg = (ImageView) findViewById(R.id.disappear);
	}

	/**
	 * 初始化监听事件
	 */
	protected void initAction() {

	}

	/**
	 * 进度条及秒数显示
	 */
	public void satrtVoicePro(int time) {
		// Clips over 3 s get 500 ms of extra budget and shorter ones 50 ms. A 0 s clip thus has a
		// budget of 50 and a step of 20 ms, giving progress 1, 3, then 100 before the end.
		if (time > 3)
			this.time = time * 1000 + 500;
		else
			this.time = time * 1000 + 50;
		// A clip under a second (0 s) steps as one of a second, so a step is never 0 ms.
		totalTime = Math.max(time, 1);
		setText(time);
		handler.sendEmptyMessageDelayed(1000, totalTime * 10);
	}

	/**
	 * 语音播放完毕取消进度条显示
	 */
	public void stopVoicePro() {
		satrt = 1;
		voiceProBar.setProgress(0);
		handler.removeMessages(1000);
	}

	/**
	 * 该方法控制文字长度进行显示
	 * 
	 * @param time
	 */
	public void setText(int time) {
		// type stays 1 in this class, so controlLengthLeft always formats the label.
		if(type == 1){
			VoiceUtil.controlLengthLeft(time, timeText);
		}else{
			VoiceUtil.controlLengthRight(time, timeText);
		}
		
	}

	/**
	 * 得到显示进度条文字的位置
	 * 
	 * @return
	 */
	public TextView getTextView() {
		return timeText;
	}

	/**
	 * 得到显示进度条位置
	 * 
	 * @return
	 */
	public ProgressBar getProgressBar() {
		return voiceProBar;
	}

	/**
	 * 适用于其他控件复用显示语音进度条
	 * 
	 * @param visibility
	 */
	public void setDisappear(int visibility) {
		// VISIBLE swaps the label for the image, and INVISIBLE keeps the label's space; any other
		// value restores the label and removes the image.
		if (visibility == View.VISIBLE) {
			timeText.setVisibility(View.INVISIBLE);
			disappearImg.setVisibility(View.VISIBLE);
		}
		else {
			timeText.setVisibility(View.VISIBLE);
			disappearImg.setVisibility(View.GONE);
		}
	}

}
