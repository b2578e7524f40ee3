/*
 * Shows a recording indicator: an inflated layout with a seconds counter and an image that
 * alternate in visibility. startVoice starts a one-second Handler loop that raises the counter up
 * to 60, then resets it and calls the listener's stopVoice. cancleVoice and stopVocie remove
 * pending ticks to end the loop. A listener should be set before a recording can reach 60 seconds.
 */
package com.valvaria.yese.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.ui.util.TypefaceUtil;

public class VoiceView extends LinearLayout {

    private Context mContext;

    private ImageView cancleImg;

    private TextView timeText;

    private TextView timeText_s;

    /**
     * All three constructors run the same setup in this order. initAction comes after initView
     * because it uses the views that initView looks up.
     */
    public VoiceView(Context context) {
        super(context);
        mContext = context;
        initData();
        initView();
        initAction();
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
        initView();
        initAction();
    }

    public VoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initData();
        initView();
        initAction();
    }

    protected void initData() {
    }

    protected void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_voice, this, true);
        cancleImg = (ImageView) findViewById(R.id.img_cancle);
        timeText = (TextView) findViewById(R.id.text_time);
        timeText_s = (TextView) findViewById(R.id.text_time_s);

        TypefaceUtil.getInstance(mContext).setTextTypeFace(timeText);
        TypefaceUtil.getInstance(mContext).setTextTypeFace(timeText_s);

    }

    protected void initAction() {
        timeText.setAlpha(0.8f);
        cancleImg.setAlpha(0.8f);
    }

    /**
     * Holds the counter value, starting at 1. Ticks raise it to at most 60, and both the limit and
     * stopVocie set it back to 1.
     */
    private int time = 1;

    // Counts recorded seconds once per second; at 60 it resets and tells the listener to stop.
    @SuppressLint("HandlerLeak")
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Starting from 1, 59 ticks bring the count to 60. The next tick, about 60 seconds
            // after startVoice, takes the else branch.
            if (time < 60) {
                time++;
                timeText.setText(time + "");
                // Each tick schedules the next one, so removeMessages(1000) elsewhere breaks the
                // chain. 1000 serves as both the message code and the delay.
                timeHandler.sendEmptyMessageDelayed(1000, 1000);
            } else {
                timeText.setText("60");
                time = 1;
                listener.stopVoice();
            }
        }
    };

    public void startVoice() {
        timeText.setVisibility(VISIBLE);
        cancleImg.setVisibility(GONE);
        // This does not reset time, so counting resumes from any value a cancelled session left.
        timeHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    /**
     * This only switches visibility and does not restart ticks.
     */
    public void showTime() {
        timeText.setVisibility(VISIBLE);
        cancleImg.setVisibility(GONE);
    }

    public void showCancle() {
        timeText.setVisibility(GONE);
        cancleImg.setImageResource(R.drawable.img_voice_cancle);
        cancleImg.setVisibility(VISIBLE);
    }

    public void showShortVoice() {
        timeText.setVisibility(GONE);
        cancleImg.setImageResource(R.drawable.img_voice_short);
        cancleImg.setVisibility(VISIBLE);
    }

    public void cancleVoice() {
        timeText.setVisibility(GONE);
        cancleImg.setVisibility(VISIBLE);
        // Stops ticking but keeps the current count.
        timeHandler.removeMessages(1000);
    }

    public void stopVocie() {
        time = 1;
        timeText.setText("1");
        timeHandler.removeMessages(1000);
    }

    private VoiceListener listener;

    public interface VoiceListener {

        public void stopVoice();
    }

    public void setListener(VoiceListener listener) {
        this.listener = listener;
    }

}
