// Stands in for datetime.DateTime, the date value the wheel date picker hands to its listener.
package datetime;

import java.util.Calendar;

public class DateTime {
	private final Calendar calendar = Calendar.getInstance();

	public DateTime(int year, int month, int day) {
		calendar.clear();
		calendar.set(year, month - 1, day);
	}
}
