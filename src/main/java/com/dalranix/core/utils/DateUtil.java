/*
 * Holds millisecond constants and text formatting for times. formatToTime renders a playback
 * length as m:ss. format applies a SimpleDateFormat pattern and returns "" on any failure.
 * getMessageTimeStamp places the elapsed time into rounded-up buckets with fixed labels. Within
 * today, past twelve hours, it shows the time of day. Beyond a day, it defers to DateUtils
 * relative strings, then trims any seconds.
 */
package com.dalranix.core.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.dalranix.core.app.ExApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/** 一分钟的秒数 */
	public static final int SECOND_OF_MINUTE = 60;
	public static final long ONE_DAY = DateUtils.DAY_IN_MILLIS;
	public static final long HALF_DAY = DateUtils.DAY_IN_MILLIS / 2;
	public static final long ONE_HOUR = DateUtils.HOUR_IN_MILLIS;
	public static final long ONE_MINUTE = DateUtils.MINUTE_IN_MILLIS;
	public static final long FIVE_MINUTE = ONE_MINUTE * 5;
	public static final long TEN_MINUTE = ONE_MINUTE * 10;
	public static final long HAF_HOUR_MINUTE = ONE_MINUTE * 30;
	public static final long AN_HOUR_MINUTE = ONE_MINUTE * 60;
	public static final long TWO_HOUR_MINUTE = ONE_MINUTE * 120;
	public static final long THREE_HOUR_MINUTE = ONE_MINUTE * 180;
	public static final long FOUR_HOUR_MINUTE = ONE_MINUTE * 240;
	public static final long FIVE_HOUR_MINUTE = ONE_MINUTE * 300;
	public static final long HAF_DAY_MINUTE = ONE_MINUTE * 360;
	public static final long AN_DAY_MINUTE = ONE_MINUTE * 360;

	public static String formatToTime(int millisecond) {
		StringBuffer buffer = new StringBuffer();
		// The added second rounds up: 0 ms gives "0:01", 59999 ms gives 60 s and "1:00", and
		// exactly 60000 ms gives "1:01".
		int second = millisecond / 1000 + 1;
		int minute = second / SECOND_OF_MINUTE;
		buffer.append(minute).append(":");
		second = second % SECOND_OF_MINUTE;
		// Pads seconds to two digits, so 62 s prints "1:02", not "1:2".
		if (second < 10) {
			buffer.append(0);
		}
		buffer.append(second);
		return buffer.toString();
	}

	/**
	 * Returns "" when StringUtil.isEmpty reports the pattern empty, and also when the pattern is
	 * invalid or dateTime is null, since those exceptions are caught.
	 */
	public static String format(String formateString, Long dateTime) {
		try {
			if (StringUtil.isEmpty(formateString, true))
				return "";
			Date date = new Date(dateTime);
			SimpleDateFormat sdf = new SimpleDateFormat(formateString);
			return sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取之前的时间
	 */
	public static CharSequence getMessageTimeStamp(long time) {
		// Cuts at the second colon to drop seconds: a same-day time of "10:30:15" becomes "10:30".
		// The fixed labels contain no colon and pass through unchanged.
		String s = _getMessageTimeStamp(time).toString();
		try {
			int index = s.indexOf(":");
			if (index > -1) {
				index = s.indexOf(":", index + 1);
				if (-1 == index) {
					return s;
				} else {
					return s.substring(0, index);
				}
			} else {
				return s;
			}
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Each bucket labels the next threshold up: 4 minutes elapsed gives the 5-minute label, and 40
	 * minutes gives the 1-hour label. A future time gives a negative difference and falls under
	 * "just now".
	 */
	private static CharSequence _getMessageTimeStamp(long time) {
		final long now = System.currentTimeMillis();
		final long cha = now - time;
		if (cha < ONE_MINUTE) {
			return "刚刚";
		}
		if (cha < ONE_MINUTE * 3) {
			return "3分钟前";
		}
		if (cha < ONE_MINUTE * 5) {
			return "5分钟前";
		}
		if (cha < ONE_MINUTE * 10) {
			return "10分钟前";
		}
		if (cha < ONE_MINUTE * 20) {
			return "20分钟前";
		}
		if (cha < ONE_MINUTE * 30) {
			return "半小时前";
		}
		if (cha < ONE_HOUR) {
			return "1小时前";
		}
		if (cha < ONE_HOUR * 2) {
			return "2小时前";
		}
		if (cha < ONE_HOUR * 3) {
			return "3小时前";
		}
		if (cha < ONE_HOUR * 4) {
			return "4小时前";
		}
		if (cha < ONE_HOUR * 5) {
			return "5小时前";
		}
		if (cha < ONE_HOUR * 6) {
			return "6小时前";
		}
		if (cha < ONE_HOUR * 12) {
			return "半天前";
		}
		// From twelve to twenty-four hours, a time still within today shows its time of day. One
		// from yesterday gets the 24-hour label.
		if (cha < ONE_DAY) {
			if (DateUtils.isToday(time))
				return DateUtils.formatSameDayTime(time, now, DateFormat.FULL, DateFormat.MEDIUM);
			else
				return "24小时前";
		}
		// Needs the application context from ExApplication.Get(). Times within 7 days get a
		// relative day phrase, and older ones get a date.
		return DateUtils.getRelativeDateTimeString(ExApplication.Get(), time,
				ONE_MINUTE, ONE_DAY * 7, DateUtils.FORMAT_ABBREV_RELATIVE);// 7天内
	}
	
	/**
	 * Apart from the first minute, formatSameDayTime returns only the time for today and only the
	 * date for other days.
	 */
	public static CharSequence getMessageRelativeTimeStamp(Context context,
			long time) {
		final long now = System.currentTimeMillis();
		if (now - time < ONE_MINUTE) {
			return "刚刚";
		}
		return DateUtils.formatSameDayTime(time, now, DateFormat.MEDIUM, DateFormat.MEDIUM);
	}
}
