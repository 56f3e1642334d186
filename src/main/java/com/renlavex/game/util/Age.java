/*
 * Date helpers that work on "year-month-day" strings. getAge splits both dates on "-" and computes
 * an age by borrowing days and months, and it uses isHave to test which month group the month
 * before the current date falls in. countDays counts whole days between two dates by stepping a
 * Calendar forward.
 */
package com.renlavex.game.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Age {

	public static void main(String args[]) {

	}

	// 比较某个数字是否在这个集合中
	public static boolean isHave(int[] strs, int s) {
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] == s) {
				return true;
			}
		}
		return false;
	}

	// 年龄等于当前时间减去宝宝的出生日期
	public static Object[] getAge(String birthday, String currentTime) {
		Object[] obj = new Object[6];
		String age = "";
		int[] da = { 1, 3, 5, 7, 8, 10, 12 };// 大月
		int[] xiao = { 4, 6, 9, 11 };// 小月
		int day = 0;
		String[] strs1 = birthday.split("-");
		String[] strs2 = currentTime.split("-");
		for (int i = 0; i < strs1.length; i++) {
		}
		int day1 = 0;
		int month1 = 0;
		int year1 = 0;
		int day2 = 0;
		int month2 = 0;
		int year2 = 0;
		// Each date needs three numeric parts after splitting; fewer parts or non-numbers throw.
		day1 = Integer.parseInt(strs1[2].trim());
		month1 = Integer.parseInt(strs1[1].trim());
		year1 = Integer.parseInt(strs1[0].trim());
		day2 = Integer.parseInt(strs2[2].trim());
		month2 = Integer.parseInt(strs2[1].trim());
		year2 = Integer.parseInt(strs2[0].trim());
		int realyear = 0;
		int realmonth = 0;
		int yeartime = 0;
		int monthtime = 0;
		// 生日晚于当前日期（含同年较晚的月日）即未出生
		if (year1 * 10000 + month1 * 100 + day1 > year2 * 10000 + month2 * 100 + day2) {
			age = "未出生";
			obj[0] = age;
		} else {
			// 当前日和生日的日比较，如果当前日小于出生日，则借前1个月的天数，当前月份减去1
			if (day2 >= day1) {
				day = day2 - day1;
				// 当前月和生日的月比较，如果当前月大于出生月
				if (month2 >= month1) {
					realmonth = month2 - month1;
					realyear = year2 - year1;
				} else {
					realmonth = month2 + 12 - month1;
					realyear = year2 - 1 - year1;
				}
			} else {
				// 一月的前一个月是十二月（大月）
				if (isHave(da, month2 - 1) || month2 == 1) {
					day = day2 + 31 - day1;
				} else if (isHave(xiao, month2 - 1)) {
					day = day2 + 30 - day1;
				} else if (month2 - 1 == 2) {
					if ((year2 % 4 == 0 && year2 % 100 != 0) || year2 % 400 == 0) {
						day = day2 + 29 - day1;
					} else {
						day = day2 + 28 - day1;
					}
				}
				// A borrowed month shorter than the birth day counts from its last day: born on the
				// 31st, on 1 March day is 1 (shown as 2天), not negative.
				if (day < day2) {
					day = day2;
				}
				// 当前月和生日的月比较，如果当前月大于出生月
				if (month2 - 1 >= month1) {
					realmonth = month2 - 1 - month1;
					realyear = year2 - year1;
				} else {
					realmonth = month2 + 12 - 1 - month1;
					realyear = year2 - 1 - year1;
				}
			}
			// Day counting includes the current day, so equal dates give 0岁0月1天.
			age = realyear + "岁" + realmonth + "月" + (day + 1) + "天";
			monthtime = realyear * 12 + realmonth + 1;
			// Approximates days using 365 per year and 30 per month.
			yeartime = realyear * 365 + realmonth * 30 + day + 1;
			obj[0] = age;
			obj[1] = yeartime;
			obj[2] = realyear;
			obj[3] = monthtime;
			obj[4] = realmonth;
			obj[5] = day + 1;
		}
		return obj;
	}

	/**
	 * Returns 0 when end is not after begin, or when either date fails to parse. Each loop pass
	 * adds one day, so the cost grows with the span; for example, 2021-01-01 to 2021-01-03 gives
	 * 2.
	 */
	public static int countDays(String begin, String end) {
		int days = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c_b_c = Calendar.getInstance();
		Calendar c_e_c = Calendar.getInstance();
		try {
			c_b_c.setTime(df.parse(begin));
			c_e_c.setTime(df.parse(end));
			while (c_b_c.before(c_e_c)) {
				days++;
				c_b_c.add(Calendar.DAY_OF_YEAR, 1);
			}
		} catch (Exception e) {
		}
		return days;
	}

}
