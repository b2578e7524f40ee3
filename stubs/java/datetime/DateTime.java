// Stands in for datetime.DateTime, the date value the wheel date picker hands to its listener; no listener reads it.
package datetime;

public class DateTime {
	public DateTime(int year, int month, int day) {
	}
}
