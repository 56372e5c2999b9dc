/*
 * Routes login outcome messages for LoginBBTActivity. On success (0) with no current baby id, it
 * registers syncListener and asks SyncManager for a sync, and LoginSyncListener then does the
 * navigation. With a baby id, it reloads baby data and the latest weight and height, then opens
 * DesktopActivity directly. On -1 it restores the login form and shows the error text from obj.
 */
package com.obremex.babysprout.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.obremex.babysprout.R;
import com.obremex.babysprout.api.SyncCallback;
import com.obremex.babysprout.api.SyncManager;
import com.obremex.babysprout.db.BabyDataManager;

class LoginHandler extends Handler {

    LoginBBTActivity activity;

    public LoginHandler(LoginBBTActivity loginBBTActivity) {
        this.activity = loginBBTActivity;
    }

    /**
     * There is one instance per handler so that LoginSyncListener can unregister that same object;
     * the listener reads activity only when its callbacks fire, after the constructor has set it.
     */
    SyncCallback syncListener = new LoginSyncListener(this);

    @Override
    public void handleMessage(Message message) {
        // Built for every message but started only in the baby-id branch of case 0.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (message.what) {
            case 0:
                Log.d("LoginBBTActivity", "REQUEST_TOKEN_SUCCESS received");
                if (BabyDataManager.getCurrentBabyId() == -1) {
                    //注册SyncManager同步事件监听器
                    SyncManager.getInstance().addListener(syncListener);
                    SyncManager.getInstance().requestSync();
                } else {
                    BabyDataManager.reload();
                    BabyDataManager.refreshLatestWeight();
                    BabyDataManager.refreshLatestHeight();
                    intent.setClass(activity, DesktopActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
                break;
            case -1:
                String errorMessage = (String) message.obj;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.progressBar.setVisibility(View.GONE);
                activity.loginButton.setText(R.string.login);
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            default:
                break;
        }
        super.handleMessage(message);
    }


}
