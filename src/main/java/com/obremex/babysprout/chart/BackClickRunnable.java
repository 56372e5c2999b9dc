/*
 * Clicks the host activity's title-bar back view to leave the data screen; it is posted with a
 * delay after a confirmed save.
 */
package com.obremex.babysprout.chart;

import com.obremex.babysprout.R;

class BackClickRunnable implements Runnable {
	final SaveClickListener mListener;

	BackClickRunnable(SaveClickListener clickListener) {
		mListener = clickListener;
	}

	@Override
	public void run() {
		mListener.mFragment.mMainActivity.findViewById(R.id.tv_title_left).performClick();
	}

}
