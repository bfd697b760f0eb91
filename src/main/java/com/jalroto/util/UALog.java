/*
 * Writes info and debug lines under the single tag "UALog".
 */
package com.jalroto.util;

import android.util.Log;

/**
 * 桥接层的日志，统一使用一个 tag
 */
public class UALog {

	private static final String TAG = "UALog";

	public static void I(String msg) {
		Log.i(TAG, msg);
	}

	public static void D(String msg) {
		Log.d(TAG, msg);
	}
}
