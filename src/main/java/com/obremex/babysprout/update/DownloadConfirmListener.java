/*
 * Handles the update prompt's confirm button by opening the progress dialog, which in turn starts
 * DownloadThread.
 */
package com.obremex.babysprout.update;

import android.content.DialogInterface;

/**  
     * 选择”更新“，立即更新，显示进度条，开始下载。
     */ 
class DownloadConfirmListener implements DialogInterface.OnClickListener{
	final UpdateManager manager;

	DownloadConfirmListener(UpdateManager manager) {
		this.manager = manager;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.showProgressDialog();
    }
    
}
