/*
 * Builds the left panel once from info_panel and sends its five entries through one click handler.
 * The constructor fills the panel from the current baby. refresh can be called again later to pick
 * up changes, and with no current baby the views keep what they already show. The baby page entry
 * goes back to the caller through the TaskCallback, while the other entries start activities
 * directly from the held activity.
 */
package com.obremex.babysprout.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obremex.babysprout.R;
import com.obremex.babysprout.api.Logout;
import com.obremex.babysprout.db.Baby;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.growth.AgeCalculator;
import com.obremex.babysprout.task.TaskCallback;
import com.obremex.babysprout.ui.ChangePasswdActivity;
import com.obremex.babysprout.ui.CreateBabyActivity;
import com.obremex.babysprout.ui.FeedbackActivity;
import com.obremex.babysprout.ui.LoginBBTActivity;
import com.obremex.babysprout.ui.base.CircularImage;
import com.obremex.babysprout.util.AvatarStorage;

/**
 * The desktop's left panel: the baby's avatar, name and short summary, and the entries for the
 * baby page, edit baby, change password, feedback and log out.
 */
public class InfoPanel implements View.OnClickListener {

	private View panelView;

	private Activity activity;

	/**
	 * Optional. Without it, the baby page entry does nothing.
	 */
	private TaskCallback listener;

	private CircularImage avatar;

	private TextView nameView, summaryView;

	public InfoPanel(Context context, Activity activity) {
		this.activity = activity;
		// Inflated with no parent, so the caller must attach getView to a container itself.
		panelView = LayoutInflater.from(context).inflate(R.layout.info_panel, null);
		avatar = (CircularImage) panelView.findViewById(R.id.info_avatar);
		nameView = (TextView) panelView.findViewById(R.id.info_name);
		summaryView = (TextView) panelView.findViewById(R.id.info_summary);
		panelView.findViewById(R.id.info_baby_page).setOnClickListener(this);
		panelView.findViewById(R.id.info_edit_baby).setOnClickListener(this);
		panelView.findViewById(R.id.info_change_passwd).setOnClickListener(this);
		panelView.findViewById(R.id.info_feedback).setOnClickListener(this);
		panelView.findViewById(R.id.info_logout).setOnClickListener(this);
		// Runs last, after every view field has been set.
		refresh();
	}

	public View getView() {
		return panelView;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	/** 重新读取宝宝的头像、名字和概况 */
	public void refresh() {
		Baby baby = BabyDataManager.getCurrentBaby();
		if (baby == null) {
			return;
		}
		nameView.setText(baby.getNickName());
		summaryView.setText(AgeCalculator.buildShortSummary());
		Bitmap bitmap = AvatarStorage.loadAvatar(baby.getId());
		// When no avatar is stored, the view keeps whatever image it already shows.
		if (bitmap != null) {
			avatar.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_baby_page:
			if (listener != null) {
				// Always reports 0. The listener decides what happens next.
				listener.onResult(0);
			}
			break;
		case R.id.info_edit_baby:
			Intent edit = new Intent(activity, CreateBabyActivity.class);
			edit.putExtra("mode", true);
			// Request code 1 refreshes this panel when the edit returns.
			activity.startActivityForResult(edit, 1);
			break;
		case R.id.info_change_passwd:
			activity.startActivity(new Intent(activity, ChangePasswdActivity.class));
			break;
		case R.id.info_feedback:
			activity.startActivity(new Intent(activity, FeedbackActivity.class));
			break;
		case R.id.info_logout:
			// The DELETE carries the token before Logout.onFinished clears it.
			new Logout(false).logout().execute();
			// The cache and the current baby are cleared right after the request is queued. finish
			// removes the desktop, so back does not return to it after login opens.
			BabyDataManager.clearCache();
			BabyDataManager.setCurrentBaby(null);
			activity.startActivity(new Intent(activity, LoginBBTActivity.class));
			activity.finish();
			break;
		default:
			break;
		}
	}
}
