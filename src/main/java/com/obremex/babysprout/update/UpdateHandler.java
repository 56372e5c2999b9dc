/*
 * Turns message codes from the worker threads into UI work on the handler's thread. Code 1 shows
 * the update prompt, 2 refreshes download progress and 3 installs the package.
 */
package com.obremex.babysprout.update;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
    
    final UpdateManager manager;
    
    UpdateHandler(UpdateManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            manager.showUpdateDialog();
            break;
        case 2:
            // The bar's maximum is taken once, from the first progress message.
            if (!manager.progressMaxSet) {
                manager.progressDialog.setMax(manager.totalSize);
                manager.progressMaxSet = true;
            }
            manager.progressDialog.setProgress(manager.downloadedSize);
            break;
        case 3:
            manager.installApk();
            break;
        default:
            break;
        }
    }
}
