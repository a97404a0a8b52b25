/*
 * Static date helpers: parse a dash-separated timestamp, format a date as year-month-day only, and
 * shift a date by whole days in the default time zone.
 */
package com.quarato.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：解析 yyyy-MM-dd-HH-mm-ss，格式化为 yyyy-MM-dd，按天移动日期
 */
public class Tools {

	public static Date StrToDate(String str) {
		try {
			// A new formatter is built on each call, so no formatter instance is shared between
			// threads.
			return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").parse(str);
		} catch (ParseException e) {
			// Unparseable input becomes an unchecked exception whose message is the offending
			// string.
			throw new IllegalArgumentException(str, e);
		}
	}

	public static String DateToStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static Date getDate(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar rolls months and years, so 2014-07-31 plus 1 gives 2014-08-01. A negative count
		// moves the date back.
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}
}
