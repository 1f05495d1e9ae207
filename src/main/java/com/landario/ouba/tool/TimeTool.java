/*
 * Formats the current time with a new SimpleDateFormat on each call, since that class is not
 * thread-safe. It also issues strictly increasing numeric keys, guarded by the class lock and the
 * shared lastKey.
 */
package com.landario.ouba.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeTool {

	private static long lastKey = 0;

	/**
	 * 唯一键：17 位的毫秒时间 yyyyMMddHHmmssSSS，同一毫秒内递增，按字符串排序即按时间排序
	 */
	public static synchronized String getOnlyKeyStr() {
		long key = Long.parseLong(format("yyyyMMddHHmmssSSS", new Date()));
		// Two calls in the same millisecond, or a clock set back, get the previous key plus one:
		// ...123 then ...124. A 17-digit value fits easily in a long.
		if (key <= lastKey)
			key = lastKey + 1;
		lastKey = key;
		return String.valueOf(key);
	}

	/** 当前日期时间，到毫秒，如 2026-12-15 17:50:48.123 */
	public static String getCurrentDateAndTimeStr() {
		return format("yyyy-MM-dd HH:mm:ss.SSS", new Date());
	}

	/** 消息时间，精确到分钟，如 12-15 17:50 */
	public static String getCurrentShortTime() {
		return format("MM-dd HH:mm", new Date());
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
