/*
 * Builds a stack of card views from an Adapter. Any data change, or a new adapter, marks
 * dataChanged and requests a layout; the next onLayout rebuilds all children from the adapter and
 * lays out each one to fill the padded area. The top card gets a FlingCardListener whose callbacks
 * pass through helper to the OnTopBottomFlingListener, which must remove item 0. That removal
 * fires the observer, so the stack is rebuilt with the next item on top.
 */
package com.valvaria.yese.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A stack of up to maxVisible cards from the adapter, item 0 on top. Only the top card can be
 * dragged (FlingCardListener); when it leaves, the listener removes item 0 from the adapter and
 * hears which side it left by. The stack is rebuilt whenever the adapter's data changes.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {
	private Adapter adapter;
	/**
	 * Cap on the number of card views built; items beyond it get no view until earlier items are
	 * removed.
	 */
	private int maxVisible = 4;
	/**
	 * Cards can be dragged only when this is set; while it is null, rebuild attaches no touch
	 * listener.
	 */
	private FlingCardListener.SWIPEMODE swipeMode;
	private OnTopBottomFlingListener flingListener;
	private FlingCardListener topCardListener;
	private View topCard;
	/**
	 * Set by the observer and consumed once in onLayout, so several changes before one layout
	 * cause a single rebuild.
	 */
	private boolean dataChanged;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeMode(FlingCardListener.SWIPEMODE swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setMaxVisible(int maxVisible) {
		this.maxVisible = maxVisible;
	}

	public void setTopBottomFlingListener(OnTopBottomFlingListener listener) {
		this.flingListener = listener;
	}

	/** True while the top card is dragged or flying. */
	public boolean inAction() {
		return topCardListener != null && topCardListener.inAction();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Forces a rebuild for the new adapter even if that adapter never reports a change.
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return topCard;
	}

	@Override
	public void setSelection(int position) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			dataChanged = false;
			rebuild();
		}
		// Each child is measured against the padded size minus its margins, centered horizontally
		// and placed at the top. The cast holds because rebuild adds only FrameLayout params.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
			int w = getWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
			int h = getHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0, lp.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), 0, lp.height));
			int l = getPaddingLeft() + lp.leftMargin + (w - child.getMeasuredWidth()) / 2;
			int t = getPaddingTop() + lp.topMargin;
			child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
		}
	}

	private void rebuild() {
		removeAllViewsInLayout();
		topCard = null;
		topCardListener = null;
		int count = adapter.getCount();
		// Items are added from the last visible one down to 0, so item 0 is added last and drawn
		// on top; with 6 items and maxVisible 4, items 3, 2, 1 and 0 are added in that order.
		for (int i = Math.min(count, maxVisible) - 1; i >= 0; i--) {
			// No convertView is passed, so the adapter gets no old view to reuse.
			View child = adapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp instanceof FrameLayout.LayoutParams ? lp : generateDefaultLayoutParams(), true);
		}
		if (count > 0 && swipeMode != null) {
			// The last child added is item 0.
			topCard = getChildAt(getChildCount() - 1);
			// The data object is fixed here, and it is what topExit or bottomExit receives later.
			topCardListener = new FlingCardListener(topCard, adapter.getItem(0), helper);
			topCard.setOnTouchListener(topCardListener);
		}
		// Warns the listener when one card or none is left, and does so on every rebuild in that
		// state.
		if (count <= 1 && flingListener != null) {
			flingListener.onAdapterAboutToEmpty(count);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FrameLayout.LayoutParams(getContext(), attrs);
	}

	private final HelperFlingWithProportionListener helper = new HelperFlingWithProportionListener() {
		@Override
		public void onCardExited() {
			topCard = null;
			// The listener removes item 0, and the resulting data change rebuilds the stack.
			// flingListener must be set before any card can exit.
			flingListener.removeFirstObjectInAdapter();
		}

		// FlingCardListener reports only top and bottom exits, so these two methods stay empty.
		@Override
		public void leftExit(Object dataObject) {
		}

		@Override
		public void rightExit(Object dataObject) {
		}

		@Override
		public void topExit(Object dataObject) {
			flingListener.onTopCardExit(dataObject);
		}

		@Override
		public void bottomExit(Object dataObject) {
			flingListener.onBottomCardExit(dataObject);
		}

		@Override
		public void flingResetOrigin(View selectedView) {
			if (flingListener instanceof OnTopBottomFlingWithProportionListener) {
				((OnTopBottomFlingWithProportionListener) flingListener).onFlingResetOrigin(selectedView);
			}
		}

		@Override
		public void flingOccurPercent(View selectedView, int proportion, boolean isLeft) {
			// isLeft carries FlingCardListener's toward-the-top flag, and only listeners of the
			// proportion subtype hear the drag progress.
			if (flingListener instanceof OnTopBottomFlingWithProportionListener) {
				((OnTopBottomFlingWithProportionListener) flingListener).onFlingSuccessPercent(selectedView, proportion, isLeft);
			}
		}
	};
}
