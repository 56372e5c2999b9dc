/*
 * Sync callback that LoginHandler registers after a login with no known baby. Success unregisters
 * it, then opens CreateBabyActivity if there is still no baby id and DesktopActivity otherwise.
 * Failure unregisters it and posts a -1 message carrying a sync-failure text to the activity's
 * presenter.
 */
package com.obremex.babysprout.ui;

import android.content.Intent;
import android.os.Message;

import com.obremex.babysprout.api.SyncCallback;
import com.obremex.babysprout.api.SyncManager;
import com.obremex.babysprout.db.BabyDataManager;

class LoginSyncListener implements SyncCallback {

    final LoginHandler handler;

    LoginSyncListener(LoginHandler loginHandler) {
        this.handler = loginHandler;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {

        SyncManager.getInstance().removeListener(handler.syncListener);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checked again after the sync; -1 still means that no baby is selected.
        if (BabyDataManager.getCurrentBabyId() == -1) {
            intent.setClass(handler.activity, CreateBabyActivity.class);
        } else {
            intent.setClass(handler.activity, DesktopActivity.class);
        }
        handler.activity.startActivity(intent);
        handler.activity.finish();

    }

    @Override
    public void onFailure() {
        // Unregistered here too; a retried login registers it again.
        SyncManager.getInstance().removeListener(handler.syncListener);
        Message msg = new Message();
        msg.what = -1;
        msg.obj = "与服务器同步数据失败";
        handler.activity.presenter.sendMessage(msg);
    }
}
