package com.zalbemex.Debug;

import android.util.Log;

/**
 * 디버그모드가 켜져 있을 때만 로깅메시지를 출력합니다
 * */
public class LogZalbemex {
	private static final String TAG = "zalbemex";
	/**
	 * Off by default. Once DebugMode() turns it on, nothing in this class turns it back off.
	 */
	private static boolean isDebug = false;

	public static void d(String msg) {
		if (isDebug) Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug) Log.e(TAG, msg);
	}

	public static void i(String msg) {
		if (isDebug) Log.i(TAG, msg);
	}

	public static void w(String msg) {
		if (isDebug) Log.w(TAG, msg);
	}

	public static void v(String msg) {
		if (isDebug) Log.v(TAG, msg);
	}
	
	/**
	 * 로깅메시지를 출력하는 디버그모드를 켭니다
	 * */
	public static void DebugMode() {
		isDebug = true;
	}
}
