/*
 * Draws a faint full ring and, over it, an arc whose sweep is proportional to curProgress out of
 * 100. setCurProgress stores the value and redraws, and the arc starts at -90 degrees, the top,
 * and runs clockwise.
 */
package com.valvaria.yese.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valvaria.yese.R;

/**
 * A ring that fills clockwise from the top with the progress (0..100) over a faint full circle.
 */
public class CircleProgress extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int curProgress;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getResources().getDimension(R.dimen.circle_progress_stroke));
	}

	public void setCurProgress(int curProgress) {
		this.curProgress = curProgress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = paint.getStrokeWidth() / 2;
		// The oval is inset by half the stroke width so the stroke stays inside the view.
		oval.set(half, half, getWidth() - half, getHeight() - half);
		paint.setColor(getResources().getColor(R.color.circle_progress_back));
		canvas.drawOval(oval, paint);
		paint.setColor(getResources().getColor(R.color.circle_progress));
		// The sweep is progress out of 100 times 360, so 25 gives 90 degrees, from the top to the
		// right.
		canvas.drawArc(oval, -90, curProgress * 360 / 100f, false, paint);
	}
}
