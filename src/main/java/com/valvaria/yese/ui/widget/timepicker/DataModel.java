/*
 * Immutable holder for the year, month and day that a TimePicker reports, with the month counted
 * from 1 as the wheels show it.
 */
package com.valvaria.yese.ui.widget.timepicker;

/**
 * The date a TimePicker shows; month and day count from 1.
 */
public class DataModel {
	private final int year, month, day;

	public DataModel(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
