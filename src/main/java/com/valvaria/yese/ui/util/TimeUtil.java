/*
 * Time helpers for countdowns, token expiry and chat timestamps. paserTime changes the
 * process-wide default time zone, and getShowTime's default-zone formatters then use that zone.
 * Units differ: paserTime and judgeToken take seconds, while getTimeAgo and getShowTime take
 * milliseconds.
 */
package com.valvaria.yese.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 类描述：时间的处理
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	@SuppressLint("SimpleDateFormat")
	public static String paserTime(int lastime) {
		// These three calls set the default zone for the whole process, not just for this method.
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);

		SimpleDateFormat format = new SimpleDateFormat("HH");
		int hour = Integer.parseInt(format.format(new Date(lastime * 1000L)));
		Log.e("tag", "--------" + hour);
		String s = "-1";
		// From 02:00 to 19:59 the result is the time left until 20:00 the same day, and otherwise
		// it is -1. Example: 14:30:15 gives 05:29:45.
		if (hour < 20 && hour >= 2) {
			SimpleDateFormat fData = new SimpleDateFormat("yyyy-MM-dd");
			String start = fData.format(new Date(lastime * 1000L)) + " 20:00:00";
			SimpleDateFormat currentData = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String currentTime = currentData.format(new Date(lastime * 1000L));
			// Both strings are parsed in GMT and the difference is formatted in GMT, so the gap
			// prints as a plain duration with no zone offset.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date d1 = null;
			Date d2 = null;
			try {
				d1 = df.parse(start);
				d2 = df.parse(currentTime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss");
			format1.setTimeZone(TimeZone.getTimeZone("GMT"));
			s = format1
					.format(new Date((d1.getTime() - d2.getTime()) / 1000 * 1000));
		}
		return s;
	}

	static long dayMillis = 1000l * 60l * 60l * 24l;

	static long hourMillis = 1000l * 60l * 60l;

	static long minuteMillis = 1000l * 60l;

	static long secondMillis = 1000;

	/*
	 * 判断签名是否过期
	 */
	public static boolean judgeToken(String token) {
		Log.e("tag", "过期时间" + "===" + token);
		Log.e("tag", "当前时间" + "===" + System.currentTimeMillis());
		// The token holds the expiry in seconds, and it counts as expired once that time in
		// milliseconds is at or before now. A non-numeric token throws NumberFormatException.
		long pastTime = Long.parseLong(token);
		return pastTime * 1000 - System.currentTimeMillis() <= 0;
	}

	/**
	 * 得到距今的小时数或天数
	 * 
	 */
	public static String getTimeAgo(String stime) {
		long time;
		try {
			time = Long.parseLong(stime);
		} catch (Exception e) {
			// If parsing fails, the dots are stripped and the rest is parsed again, so 1234.567
			// becomes 1234567.
			time = Long.parseLong(stime.replace(".", ""));
		}
		// Hours are truncated, and from 24 upward they turn into whole days, so 30 hours gives 1天前
		// and 5 hours gives 5小时前.
		long hours = (System.currentTimeMillis() - time) / 3600000;
		if (hours >= 24) {
			return hours / 24 + "天前";
		} else {
			return hours + "小时前";
		}
	}

	// 将带有上午/下午/晚上的时间转换为24小时制
	public static String getIMTime(String date) {
		// Reads a two-character label, one separator and HH:mm, so labelled input needs at least
		// eight characters. Example: 下午 03:25 gives 15:25.
		String temp = date.substring(0, 2);
		if (temp.equals("晚上") || temp.equals("下午")) {
			int hour = Integer.parseInt(date.substring(3, 5));
			hour += 12;
			temp = date.substring(5, 8);
			date = hour + temp;
		}
		// After the afternoon branch, temp holds the minutes part, so this morning check cannot
		// also fire.
		if (temp.equals("上午")) {
			date = date.substring(3, 8);
		}
		return date;

	}

	public static String getShowTime(Context context, long oldtime) {
		SimpleDateFormat timeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String time = timeFormat.format(oldtime);
		Calendar calendar = Calendar.getInstance();
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		Date nowDate = null;
		String s = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.setTimeZone(TimeZone.getDefault());
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		dateTimeFormat.setTimeZone(TimeZone.getDefault());
		nowDate = new Date();
		try {
			String newDate = dateFormat.format(nowDate);
			newDate = newDate + " 00:00:00";
			Date today = dateTimeFormat.parse(newDate);
			String oldDate = time.substring(0, 4);
			// A different year yields yyyy-MM-dd HH:mm, and the same day yields only the time,
			// which keeps the leading space at index 10.
			if ((nowDate.getYear() + 1900 + "").equals(oldDate)) {
				if (newDate.substring(5, 10).equals(time.substring(5, 10))) {
					s += time.substring(10, time.length() - 3);
				} else {
					String t = time.substring(0, 10);
					t = t + " 00:00:00";
					// Day distance between the two midnights: 1 gives 昨天, 2 to 6 gives a weekday
					// name, and 7 or more gives the date.
					long difference = today.getTime() - dateTimeFormat.parse(t).getTime();
					int day = (int) (difference / dayMillis);
					s = "";
					if (day < 2) {
						if (day == 1) {
							s = "昨天";
						}
					} else if (day >= 2 && day <= 6) {
						// 往前推算到上一周时补足7天
						day = week - day;
						// Calendar counts Sunday as 1. Example: on a Monday (2), 4 days back gives
						// -2, which wraps to 5, Thursday.
						if (day <= 0) {
							day += 7;
						}
						switch (day) {
						case 1:
							s = "星期日";
							break;
						case 2:
							s = "星期一";
							break;
						case 3:
							s = "星期二";
							break;
						case 4:
							s = "星期三";
							break;
						case 5:
							s = "星期四";
							break;
						case 6:
							s = "星期五";
							break;
						case 7:
							s = "星期六";
							break;
						}
					} else {
						s += time.substring(0, 4)+"-";
						Log.e("tag", "time===========" + time);
						// Leading zeros of the month and day are dropped, so a month of 03 prints
						// as 3.
						if (time.substring(5, 6).equals("0"))
							s += time.substring(6, 7)+"-";//字符串拼接
						else
							s += time.substring(5, 7)+"-";

						if (time.substring(8, 9).equals("0"))
							s += time.substring(9, 10) + "";
						else
							s += time.substring(8, 10) + "";
					}
				}
			} else {
				s += time.substring(0, time.length() - 3);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			s += time.substring(0, time.length() - 3);
		}
		return s;
	}
}
