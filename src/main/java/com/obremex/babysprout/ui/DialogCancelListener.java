/*
 * Dialog button listener that cancels the dialog, rather than dismissing it, whichever button was
 * pressed, so any cancel listener on the dialog fires.
 */
package com.obremex.babysprout.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final DesktopActivity activity;

    DialogCancelListener(DesktopActivity desktopActivity) {
        activity = desktopActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
