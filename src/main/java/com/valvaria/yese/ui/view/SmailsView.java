/*
 * Inflates a grid of emoji plus a delete key and routes each tap to the EditText given by
 * setEditText, which must be set before the first tap. Inserting replaces any selected text, and
 * deleting sends the key event a keyboard would. The optional ClickListener hears about every tap
 * after the edit.
 */
package com.valvaria.yese.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valvaria.yese.R;

/**
 * The emoji panel of the chat bar: a tap puts the emoji (plain text) at the cursor of the bound
 * EditText, the last key deletes the character before the cursor; each tap is reported.
 */
public class SmailsView extends LinearLayout {
	private static final String DELETE = "⌫";
	private static final String[] SMAILS = { "😀", "😂", "😊", "😍", "😘", "😜", "😎", "😭", "😡", "😱",
			"😴", "😳", "🙄", "🤔", "👍", "👏", "🙏", "💪", "🌹", "❤", DELETE };
	private EditText editText;
	private ClickListener listener;

	public SmailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_smails, this, true);
		GridView grid = (GridView) findViewById(R.id.smails_grid);
		grid.setAdapter(new ArrayAdapter<String>(context, R.layout.smails_item, SMAILS));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// DELETE is both shown as the last cell and compared by value here, so it must
				// differ from every emoji.
				if (SMAILS[position].equals(DELETE)) {
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				} else if (editText.getSelectionStart() < 0) {
					editText.append(SMAILS[position]);
				} else {
					editText.getText().replace(editText.getSelectionStart(), editText.getSelectionEnd(), SMAILS[position]);
				}
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void setListener(ClickListener listener) {
		this.listener = listener;
	}

	public interface ClickListener {
		void onClick();
	}
}
