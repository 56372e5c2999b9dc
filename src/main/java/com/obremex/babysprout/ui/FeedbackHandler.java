/*
 * Handles feedback submission messages for FeedbackActivity: 11 shows a thank-you toast and closes
 * the screen, and -1 restores the screen and shows the error text; other codes only reach the base
 * handler.
 */
package com.obremex.babysprout.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

class FeedbackHandler extends Handler {

    private FeedbackActivity activity;

    public FeedbackHandler(FeedbackActivity feedbackActivity) {
        this.activity = feedbackActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 11:
                Toast.makeText(activity, "提交成功，感谢您的反馈！", Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case -1:
                // The sender must put a String in obj; anything else throws ClassCastException
                // here.
                String errorMessage = (String) message.obj;
                // Lets the window take touches again and hides the progress bar so the user can
                // interact with the screen.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();

            default:
                break;
        }
        super.handleMessage(message);
    }

}
