package com.obremex.babysprout.chart;

import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;

import com.obremex.babysprout.R;
import com.obremex.babysprout.db.BabyDataManager;

import java.lang.ref.WeakReference;

/**
 * Updates the title logo (message 4) or the general info text of a {@link BabyFragment}.
 */
class UpdateHandler extends Handler {

	private WeakReference<BabyFragment> fragmentRef;

	public UpdateHandler(BabyFragment fragment) {
		fragmentRef = new WeakReference<BabyFragment>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {

		// The weak reference lets the fragment be collected while messages are still queued.
		// Messages that arrive after that are dropped.
		BabyFragment fragment = fragmentRef.get();
		if (fragment == null) {
			return;
		}

		// Only what == 4 updates the logo; every other code refreshes the summary and suggestions.
		if (msg.what == 4) {
			if (BabyDataManager.hasUnclaimed()) {
				StateListDrawable stat = new StateListDrawable();
				stat.addState(
						new int[] { android.R.attr.state_pressed },
						fragment.rootView
								.getResources()
								.getDrawable(
										R.drawable.bbt_logo_title_dotted_pressed));
				// The empty state set matches every state, so it must be added after the pressed
				// state to act as the fallback.
				stat.addState(
						new int[] {},
						fragment.rootView.getResources().getDrawable(
								R.drawable.bbt_logo_title_dotted_normal));
				fragment.logoView.setImageDrawable(stat);
			} else {
				fragment.logoView.setImageResource(R.drawable.bbt_logo_title_normal);
			}
		} else {
			fragment.refreshInfo();
		}
	}
}
