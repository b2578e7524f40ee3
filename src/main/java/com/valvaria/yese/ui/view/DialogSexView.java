/*
 * Shows a bottom popup with two choice buttons and a cancel button. Both choices go to the
 * caller's click listener, and the popup stays open on a choice unless that listener dismisses it,
 * while cancel or a touch above the content dismisses it.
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
import android.widget.Button;
import android.widget.PopupWindow;

import com.valvaria.yese.R;

@SuppressLint("ViewConstructor") 
public class DialogSexView extends PopupWindow {

	private Button men,women,cancel;
	private View mMenuView;
	@SuppressWarnings("deprecation")
	public DialogSexView(Activity context,View.OnClickListener itemOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.view_dialog_sex, null);
		men = (Button) mMenuView.findViewById(R.id.men);
		women = (Button) mMenuView.findViewById(R.id.women);
		cancel = (Button) mMenuView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// The caller tells the two choices apart by the view passed to its onClick.
		men.setOnClickListener(itemOnClick);
		women.setOnClickListener(itemOnClick);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches above the top of pop_layout fall outside the visible content, so lifting
				// the finger there dismisses; returning true consumes every touch on the root
				// view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					};
				}
				return true;
			}
		});
	}

}
