/*
 * Handles the progress dialog's cancel button. The flag it raises is checked by DownloadThread
 * after each chunk it writes.
 */
package com.obremex.babysprout.update;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{
	final UpdateManager manager;

	DismissDialogListener(UpdateManager manager) {
		this.manager = manager;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stops the running download loop
        manager.cancelled = true;
        dialog.dismiss();
    }
    
}
