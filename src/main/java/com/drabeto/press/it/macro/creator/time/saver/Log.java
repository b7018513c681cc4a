/*
 * Forwards each call to android.util.Log at the same level only while isDebugMode is true,
 * returning the platform call's result; otherwise nothing is written and 0 is returned.
 */
package com.drabeto.press.it.macro.creator.time.saver;

public class Log {
	/**
	 * Public and mutable, so setting it false at run time silences every level at once.
	 */
	public static boolean isDebugMode = true;

	public static int d(String tag, String message){
		if (isDebugMode) {
			return android.util.Log.d(tag, message);
		}
		return 0;
	}

	public static int e(String tag, String message){
		if (isDebugMode) {
			return android.util.Log.e(tag, message);
		}
		return 0;
	}

	public static int e(String tag, String message, Throwable t){
		if (isDebugMode) {
			return android.util.Log.e(tag, message, t);
		}
		return 0;
	}

	public static int d(String tag, String message, Throwable t){
		if (isDebugMode) {
			return android.util.Log.d(tag, message, t);
		}
		return 0;
	}


	public static int v(String tag, String message, Throwable t){
		if (isDebugMode) {
			return android.util.Log.v(tag, message, t);
		}
		return 0;
	}

	public static int v(String tag, String message){
		if (isDebugMode) {
			return android.util.Log.v(tag, message);
		}
		return 0;
	}

	public static int i(String tag, String message){
		if (isDebugMode) {
			return android.util.Log.i(tag, message);
		}
		return 0;
	}

	public static int w(String tag, String message){
		if (isDebugMode) {
			return android.util.Log.w(tag, message);
		}
		return 0;
	}

	public static int w(String tag, String message, Throwable t){
		if (isDebugMode) {
			return android.util.Log.w(tag, message, t);
		}
		return 0;
	}
}
