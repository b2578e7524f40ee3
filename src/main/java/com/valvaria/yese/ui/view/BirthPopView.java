/*
 * Shows a bottom popup window holding a TimePicker. Each pick is forwarded to
 * ClickListener.onClick as a DataModel. Releasing a touch above the picker panel dismisses the
 * window, and any dismissal calls finishMask. The listener is stored by
 * setOnClickBirthViewListener and must be set before the window is shown, since onPick and the
 * touch handler use it directly.
 */
package com.valvaria.yese.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valvaria.yese.R;
import com.valvaria.yese.ui.widget.timepicker.DataModel;
import com.valvaria.yese.ui.widget.timepicker.TimePicker;

import datetime.DateTime;

@SuppressLint("ViewConstructor")
public class BirthPopView extends PopupWindow implements TimePicker.TimePickerListener {
	private View mMenuView;
	private TimePicker timePicker;
	private LinearLayout birthLayout;
	/**
	 * Public field, so callers may assign it directly instead of using the setter.
	 */
	public ClickListener listener;

	public BirthPopView(Activity context, View.OnClickListener itemOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the window's width and height are set explicitly below.
		mMenuView = inflater.inflate(R.layout.view_birth, null);
		
		timePicker=(TimePicker)mMenuView.findViewById(R.id.time_picker);
		timePicker.setTimePickerListener(this);
		
		birthLayout = (LinearLayout) mMenuView.findViewById(R.id.birth_layout);
		
		// Makes the picker panel 80% opaque.
		birthLayout.setAlpha(0.8f);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getTop() and event.getY() are both relative to mMenuView; with a top of 600 px,
				// a release at y = 200 dismisses.
				int height = mMenuView.findViewById(R.id.birth_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
						// dismiss() also fires the OnDismissListener below, which calls finishMask
						// as well.
						listener.finishMask();
					}
				}
				// Consumes every touch on the root view, including touches inside the panel area.
				return true;
			}
		});
		// Runs on any dismissal, including the back key, since the window is focusable and has a
		// background set.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(listener!=null){
					listener.finishMask();
				}
			}
		});
	}

	@Override
	public void onPick(DateTime time,DataModel model) {
		// The DateTime argument is not passed on; only the DataModel goes to the listener.
		listener.onClick(model);
	}

	public interface ClickListener{

		public void onClick(DataModel re);
		
		public void finishMask();
		
	}
	public void setOnClickBirthViewListener(ClickListener listener){
		this.listener=listener;
	}
}
