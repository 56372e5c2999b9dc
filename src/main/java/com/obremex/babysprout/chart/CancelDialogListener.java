/*
 * Dialog button handler that just cancels the dialog it belongs to, whatever button index it
 * receives.
 */
package com.obremex.babysprout.chart;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
    final NewDataFragment host;
    CancelDialogListener(NewDataFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
