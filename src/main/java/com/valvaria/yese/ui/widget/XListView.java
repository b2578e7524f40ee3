/*
 * Extends ListView with a pull-down header whose height follows the finger in onTouchEvent, and
 * with a click-to-load footer. Pulling while the first row is showing grows the header. On release
 * the header either snaps to headerFullHeight, sets refreshing and calls onRefresh, or collapses.
 * While refreshing, pulls are ignored until stopRefresh collapses the header, and every event
 * still goes to ListView for normal scrolling.
 */
package com.valvaria.yese.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaria.yese.R;

/**
 * Pull-to-refresh list: pulling the first row down opens a header; released past its full height
 * it calls onRefresh and stays open until stopRefresh. The optional footer calls onLoadMore.
 * Header and footer are not selectable, so item positions start at 1.
 */
public class XListView extends ListView {
	/**
	 * Finger distance per header pixel, so a 90-pixel pull grows the header by 50.
	 */
	private static final float PULL_RATE = 1.8f;
	private TextView header, footer;
	private int headerFullHeight;
	/**
	 * -1 means there is no reference point yet; it is reset on release.
	 */
	private float lastY = -1;
	private boolean refreshing;
	private IXListViewListener listener;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerFullHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// ListView measures a row of height 0 as wrap-content, so the header's height is set inside a frame.
		FrameLayout headerFrame = new FrameLayout(context);
		headerFrame.addView(header, LayoutParams.MATCH_PARENT, 0);
		addHeaderView(headerFrame, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		// The footer is at least as tall as the open header.
		footer.setMinHeight(headerFullHeight);
		footer.setText(R.string.xlistview_footer_more);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		// Removing first stops a second enable from adding the footer twice.
		removeFooterView(footer);
		if (enable) {
			addFooterView(footer, null, false);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		// The height never goes below 0. The text shows loading while refreshing, ready once the
		// full height is reached, and pull otherwise.
		header.getLayoutParams().height = Math.max(0, height);
		header.setText(refreshing ? R.string.xlistview_header_loading
				: height >= headerFullHeight ? R.string.xlistview_header_ready : R.string.xlistview_header_pull);
		header.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			// Takes the first event seen as the reference point when no down event reached the
			// list.
			lastY = ev.getRawY();
		}
		int height = header.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// A closed header opens only on a downward pull; once it is open, upward moves shrink
			// it.
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / PULL_RATE));
				// Keeps the list at its top while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && height > 0) {
				// Example: with a full height of 100, a release at 120 starts a refresh and
				// settles at 100, while a release at 60 closes the header without refreshing.
				refreshing = height >= headerFullHeight;
				setHeaderHeight(refreshing ? headerFullHeight : 0);
				if (refreshing && listener != null) {
					listener.onRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
