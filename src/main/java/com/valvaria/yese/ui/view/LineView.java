/*
 * Draws a 4-pixel-high dashed white underline whose width follows the measured width of a linked
 * TextView. setTextView adds a text watcher to that TextView. When the text is non-empty, the
 * watcher shows the line, lets the TextView wrap its content, and sends a message that copies the
 * TextView's measured width into this view 100 ms later. When the text is empty, it hides the line
 * and fixes the TextView at 400 pixels wide.
 */
package com.valvaria.yese.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LineView extends View {
	private Path path = null;
	private PathEffect pe = null;
	private Paint paint = null;
	private TextView textView;
	private int width = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The parent must be a LinearLayout, or this cast throws ClassCastException.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) LineView.this.getLayoutParams();
			lp.width = textView.getMeasuredWidth();
			width = textView.getMeasuredWidth();
			setLayoutParams(lp);
			invalidate();
			Log.e("tag", "lp.width = " + lp.width);
			Log.e("tag", "lpt.width = " + textView.getMeasuredWidth());
		}

	};

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		path = new Path();
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(4);
		float[] lines = { 5, 2, 5, 5 };
		pe = new DashPathEffect(lines, 4);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored, so the line has zero width until the first message copies a
		// width in; its height is a fixed 4 pixels, the stroke width.
		setMeasuredDimension(width, 4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		path.moveTo(0, 0);
		path.lineTo(width, 0);
		paint.setPathEffect(pe);
		canvas.drawPath(path, paint);
	}

	public void setTextView(final TextView textview) {
		textView = textview;
		textview.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e("tag", "count = " + s.length());
				if (s.length() != 0) {
					setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					textview.setLayoutParams(lpt);
					// The delay gives the TextView a layout pass with its new text before its
					// measured width is read.
					handler.sendEmptyMessageDelayed(1, 100);
				} else {
					setVisibility(View.GONE);
					LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT);
					textview.setLayoutParams(lpt);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
}
