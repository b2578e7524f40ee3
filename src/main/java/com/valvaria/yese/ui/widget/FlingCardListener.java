/*
 * Touch listener for one card. It tracks the vertical drag from the raw Y of the down event, moves
 * the card by translationY and reports progress to the helper listener. On release it either
 * springs the card back, calling flingResetOrigin, or flies it out and then calls onCardExited
 * followed by topExit or bottomExit with the card's data object. inAction stays set until the
 * animation ends, so no new drag can start while the card is moving.
 */
package com.valvaria.yese.ui.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the top card up or down. While it moves it reports how far it is toward an exit (0..100,
 * and whether toward the top); released at 100 it flies off that side and reports the exit,
 * otherwise it springs back to its place.
 */
public class FlingCardListener implements View.OnTouchListener {
	public enum SWIPEMODE {
		UP_DOWN
	}

	private static final int ANIM_DURATION = 200;
	private final View card;
	private final Object dataObject;
	private final HelperFlingWithProportionListener listener;
	private float downY;
	private boolean inAction;

	public FlingCardListener(View card, Object dataObject, HelperFlingWithProportionListener listener) {
		this.card = card;
		this.dataObject = dataObject;
		this.listener = listener;
	}

	/** True from touch down until the card is back in place or gone. */
	public boolean inAction() {
		return inAction;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (inAction) {
				// A down event during the return or exit animation is refused, and with it the
				// rest of that gesture.
				return false;
			}
			inAction = true;
			downY = event.getRawY();
			// Stops the parent from taking the drag over as a scroll.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getRawY() - downY;
			card.setTranslationY(dy);
			// The flag is true while the card is above its resting place.
			listener.flingOccurPercent(card, percent(dy), dy < 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release(event.getRawY() - downY);
			break;
		}
		return true;
	}

	private int percent(float dy) {
		// Example: a card 400 high gives a threshold of 100, so a drag of -50 reports 50 and any
		// drag past 100 pixels reports 100.
		return (int) Math.min(100, Math.abs(dy) * 100 / threshold());
	}

	/** A quarter of the card's height. */
	private float threshold() {
		// At least 1, so a card that has not been laid out yet does not cause a division by zero.
		return Math.max(1, card.getHeight() / 4f);
	}

	private void release(final float dy) {
		if (percent(dy) < 100) {
			listener.flingResetOrigin(card);
			card.animate().translationY(0).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					inAction = false;
				}
			});
			return;
		}
		int parentHeight = ((View) card.getParent()).getHeight();
		// An upward exit moves the card's bottom to the parent's top, and a downward exit moves
		// its top to the parent's bottom, so the card ends fully outside.
		card.animate().translationY(dy < 0 ? -card.getBottom() : parentHeight - card.getTop())
				.setDuration(ANIM_DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						inAction = false;
						// This runs before the side callback, so the adapter item is removed
						// before the exit side is reported.
						listener.onCardExited();
						if (dy < 0) {
							listener.topExit(dataObject);
						} else {
							listener.bottomExit(dataObject);
						}
					}
				});
	}
}
