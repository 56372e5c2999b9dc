/*
 * Singleton logger that writes to the Android log under one fixed tag. Each message is prefixed
 * with the calling thread's name and id and the caller's source file and line. The debug, error
 * and warn methods log only while the static flag is true; the flag starts false.
 */
package com.obremex.babysprout.util;

import android.util.Log;

public class AppLogger {
	private String tag =  "babysprout";
	private static boolean debugEnabled = false;
	private static AppLogger instance = new AppLogger();
	
	private AppLogger() {
	}
	
	public static AppLogger getInstance() {
		return instance;
	}
	
	/**
	 * Walks the current stack from the top. It skips native frames and frames of Thread and of
	 * this class, so the first frame left is the code that called debug, error or warn. Returns
	 * null if no frame qualifies.
	 */
	private String getCallerLocation() {
		String caller = null;
		StackTraceElement[] traces  = Thread.currentThread().getStackTrace();
		if (traces != null) {
			for (int i = 0; i < traces.length; i++) {
				StackTraceElement elem = traces[i];
				if (elem.isNativeMethod())
					continue;
				if (elem.getClassName().equals(Thread.class.getName()))
					continue;
				if (elem.getClassName().equals(AppLogger.class.getName()))
					continue;
				caller = "[" + 
					Thread.currentThread().getName() + "(" + 
						Thread.currentThread().getId() + "): " + 
						elem.getFileName() + ":" + elem.getLineNumber() + 
					"]";
				break;
			}
		}
		return caller;
	}
	
	private String withCallerLocation(String message) {
		String location = getCallerLocation();
		if (null != location) {
			message = location + " - " + message;
		}
		return message;
	}
	
	
	public void debug(String message) {
		if (!debugEnabled)
			return;
		message = withCallerLocation(message);
		Log.d(tag, message);
	}
	
	public void error(String message) {
		if (!debugEnabled)
			return;
		message = withCallerLocation(message);
		Log.e(tag, message);
	}
	
	public void warn(String message) {
		if (!debugEnabled)
			return;
		message = withCallerLocation(message);
		Log.w(tag, message);
	}
}
