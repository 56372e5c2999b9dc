/*
 * Receives result messages for ChangePasswdActivity on the main thread: what -1 carries an error
 * text in obj and restores the form, and what 3 reports success and closes the activity.
 */
package com.obremex.babysprout.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.obremex.babysprout.R;

class ChangePasswdHandler extends Handler {
	
	private ChangePasswdActivity activity;
	
	public ChangePasswdHandler(ChangePasswdActivity activity) {
		this.activity = activity;
	}

	@Override public void handleMessage(Message msg) {
		switch (msg.what) {
		// Error path: obj must hold a String; the window takes touches again, the spinner is
		// hidden and the confirm label is restored so the form can be sent again.
		case -1:
			// 错误信息处理
			activity.getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
			activity.progressBar.setVisibility(View.GONE);
			activity.confirmButton.setText(R.string.confirm_change);
			Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case 3:
			// 修改成功，关闭页面
			Toast.makeText(activity, "密码修改成功", Toast.LENGTH_LONG).show();
			activity.finish();
			break;
		}
		super.handleMessage(msg);
	}
	
}
