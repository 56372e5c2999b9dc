/*
 * Countdown for the verify-code button: each tick shows the whole seconds left, and on finish the
 * label returns to the get-code text and the button is enabled again.
 */
package com.obremex.babysprout.ui;

import android.os.CountDownTimer;

class ResendCodeTimer extends CountDownTimer {
    final GetbackPasswdActivity activity;

    ResendCodeTimer(GetbackPasswdActivity activity, long time, long interval) {
        super(time, interval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.verifyCodeButton.setText("获取验证码");
        activity.verifyCodeButton.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction; for example, 59,400 ms shows 59.
        activity.verifyCodeButton.setText(millisUntilFinished / 1000 + "秒后重新发送");

    }

}
