/*
 * Holds two process-wide static switches, both off by default; isDebug gates every Logger method
 * except LogChannle.
 */
package com.fensario.net.utils;

/**
 * 是否打印日志
 */
public class Debug {

	public static boolean isDebug = false;
	public static boolean isReciviceOnUiTHread = false;
	
	public static void setIsDebug(boolean isdebug) {
		Debug.isDebug = isdebug;
	}
	
	public static void setIsOnUiThread(boolean isonUithread) {
		Debug.isReciviceOnUiTHread = isonUithread;
	}
}
