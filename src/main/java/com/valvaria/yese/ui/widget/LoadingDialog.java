/*
 * A dialog with the given theme whose content is the dialog_loading layout, set at construction.
 */
package com.valvaria.yese.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.valvaria.yese.R;

/**
 * Modal spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
	}
}
