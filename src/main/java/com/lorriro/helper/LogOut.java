/*
 * Passes tag and message unchanged to the matching Log level: debug, info or error.
 */
package com.lorriro.helper;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class LogOut {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
