/*
 * Cancel button handler for the claim dialog; it only cancels the dialog and leaves the record and
 * the list unchanged.
 */
package com.obremex.babysprout.chart;

import android.content.DialogInterface;

class CancelClaimListener implements DialogInterface.OnClickListener
{
    final DataListAdapter adapter;
    CancelClaimListener(DataListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
