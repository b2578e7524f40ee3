/*
 * Shows a dialog near the top of the screen with a title and two text buttons; either button
 * dismisses it and reports 1 for the wait view or 2 for the back view to the DialogClickListener.
 * Layout and listeners are set up in onCreate, so texts passed to the five-argument constructor
 * are applied when the dialog is created, and a zero resource id keeps the layout's own text.
 */
package com.valvaria.yese.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvaria.yese.R;

public class GetCodeDialog extends Dialog implements DialogInterface {

	private TextView wait, back;
	private Context context;
	// 弹出窗注入进来的参数
	private int title;
	private int backres;
	private int ok;

	public GetCodeDialog(Context context) {
		super(context);
		this.context = context;
	}

	public GetCodeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public GetCodeDialog(Context context, int theme, int back, int ok, int title) {
		super(context, theme);
		this.context = context;
		this.backres = back;
		this.ok = ok;
		this.title = title;
	}

	protected void initData() {
	}

	protected void initView() {
		setContentView(R.layout.dialog_getcode);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// With TOP gravity lp.y is a pixel offset from the top edge, so the dialog sits 520 pixels
		// down whatever the screen density.
		lp.y = 520;// 新位置Y坐标
		dialogWindow.setAttributes(lp);
		wait = (TextView) findViewById(R.id.dialog_wait);
		back = (TextView) findViewById(R.id.dialog_back);
		TextView title_tv = (TextView) findViewById(R.id.title);
		// Zero means no override; the wait view takes the back resource and the back view takes
		// the ok resource.
		if (backres != 0)
			wait.setText(context.getString(backres));
		if (ok != 0)
			back.setText(context.getString(ok));
		if (title != 0)
			title_tv.setText(context.getString(title));

	}

	protected void initAction() {
		wait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// Dismisses before reporting and calls the listener without a null check, so
				// setOnClickDialogListener must run before the user can tap.
				listener.onClick(1);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onClick(2);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initAction();
	}
	
	public DialogClickListener listener;
	public void setOnClickDialogListener(DialogClickListener listener){
		this.listener = listener;
	}
	
	public interface DialogClickListener{
		public void onClick(int position);
	}
}
