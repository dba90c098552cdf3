/*
 * Formats millisecond and second timestamps into display strings, using the device's default time
 * zone and locale. Most methods build a new SimpleDateFormat on each call. parseTime chooses its
 * pattern through areSameDay and areLastYear.
 */
package com.renvanex.reader.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 转化时间戳为本地时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getDateTime(long time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		return df.format(date);
	}

	/**
	 * 格式化时间
	 * 
	 * @return
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(date);
	}

	/**
	 * 用fileSubfixFormat格式化时间
	 * 
	 * @param fileSubfixFormat
	 * @return
	 */
	public static String formatDate(Date date, String fileSubfixFormat) {
		SimpleDateFormat df = new SimpleDateFormat(fileSubfixFormat);
		return df.format(date);
	}

	public static String formatCalendar(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(calendar.getTime());
	}

	/**
	 * 解析API获得的时间戳
	 * 
	 * @param apiTime
	 * @return
	 */
	public static String parseApiTime(String apiTime) {
		String date = "";
		if (StringUtils.isEmpty(apiTime)) {
			return date;
		}
		// apiTime is in seconds and is multiplied by 1000 for Date, so "60" becomes 60000 ms after
		// the epoch. Long.valueOf throws NumberFormatException on text that is not a number.
		long timestamp = Long.valueOf(apiTime);
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
		date = format.format(new Date(1000 * timestamp));
		return date;
	}

	/**
	 * 解析时间
	 */
	public static String parseTime(Long time) {
		if (time == null) {
			return "";
		}
		SimpleDateFormat format;
		// Times from today show only the hour and minute after the 今日 label. Times in exactly the
		// previous calendar year include the year. Every other date shows month and day only.
		if (areSameDay(new Date(), new Date(time))) {
			format = new SimpleDateFormat("今日 HH:mm");
		} else if (areLastYear(new Date(), new Date(time))) {
			format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		} else {
			format = new SimpleDateFormat("MM月dd日 HH:mm");
		}
		return format.format(new Date(time));
	}

	/**
	 * 判断dateB是否在dateA的上一年
	 * 
	 * @return
	 */
	public static boolean areLastYear(Date dateA, Date dateB) {
		Calendar calDateA = Calendar.getInstance();
		calDateA.setTime(dateA);
		Calendar calDateB = Calendar.getInstance();
		calDateB.setTime(dateB);
		// Only calendar years are compared, so 31 December of last year qualifies when the current
		// date is 1 January, while a date two years back does not.
		return (calDateA.get(Calendar.YEAR) - 1) == calDateB.get(Calendar.YEAR);
	}

	/**
	 * 判断是不是同一天
	 * 
	 * @return
	 */
	public static boolean areSameDay(Date dateA, Date dateB) {
		Calendar calDateA = Calendar.getInstance();
		calDateA.setTime(dateA);
		Calendar calDateB = Calendar.getInstance();
		calDateB.setTime(dateB);
		// The fields are read in the default time zone, so the same two instants can be the same
		// day in one zone and different days in another.
		return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
				&& calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
				&& calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 解析时间
	 * 
	 * @param time
	 * @return
	 */
	public static String parseApiTime(Long time) {
		if (time == null) {
			return "";
		}
		// Unlike the String overload, time here is already in milliseconds and is not multiplied.
		return new SimpleDateFormat("yy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * 解析时间
	 * 
	 * @param time
	 * @return
	 */
	public static String parseApiDay(String time) {
		// The value is in seconds, as in parseApiTime(String), but there is no empty check, so
		// null or empty input throws.
		long timestamp = Long.valueOf(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(1000 * timestamp));
	}

	/**
	 * 时间转换成xxx天前，xxx小时前等
	 * 
	 * @param time
	 * @return
	 */
	public static String converTime(long time) {
		// time is in seconds since the epoch. The thresholds are strict, so exactly 86400 seconds
		// still gives 24小时前, and 60 seconds or less, including future times, gives 刚刚. Example:
		// 7300 seconds ago gives 7300/3600 = 2小时前.
		long second = System.currentTimeMillis() / 1000 - time;
		String timestr = "刚刚";
		long value;
		if (second > 24 * 60 * 60) {
			value = second / (24 * 60 * 60);
			timestr = value + "天前";
		} else if (second > 60 * 60) {
			value = second / (60 * 60);
			timestr = value + "小时前";
		} else if (second > 60) {
			value = second / 60;
			timestr = value + "分钟前";
		}
		return timestr;
	}

	/**
	 * 将时间戳转换为标准日期格式(MM月dd日 HH:mm)
	 * 
	 * @param time
	 * @return
	 */
	public static String getStandardTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		// time is in seconds.
		Date date = new Date(time * 1000L);
		sdf.format(date);
		return sdf.format(date);
	}
}
