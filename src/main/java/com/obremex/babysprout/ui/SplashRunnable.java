/*
 * Chooses the first screen after the splash. It picks login if any stored credential is empty or
 * the token has expired, create-baby if no baby id is set, and otherwise the desktop, starting a
 * refresh-and-sync first. After a fixed two-second pause it starts the chosen screen on the
 * caller's intent and closes the welcome activity.
 */
package com.obremex.babysprout.ui;

import android.content.Intent;

import com.obremex.babysprout.api.SyncManager;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.util.UserPrefs;

import java.util.Calendar;

class SplashRunnable implements Runnable {

    final WelcomeActivity activity;
    private final Intent intent;

    SplashRunnable(WelcomeActivity welcomeActivity, Intent intent) {
        this.activity = welcomeActivity;
        this.intent = intent;
    }

    @Override
    public void run() {
        String tokenSecret = UserPrefs.getInstance().getTokenSecret();
        String token = UserPrefs.getInstance().getAccessToken();
        String userId = UserPrefs.getInstance().getUserId();
        String endValue = UserPrefs.getInstance().getExpireTime();
        // Expiry is in seconds; an empty value becomes 0, which any current time reaches, so that
        // case routes to login.
        long expireTime = endValue.equals("") ? 0 : Integer.valueOf(endValue);
        long currTime = Calendar.getInstance().getTimeInMillis() / 1000;
        int currentBabyId = BabyDataManager.getCurrentBabyId();
        // Expiry is inclusive: a currTime equal to expireTime counts as expired.
        if (tokenSecret.equals("") || token.equals("") || userId.equals("") || currTime >= expireTime) {
            intent.setClass(activity, LoginBBTActivity.class);
        } else {
            if (currentBabyId == -1)    //没有获取到宝贝ID
            {
                intent.setClass(activity, CreateBabyActivity.class);
            } else {
                intent.setClass(activity, DesktopActivity.class);
                SyncManager.getInstance().refreshAndSync();
            }
        }
        try {
            // The pause applies to all three paths; an interrupt only prints the trace and the
            // screen starts at once.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
