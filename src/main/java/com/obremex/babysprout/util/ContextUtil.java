/*
 * Application subclass that stores itself statically in onCreate; getInstance returns null before
 * then.
 */
package com.obremex.babysprout.util;

import android.app.Application;

public class ContextUtil extends Application {
	private static ContextUtil instance;
	
	public static ContextUtil getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

}
