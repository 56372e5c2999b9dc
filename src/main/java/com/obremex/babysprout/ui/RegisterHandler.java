/*
 * Handles registration messages for RegisterActivity: 0 opens CreateBabyActivity and closes
 * registration, 1 starts a login with the activity's stored email and password, and -1 restores
 * the form and shows the error text from obj.
 */
package com.obremex.babysprout.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.obremex.babysprout.R;

class RegisterHandler extends Handler {

    private RegisterActivity activity;

    public RegisterHandler(RegisterActivity context) {
        this.activity = context;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent;
        String errorMessage;
        switch (msg.what) {
            case 0:
                intent = new Intent(activity, CreateBabyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 1:
                // Login gets activity.presenter as its target, and execute() starts the request
                // with the stored credentials.
                com.obremex.babysprout.api.Login login = new com.obremex.babysprout.api.Login(activity.presenter);
                login.login(activity.email, activity.passwd).execute();
                break;
            case -1:
                errorMessage = (String) msg.obj;
                // Lets the window take touches again, hides the progress bar and resets the button
                // to its next-step label before the toast.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.progressBar.setVisibility(View.GONE);
                activity.confirmButton.setText(R.string.netxt_step);
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
        super.handleMessage(msg);
    }

}
