/*
 * Splash screen that shows the welcome layout, then hands a blank Intent flagged
 * FLAG_ACTIVITY_NEW_TASK to a SplashRunnable on a new thread.
 */
package com.obremex.babysprout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.obremex.babysprout.R;

public class WelcomeActivity extends Activity{
	/** Activity需要完成的第一件事情就是初始化 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.welcome);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The runnable works off the main thread, so onCreate returns and the layout can be drawn.
		new Thread(new SplashRunnable(this, intent)).start();
	}
}
