/*
 * When run, sends one back key down and up through Instrumentation, so it has to be started off
 * the main thread, as BabyPageController does.
 */
package com.obremex.babysprout.chart;

import android.app.Instrumentation;
import android.view.KeyEvent;

class BackKeyRunnable implements Runnable {

    final BabyPageController owner;

    BackKeyRunnable (BabyPageController owner) {
        this.owner = owner;
    }
	@Override
	public void run() {
		Instrumentation inst = new Instrumentation();
		inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
