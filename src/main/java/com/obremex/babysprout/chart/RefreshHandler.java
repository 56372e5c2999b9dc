/*
 * Routes refresh messages to the chart fragment on the handler's thread by their what code. Code 1
 * refreshes both gauges, 2 the weight gauge and 3 the height gauge, and codes 2, 3 and 4 also play
 * an alert, so 4 plays the alert alone. Each refresh first updates the holder's text or values and
 * then animates its pointer toward them.
 */
package com.obremex.babysprout.chart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import java.lang.ref.WeakReference;

/**
 * Holds the fragment weakly so a pending message does not keep a closed fragment alive. Messages
 * that arrive after it is collected, or after it has left its activity, are dropped.
 */
class RefreshHandler extends Handler {
    private WeakReference<ChartListFragment> fragmentRef;

    public RefreshHandler(ChartListFragment chartListFragment) {
        this.fragmentRef = new WeakReference<>(chartListFragment);
    }

    @Override
    public void handleMessage(Message message) {
        ChartListFragment chartListFragment = this.fragmentRef.get();
        if (chartListFragment != null && chartListFragment.getActivity() != null) {
            PowerManager powerManager = (PowerManager) chartListFragment.getActivity().getSystemService(Context.POWER_SERVICE);
            boolean screenOn = powerManager.isScreenOn();
            // The alert plays while the fragment is active, or while the screen is off even if the
            // fragment is not active; the gauge updates below need the fragment to be active.
            if ((message.what == 2 || message.what == 3 || message.what == 4) && (chartListFragment.active || !screenOn)) {
                chartListFragment.playAlert();
            }
            if ((message.what == 2 || message.what == 1) && chartListFragment.active) {
                chartListFragment.weightHolder.refreshText();
                chartListFragment.weightHolder.animateRotation(chartListFragment.weightHolder.pointer);
            }
            if ((message.what == 3 || message.what == 1) && chartListFragment.active) {
                chartListFragment.heightHolder.refresh();
                chartListFragment.heightHolder.animateTo(chartListFragment.heightHolder.pointer);
            }
        }
    }
}
