/*
 * Draws a dashed white rule under each text line of an editable text field, then lets EditText
 * draw the text over the rules. The paint and dash pattern are built once in the two-argument
 * constructor, and every onDraw pass reuses them.
 */
package com.valvaria.yese.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LineText extends EditText {
	private PathEffect pe = null;
	private Paint paint;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
			setLayoutParams(lp);
			invalidate();
		};
	};

	public LineText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(0);
		// Dash intervals are alternating on and off lengths in pixels: 5 on, 2 off, 5 on, 5 off,
		// with drawing starting 4 pixels into the pattern.
		float[] lines = { 5, 2, 5, 5 };
		pe = new DashPathEffect(lines, 4);
	}

	@SuppressLint({ "DrawAllocation", "NewApi" })
	@Override
	protected void onDraw(Canvas canvas) {
		int right = getRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int height = getHeight();

		int lineHeight = getLineHeight();
		int spcingHeight = (int) getLineSpacingExtra();
		// Only whole lines that fit get a rule; height 200 with padding 10 and 10 and line height
		// 45 gives 180 / 45 = 4 rules.
		int count = (height - paddingTop - paddingBottom) / lineHeight;
		for (int i = 0; i < count; i++) {
			// Each rule sits one line height below the last and is raised by half the extra
			// spacing; with line height 45, top padding 10 and spacing 6, the first rule lies at y
			// = 52.
			int baseline = (i + 1) * lineHeight + paddingTop
					- spcingHeight / 2;
			Path path = new Path();
			path.moveTo(0, baseline);
			path.lineTo(right, baseline);
			paint.setPathEffect(pe);
			canvas.drawPath(path, paint);
		}
		super.onDraw(canvas);
	}

}
