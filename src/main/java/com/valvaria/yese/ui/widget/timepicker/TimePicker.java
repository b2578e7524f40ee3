/*
 * Builds three NumberPicker wheels of equal width in a row, with this view listening to all of
 * them. Any wheel change refits the day wheel to the chosen month and then reports the current
 * values as both a DateTime and a DataModel.
 */
package com.valvaria.yese.ui.widget.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import datetime.DateTime;

/**
 * Three wheels, year, month and day, starting at 1990-1-1; the day wheel follows the month's
 * length. Every change hands the date to the TimePickerListener.
 */
public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
	private final NumberPicker year, month, day;
	private TimePickerListener listener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Years run from 1900 to the current year.
		year = wheel(1900, Calendar.getInstance().get(Calendar.YEAR), 1990);
		month = wheel(1, 12, 1);
		day = wheel(1, 31, 1);
	}

	private NumberPicker wheel(int min, int max, int value) {
		NumberPicker wheel = new NumberPicker(getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setOnValueChangedListener(this);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	public void setTimePickerListener(TimePickerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// GregorianCalendar counts months from 0, hence the minus one, so February 2000 gives 29.
		// NumberPicker lowers a selected day that is above the new maximum down to it.
		day.setMaxValue(new GregorianCalendar(year.getValue(), month.getValue() - 1, 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH));
		if (listener != null) {
			listener.onPick(new DateTime(year.getValue(), month.getValue(), day.getValue()),
					new DataModel(year.getValue(), month.getValue(), day.getValue()));
		}
	}

	public interface TimePickerListener {
		void onPick(DateTime time, DataModel model);
	}
}
