/*
 * A chat message list that keeps every XListView behavior unchanged and only adds the constructor
 * that layouts use.
 */
package com.valvaria.yese.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat's message list: pulled down at the top, it asks for older history (onRefresh).
 */
public class ChatXListView extends XListView {

	public ChatXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
