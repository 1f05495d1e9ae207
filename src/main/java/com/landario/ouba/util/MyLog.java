/*
 * Wraps android.util.Log. Debug and info output is gated on BuildConfig.DEBUG, and every message
 * passes through String.valueOf, so a null message is logged as the text null.
 */
package com.landario.ouba.util;

import android.util.Log;

import com.landario.ouba.BuildConfig;

/**
 * 日志工具：调试版才输出 debug 与 info 日志，警告与错误总是输出
 */
public class MyLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
