/*
 * Draws its drawable through three matrices: base fits the picture centered in the view, zoom
 * holds the user's scale and pan, and draw is base followed by zoom. Gesture callbacks change zoom
 * and call apply, which rebuilds draw and corrects zoom. The correction leaves no gaps at the
 * edges when the picture is larger than the view and keeps it centered when it is smaller. A new
 * drawable resets the zoom.
 */
package com.valvaria.yese.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted to the view and lets it be zoomed (pinch, or double
 * tap for 2x and back, between 1x and 3x) and moved while zoomed. While zoomed it keeps the drags
 * from the parent (e.g. a ViewPager).
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private final Matrix base = new Matrix(), zoom = new Matrix(), draw = new Matrix();
	private final RectF bounds = new RectF();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The new total scale is clamped to 1..3 and s is the step needed to reach it: at
				// 2.5 with factor 1.4, the target 3.5 becomes 3, so s is 1.2.
				float s = Math.max(1f, Math.min(MAX_SCALE, getScale() * d.getScaleFactor())) / getScale();
				zoom.postScale(s, s, d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A zoomed-in picture goes back to fitted size; a fitted picture doubles around
				// the tap point.
				if (getScale() > 1f) {
					zoom.reset();
				} else {
					zoom.postScale(2f, 2f, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the previous position minus the current one, so the picture
				// moves by their negatives to follow the finger.
				zoom.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
	}

	/**
	 * Returns zoom's x scale, where 1 means fitted size because base does the fitting.
	 */
	private float getScale() {
		float[] v = new float[9];
		zoom.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// zoom can be null here, because ImageView's constructor can set a drawable before this
		// class's fields are initialized.
		if (zoom != null) {
			zoom.reset();
			apply();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	/** Fits the picture, applies the zoom, and keeps the zoomed picture over the view's edges. */
	private void apply() {
		Drawable d = getDrawable();
		// Nothing can be fitted until there is a drawable and a laid-out size; onSizeChanged
		// applies again later.
		if (d == null || getWidth() == 0) {
			return;
		}
		base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		draw.set(base);
		draw.postConcat(zoom);
		bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		draw.mapRect(bounds);
		// Example: a mapped width of 1000 in a view 600 wide, with the left edge at 50, gives -50,
		// which moves the left edge to 0. A picture narrower than the view is centered instead.
		float dx = bounds.width() <= getWidth() ? (getWidth() - bounds.width()) / 2 - bounds.left
				: Math.min(0, -bounds.left) + Math.max(0, getWidth() - bounds.right);
		float dy = bounds.height() <= getHeight() ? (getHeight() - bounds.height()) / 2 - bounds.top
				: Math.min(0, -bounds.top) + Math.max(0, getHeight() - bounds.bottom);
		// Also stored in zoom so the correction carries into later gestures.
		zoom.postTranslate(dx, dy);
		draw.postTranslate(dx, dy);
		setImageMatrix(draw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the picture is zoomed, drags pan it instead of going to the parent.
		getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
