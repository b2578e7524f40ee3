/*
 * Three image cards sit stacked at the top center of this layout at 0.4 scale with fixed tilts;
 * the setters load an avatar into one card and fade it in. popOut animates some cards to full
 * size, upright and shifted by page steps. setReadyPullIn jumps all three to such positions and
 * animates them back to rest. Both post onEnd for when their 500 ms animation should be over.
 */
package com.valvaria.yese.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valvaria.yese.R;

/**
 * The box of liked friends: three small tilted cards (back, center, fore) showing avatars. popOut
 * flies them, growing to full size, up to the liked-list pager row (transByY) and apart by one
 * page (transByX); setReadyPullIn puts them where the pager showed them and flies them back in.
 */
public class BoxLayout extends FrameLayout {
	private static final float BOX_SCALE = 0.4f;
	private static final float[] TILT = { -10, 8, 0 };
	private static final int DURATION = 500;
	private final ImageView[] cards = new ImageView[3];
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();

	public BoxLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Cards fly beyond this layout's bounds and would be clipped without this.
		setClipChildren(false);
		int w = getResources().getDimensionPixelSize(R.dimen.collect_card_width);
		int h = getResources().getDimensionPixelSize(R.dimen.collect_card_height);
		for (int i = 0; i < 3; i++) {
			cards[i] = new ImageView(context);
			cards[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			cards[i].setVisibility(INVISIBLE);
			// Pivot at the top center, so scaling keeps a card's top edge and center line fixed.
			cards[i].setPivotX(w / 2f);
			cards[i].setPivotY(0);
			addView(cards[i], new LayoutParams(w, h, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
			rest(cards[i], i);
		}
	}

	public void setBackImage(String url) {
		show(0, url, true);
	}

	public void setCenterImage(String url) {
		show(1, url, true);
	}

	/** animate false: swap the picture without the drop-in effect. */
	public void setCenterImage(String url, boolean animate) {
		show(1, url, animate);
	}

	public void setForeImage(String url) {
		show(2, url, true);
	}

	/** Top of the cards inside this layout. */
	public int getChildTop() {
		// Uses the layout position, which animation translations do not change.
		return cards[0].getTop();
	}

	/** animType 3, 4, 5: one, two, three or more liked friends. */
	public void popOut(int animType, float transByY, float transByX, Runnable onEnd) {
		int n = animType - 2;
		// The front card lands on the current page, the ones behind it on the pages to its right.
		for (int i = 0; i < n; i++) {
			// E.g. animType 4 gives n = 2: the center card lands at page 0 and the back card one
			// transByX to the right. animType 5 puts the fore, center and back cards at 0, 1 and 2
			// pages.
			int card = animType == 3 ? 0 : animType == 4 ? 1 - i : 2 - i;
			fly(cards[card], i * transByX, transByY, 1f, 0).start();
		}
		// onEnd runs after the animation's duration has passed, not from an animator callback.
		postDelayed(onEnd, DURATION);
	}

	/**
	 * animType 6: one friend; 7, 8: two, first or second page current; 9, 10, 11: three or more,
	 * first, last or a middle page current.
	 */
	public void setReadyPullIn(int animType, float transByY, float transByX, Runnable onEnd) {
		// Pages of the back, center and fore cards, counted from the current page.
		int[] pages;
		switch (animType) {
		case 6:
			pages = new int[] { 0, 0, 0 };
			break;
		case 7:
			pages = new int[] { 1, 0, 0 };
			break;
		case 8:
			pages = new int[] { 0, -1, 0 };
			break;
		case 9:
			pages = new int[] { 2, 1, 0 };
			break;
		case 10:
			pages = new int[] { 0, -1, -2 };
			break;
		default:
			pages = new int[] { 1, 0, -1 };
			break;
		}
		// Each card first jumps to full size, upright, at its page, then shrinks back to its
		// tilted rest; e.g. animType 9 puts the back, center and fore cards at 2, 1 and 0 pages
		// right.
		for (int i = 0; i < 3; i++) {
			cards[i].setTranslationX(pages[i] * transByX);
			cards[i].setTranslationY(transByY);
			cards[i].setScaleX(1f);
			cards[i].setScaleY(1f);
			cards[i].setRotation(0);
			fly(cards[i], 0, 0, BOX_SCALE, TILT[i]).start();
		}
		postDelayed(onEnd, DURATION);
	}

	private ViewPropertyAnimator fly(View card, float x, float y, float scale, float rotation) {
		return card.animate().translationX(x).translationY(y).scaleX(scale).scaleY(scale).rotation(rotation)
				.setDuration(DURATION);
	}

	private void rest(View card, int i) {
		card.setScaleX(BOX_SCALE);
		card.setScaleY(BOX_SCALE);
		card.setRotation(TILT[i]);
	}

	private void show(int i, String url, boolean animate) {
		ImageView card = cards[i];
		ImageLoader.getInstance().displayImage(url, card, options);
		card.setVisibility(VISIBLE);
		// With animate false the alpha is left as it was, so the new picture replaces the old one
		// at once.
		if (animate) {
			card.setAlpha(0f);
			card.animate().alpha(1f).setDuration(DURATION);
		}
	}
}
