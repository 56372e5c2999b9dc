/*
 * Handles OK in the out-of-band warning: it saves again with the band check skipped, closes the
 * dialog, then clicks the back view after 200 ms.
 */
package com.obremex.babysprout.chart;

import android.content.DialogInterface;
import android.os.Handler;

class SaveClickListener implements DialogInterface.OnClickListener {
	final NewDataFragment mFragment;

	SaveClickListener(NewDataFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mFragment.saveData(true);
		dialog.dismiss();
		
		Handler handler = new Handler();
		handler.postDelayed(new BackClickRunnable(this), 200);
	}

}
