/*
 * Each method passes String.valueOf(msg), so a null message is logged as the text "null" instead
 * of being handed on as null.
 */
package com.veltero.core;

/**
 * The app's logger: hands on to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable throwable) {
		android.util.Log.e(tag, String.valueOf(msg), throwable);
	}
}
