/*
 * Message handler for DesktopActivity that refreshes the activity's info panel for every message
 * whose what is not 1; message 1 is ignored.
 */
package com.obremex.babysprout.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DesktopHandler extends Handler {


    /**
     * Weak so that a queued message does not keep a finished activity alive; handleMessage returns
     * quietly once it has been cleared.
     */
    private WeakReference<DesktopActivity> activityRef;

    public DesktopHandler(DesktopActivity activity) {
        this.activityRef = new WeakReference<DesktopActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what != 1)
        {

            DesktopActivity context = activityRef.get();
            if (null == context) return;

            context.infoPanel.refresh();

        }

    }
}
