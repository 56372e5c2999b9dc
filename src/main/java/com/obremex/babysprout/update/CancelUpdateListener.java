/*
 * Handles the update prompt's cancel button. It does nothing itself, so the dialog just closes and
 * no download starts.
 */
package com.obremex.babysprout.update;

import android.content.DialogInterface;

/**  
     * 稍后更新
     */ 
class CancelUpdateListener implements DialogInterface.OnClickListener{
	final UpdateManager manager;

	CancelUpdateListener(UpdateManager manager) {
		this.manager = manager;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
    
}
