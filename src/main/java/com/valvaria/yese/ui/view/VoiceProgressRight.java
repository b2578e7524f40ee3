/*
 * Shows a voice clip's length label and animates a progress bar with Handler messages that
 * reschedule themselves. satrtVoicePro sets a budget of the clip's seconds * 1000 + 500 ms and a
 * step of totalTime * 20 ms. Each message 1000 raises the bar by 2 and spends one step while at
 * least one whole step remains, then shows the bar full. Message 1001 clears it 500 ms later, and
 * stopVoicePro cancels pending ticks and resets the bar.
 */
package com.valvaria.yese.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.ui.util.VoiceUtil;

public class VoiceProgressRight extends LinearLayout {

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
			if (msg.what == 1000) {
				// A tick runs while the budget covers a whole step. For 5 s the budget is 5500 and
				// the step 100, so the tick with exactly 100 left sets 100 and the next tick ends
				// the run. For 2 s the budget is 2500 and the step 40, and the remainder never
				// lands on 40. The last tick, at 60, sets satrt, and the end branch shows 100.
				if (time >= totalTime * 20) {
					Log.e("tag", "执行到这里--------录音2");
					if (time == totalTime * 20)
						voiceProBar.setProgress(100);
					else
						voiceProBar.setProgress(satrt);
					satrt += 2;
					time = time - totalTime * 20;
					handler.sendEmptyMessageDelayed(1000, totalTime * 20);
				} else {
					Log.e("tag", "执行到这里--------录音3");
					satrt = 1;
					voiceProBar.setProgress(100);
					// removeMessages only drops messages whose what is 1000, so the 1001 just
					// queued still runs.
					handler.sendEmptyMessageDelayed(1001, 500);
					handler.removeMessages(1000);
				}
			} else if (msg.what == 1001) {
				Log.e("tag", "执行到这里--------录音4");
				voiceProBar.setProgress(0);
			}

		};
	};

	public VoiceProgressRight(Context context) {
		super(context);
		mContext = context;
		initData();
		initView();
		initAction();
	}

	public VoiceProgressRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initData();
		initView();
		initAction();
	}

	public VoiceProgressRight(Context context, AttributeSet attrs, int defStyle) {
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
		LayoutInflater.from(mContext).inflate(R.layout.view_voice_progress_right, this, true);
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
		Log.e("tag", "time=" + time);
		this.time = time * 1000 + 500;
		// A clip under a second (0 s) steps as one of a second, so a step is never 0 ms.
		totalTime = Math.max(time, 1);
		setText(time);
		// The first tick waits one full step.
		handler.sendEmptyMessageDelayed(1000, totalTime * 20);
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
		// type stays 1 in this class, so the label uses controlLengthLeft here too.
		if (type == 1) {
			VoiceUtil.controlLengthLeft(time, timeText);
		} else {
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
		} else {
			timeText.setVisibility(View.VISIBLE);
			disappearImg.setVisibility(View.GONE);
		}
	}

}
