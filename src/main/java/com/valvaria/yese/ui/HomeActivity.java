/*
 * Hosts three tab fragments in one container. Each is created on first selection and afterwards
 * only hidden and shown, so it keeps its state. Tab taps refuse to switch while LoveFragment's
 * list is open and hand the tap to that fragment's close listener instead. Events update the chat
 * badge and the list-open flag, and a launch or new intent whose type extra is "cutoff" lands on
 * the chat tab.
 */
package com.valvaria.yese.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvaria.yese.R;
import com.valvaria.yese.ui.event.IEvent;
import com.valvaria.yese.ui.event.NotifyHomeCountEvent;
import com.valvaria.yese.ui.event.NotifyHomeEvent;
import com.valvaria.yese.ui.util.FragmentUtil;

/**
 * The three tabs of FragmentUtil, switched with show/hide, and the unread badge of the chat tab.
 */
public class HomeActivity extends BaseNightActivity {

	/**
	 * Indexed by the FragmentUtil type constants passed to showTab, so those constants must be
	 * valid indices into this array.
	 */
	private static final int[] TAB_IDS = { R.id.tab_love, R.id.tab_chat, R.id.tab_setting };
	private RadioGroup radioGroup;
	private TextView unreadText;
	/**
	 * Index of the tab on screen, -1 until the first showTab; it is also the fragment tag suffix,
	 * e.g. tab 1 is tagged "tab1".
	 */
	private int current = -1;
	/** True while LoveFragment's liked list is out: tabs then do not switch. */
	private boolean listOpen;
	/** Set while the liked list is out: a tab tap runs it (closes the list) instead of switching. */
	private View.OnClickListener radioListener;

	@Override
	protected void initData() {
		super.initData();
		registerReceiver(receiceImReceiver, receiceFilter);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_home);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		unreadText = (TextView) findViewById(R.id.unread_count);
	}

	@Override
	protected void initWidgetActions() {
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int index = i;
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listOpen || radioListener != null) {
						// The tapped RadioButton has already checked itself before this listener
						// runs, so the current tab is checked again to undo it.
						radioGroup.check(TAB_IDS[current]);
						if (radioListener != null)
							radioListener.onClick(v);
					} else {
						showTab(index);
					}
				}
			});
		}
		// Runs after the listeners are set, so current is never -1 by the time a tap reaches the
		// re-check above.
		showTab(isCutoff(getIntent()) ? FragmentUtil.CHAT_LIST_FRAGMENT_TYPE : FragmentUtil.LOVE_FRAGMENT_TYPE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A cutoff intent that arrives while the list is open is ignored, not queued.
		if (isCutoff(intent) && !listOpen && radioListener == null)
			showTab(FragmentUtil.CHAT_LIST_FRAGMENT_TYPE);
	}

	private boolean isCutoff(Intent intent) {
		return "cutoff".equals(intent.getStringExtra("type"));
	}

	private void showTab(int index) {
		radioGroup.check(TAB_IDS[index]);
		// Tapping the shown tab stops here after the check, so no transaction runs.
		if (index == current)
			return;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The old tab is hidden, not removed, so its fragment keeps its views and state.
		if (current >= 0)
			ft.hide(fm.findFragmentByTag("tab" + current));
		Fragment fragment = fm.findFragmentByTag("tab" + index);
		if (fragment == null)
			ft.add(R.id.home_content, FragmentUtil.fragmentByIndex(index, this), "tab" + index);
		else
			ft.show(fragment);
		ft.commit();
		// current is updated at once, although commit runs later, so a quick second tap already
		// compares against the new tab.
		current = index;
	}

	/** LoveFragment passes its close-list listener once the list is out, and null while it closes. */
	public void setRadioEnabled(View.OnClickListener listener) {
		radioListener = listener;
	}

	@Override
	public void onEvent(IEvent event) {
		super.onEvent(event);
		if (event instanceof NotifyHomeCountEvent) {
			int count = ((NotifyHomeCountEvent) event).getCount();
			unreadText.setText(String.valueOf(count));
			unreadText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		} else if (event instanceof NotifyHomeEvent) {
			listOpen = ((NotifyHomeEvent) event).isShow();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiceImReceiver);
		super.onDestroy();
	}
}
