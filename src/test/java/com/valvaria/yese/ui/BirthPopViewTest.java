/*
 * Checks that BirthPopView keeps the day within the chosen month: the day column is set to 31 and
 * the month to 2, and the listener must receive 28 February 1990. NumberPicker.setValue does not
 * notify listeners, so the test calls the month's change listener itself.
 */
package com.valvaria.yese.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.NumberPicker;

import com.valvaria.yese.R;
import com.valvaria.yese.ui.view.BirthPopView;
import com.valvaria.yese.ui.widget.timepicker.DataModel;
import com.valvaria.yese.ui.widget.timepicker.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BirthPopViewTest {
	private String picked;

	@Test
	public void pickedDateReachesTheListenerWithinTheMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BirthPopView pop = new BirthPopView(activity, null);
		pop.setOnClickBirthViewListener(new BirthPopView.ClickListener() {
			public void onClick(DataModel model) {
				picked = model.getYear() + "-" + model.getMonth() + "-" + model.getDay();
			}

			public void finishMask() {
			}
		});
		TimePicker picker = (TimePicker) pop.getContentView().findViewById(R.id.time_picker);
		// Child 1 is the month column, child 2 the day column.
		NumberPicker month = (NumberPicker) picker.getChildAt(1);
		((NumberPicker) picker.getChildAt(2)).setValue(31);
		month.setValue(2);
		// Old value 1, new value 2, as a scroll from January to February reports.
		shadowOf(month).getOnValueChangeListener().onValueChange(month, 1, 2);
		// 1990 is no leap year, so 31 becomes 28; the year is the picker's starting value.
		assertEquals("1990-2-28", picked);
	}
}
