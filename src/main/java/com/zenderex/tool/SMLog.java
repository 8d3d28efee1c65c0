/*
 * Sends a message to the Android log under a tag, stamped with the local time to the millisecond
 * and routed by the given priority level.
 */
package com.zenderex.tool;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SMLog {
	public static void e(String tag, String message){
	}
	public static void e(String tag, Exception ex){
	}
	public static void e(String tag, String message, int level) {
		try {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			// The bracketed stamp is joined with no space, so "ok" becomes "[<stamp>]ok".
			message = "[" + df.format(c.getTime()) + "]" + message;
			if (level == android.util.Log.VERBOSE) {
				android.util.Log.v(tag, message);
			} else if (level == android.util.Log.DEBUG) {
				android.util.Log.d(tag, message);
			} else if (level == android.util.Log.INFO) {
				android.util.Log.i(tag, message);
			} else if (level == android.util.Log.WARN) {
				android.util.Log.w(tag, message);
			} else if (level == android.util.Log.ERROR) {
				android.util.Log.e(tag, message);
			} else {
				// Any other level, such as ASSERT or an arbitrary int, is logged at error
				// priority.
				android.util.Log.e(tag, message);
			}
		} catch (Exception e) {
			// logging never throws to the caller
		}
	}
	

}
