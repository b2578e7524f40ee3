/*
 * Shows a bottom popup that wraps an IdenItemView with two prompt lines and a cancel button, and
 * relays to one ClickListeners. A row tap goes to onClick with its model, while the cancel button
 * and dismissals go to onClickCancel with a null model. Rows come from setData, which passes them
 * straight to the inner view, and the prompt lines come from setText.
 */
package com.valvaria.yese.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.model.CancelModel;
import com.valvaria.yese.model.IdenInfoModel;

import java.util.List;

@SuppressLint("ViewConstructor")
public class IdenPopView extends PopupWindow {

	private Button cancel;

	private View mMenuView;
	private TextView information1;
	private TextView information2;
	private IdenItemView popView;

	@SuppressWarnings("deprecation")
	public IdenPopView(Activity context, View.OnClickListener itemOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.view_pop_iden, null);
		information1 = (TextView) mMenuView
				.findViewById(R.id.prompt_information1);
		information2 = (TextView) mMenuView
				.findViewById(R.id.prompt_information2);
		cancel = (Button) mMenuView.findViewById(R.id.cancel);
		popView = (IdenItemView) mMenuView.findViewById(R.id.iden_pop);
		
     	
		// Relayed only when a listener is set, so the popup can be shown without one.
		popView.setOnClickViewListener(new IdenItemView.ClickListener() {
			
		
			@Override
			public void onClick(IdenInfoModel model) {
				if(listener !=null){
					listener.onClick(model);
				}
			}
		});
		// Fires on every dismissal and reports it as a cancel with no model.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(listener!=null){
					listener.onClickCancel(null);
				}
			}
		});
			
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onClickCancel(null);
				}
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
	}
	
	/**
	 * Rows go straight to the inner IdenItemView, which replaces any earlier rows.
	 */
	public void setData(List<IdenInfoModel> list){
		popView.setData(list);
	}

	public void setText(String text,String texts) {
		information1.setText(text);
		information2.setText(texts);
	}

	/**
	 * Hides only the second prompt line; information1 stays visible.
	 */
	public void hideSexText() {
		information2.setVisibility(View.GONE);
	}
	
	public ClickListeners listener;
    public void setOnClickPopViewListener(ClickListeners listener){
    	this.listener = listener;
    }
    
    public interface ClickListeners{
    	public void onClickCancel(CancelModel model);
    	public void onClick(IdenInfoModel model);
    }

}
