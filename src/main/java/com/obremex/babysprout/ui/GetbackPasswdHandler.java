/*
 * Reacts to password recovery messages for GetbackPasswdActivity: 9 confirms that the code was
 * emailed, 10 confirms the new password and moves to the login screen, and -1 restores the form
 * and shows the error text.
 */
package com.obremex.babysprout.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

class GetbackPasswdHandler extends Handler {

    private GetbackPasswdActivity activity;

    public GetbackPasswdHandler(GetbackPasswdActivity context) {
        this.activity = context;
    }

    @Override
    public void handleMessage(Message msg) {
        String errorMessage;
        switch (msg.what) {
            case 10:
                Toast.makeText(activity, "新密码已生效，请重新登录", Toast.LENGTH_LONG).show();
                // The new-task flag is added and this activity is finished, so the login screen
                // replaces the recovery screen.
                Intent resetPasswordSuccess = new Intent(activity, LoginBBTActivity.class);
                resetPasswordSuccess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(resetPasswordSuccess);
                activity.finish();
                break;
            case 9:
                Toast.makeText(activity, "验证码已经成功发送到您的邮箱", Toast.LENGTH_LONG).show();
                break;
            case -1:
                // obj must hold the error String; the button label goes back to the reset-password
                // text before the toast.
                errorMessage = (String) msg.obj;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                activity.progressBar.setVisibility(View.GONE);
                activity.confirmButton.setText("重置密码");
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();

            default:
                break;
        }
        super.handleMessage(msg);
    }


}
