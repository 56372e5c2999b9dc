/*
 * Receives messages about creating a baby for CreateBabyActivity. An error (what -1) unblocks the
 * window and shows the text in obj. Success (what 2) saves any avatar picked in the form under the
 * current baby id, then moves to DesktopActivity.
 */
package com.obremex.babysprout.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.util.AvatarStorage;

class CreateBabyHandler extends Handler {

	/** 上下文引用 **/
	private CreateBabyActivity activity;
	
	public CreateBabyHandler(CreateBabyActivity activity) {
		this.activity = activity;
	}

	/** 接收通知，更新UI记录 **/
	@Override public void handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			// 错误信息处理
			activity.getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
			activity.progressBar.setVisibility(View.GONE);
			Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case 2:
			int babyId = BabyDataManager.getCurrentBabyId();
			// An id of -1 is treated as having no current baby: the handler returns at once, skips
			// super.handleMessage and leaves the form as it is.
			if(babyId != -1) {
				// The photo picked in this form, if any, is saved under the new baby id before the
				// desktop opens.
				if(CreateBabyActivity.avatarBitmap != null) 
					AvatarStorage.saveAvatar(CreateBabyActivity.avatarBitmap, babyId);
				
				Intent intent = new Intent(activity, DesktopActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            activity.startActivity(intent);
	            activity.finish();
			} else
				return;
			break;
		}
		super.handleMessage(msg);
	}
}
