/*
 * A ViewPager that shares horizontal drags with one ancestor ViewGroup, which it looks up by a
 * resource name. While a drag stays within the page range, it keeps asking that ancestor not to
 * intercept touches. Once a drag runs beyond the first or last page, it releases the ancestor and
 * declines the event, so the ancestor can take the gesture instead. mTouchState, set in
 * onTouchEvent, tells onInterceptTouchEvent whether a move belongs to this pager.
 */
package com.valvaria.yese.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import netlib.util.ResourceUtil;

public class PlaneViewPager extends ViewPager {

	/**
	 * Result of the superclass intercept check, returned for every event except moves made during
	 * scrolling.
	 */
	private boolean mIsBeingDragged;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private float mLastMotionX;
	/**
	 * Becomes SCROLLING after an accepted move in onTouchEvent, and returns to REST on up, on
	 * cancel, or on a drag past either end.
	 */
	private int mTouchState = TOUCH_STATE_REST;

	/**
	 * Null when the name is unset or did not resolve to a ViewGroup.
	 */
	private ViewGroup parentView;
	private String viewId = null;

	public PlaneViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		intView();
	}

	public PlaneViewPager(Context context) {
		super(context);
		intView();
	}

	private void intView() {
	}

	/**
	 * Searches from the root view, so the result depends on the hierarchy the pager sits in at
	 * call time. A failed lookup leaves parentView null, and the stored name lets
	 * postParentMoveViewNotification retry later. A null or empty name skips the lookup.
	 */
	public void packConflictViewId(String viewId) {
		this.viewId = viewId;
		if (viewId != null && !viewId.equals("")) {
			ResourceUtil resourceUtil = ResourceUtil.getInstance(getContext());
			int id = resourceUtil.getViewId(viewId);
			if (id > 0) {
				View v = getRootView().findViewById(id);
				if (v instanceof ViewGroup) {
					this.parentView = (ViewGroup) v;
					return;
				}
			}
		}
		this.parentView = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mIsBeingDragged = super.onInterceptTouchEvent(ev);
		setFocusable(true);
		final int action = ev.getAction();
		// Moves go to the superclass decision only while at rest; a move during SCROLLING is
		// claimed below without asking it.
		if (action != MotionEvent.ACTION_MOVE
				|| mTouchState == TOUCH_STATE_REST) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture starts by blocking the ancestor from intercepting.
				postParentMoveViewNotification(true);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}

			return mIsBeingDragged;
		}
		// Already scrolling: keep the move events for this pager
		return true;
	}

	private void postParentMoveViewNotification(boolean flage) {
		// Retries the lookup while it is unresolved, which covers a name stored before its view
		// could be found from the root.
		if (parentView == null && viewId != null)
			packConflictViewId(viewId);
		if(parentView != null) {
			parentView.requestDisallowInterceptTouchEvent(flage);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		boolean touchBack = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left. The value is truncated to int, so a 0.7 px move
			// counts as 0 and is treated as ordinary scrolling.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// Example: on page 0 with scrollX 0, a move from x 300 to x 320 gives deltaX -20, so
			// the ancestor is released and the event never reaches the pager.
			if (getCurrentItem() == 0 && getScrollX() <= 0) {
				if (deltaX < 0) {
					postParentMoveViewNotification(false);
					mTouchState = TOUCH_STATE_REST;
					return touchBack;
				}
			} else {
				// Assumes each page is getWidth() wide: with 3 pages of 1080 px, on the last page
				// scrollX 2160 and deltaX 15 release the ancestor.
				if (getAdapter() != null
						&& getCurrentItem() >= getAdapter().getCount() - 1
						&& getScrollX() >= getCurrentItem() * getWidth()) {
					if (deltaX > 0) {
						postParentMoveViewNotification(false);
						mTouchState = TOUCH_STATE_REST;
						return touchBack;
					}
				}
			}

			mTouchState = TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// The block on the ancestor is reasserted after every event the pager handles, including
		// up and cancel.
		touchBack = super.onTouchEvent(ev);
		postParentMoveViewNotification(true);
		return touchBack;
	}
}
