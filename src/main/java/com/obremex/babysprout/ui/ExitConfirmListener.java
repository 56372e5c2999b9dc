/*
 * Holds the desktop it is given and finishes it on any button it is attached to, whichever button
 * was pressed.
 */
package com.obremex.babysprout.ui;

import android.content.DialogInterface;

/**
 * The exit dialog's OK button: finishes the desktop.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    final DesktopActivity activity;

    ExitConfirmListener(DesktopActivity desktopActivity) {
        activity = desktopActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.finish();
    }
}
