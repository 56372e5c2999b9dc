/*
 * Checks a password change on the device and then sends it. The user enters the current password
 * and a new one twice, and the checks run locally first. If they pass, the screen is locked behind
 * a progress bar and a ChangePassword request is sent, carrying the ChangePasswdHandler built in
 * onCreate. onCreate injects the views, creates that handler and wires the back button.
 * Confirm-button taps reach the same onClick through the xUtils @OnClick annotation.
 */
package com.obremex.babysprout.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.babysprout.R;
import com.obremex.babysprout.api.ChangePassword;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ChangePasswdActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.et_origin_pass)
	private EditText originPassEdit;

	@ViewInject(R.id.et_new_pass)
	private EditText newPassEdit;

	@ViewInject(R.id.et_confirm_pass)
	private EditText confirmPassEdit;

	// Title
	@ViewInject(R.id.tv_top_title)
	private TextView titleText;

	@ViewInject(R.id.btn_title_left)
	private View leftButton;

	@ViewInject(R.id.btn_title_midright)
	private View midRightButton;

	@ViewInject(R.id.btn_title_right)
	private View rightButton;

	// View
	@ViewInject(R.id.btn_change_confirm)
	Button confirmButton;

	@ViewInject(R.id.pb_change_passwd)
	ProgressBar progressBar;

	public ChangePasswdHandler controller;

	private void initViews() {
		titleText.setText(getResources().getString(R.string.change_passwd));

		midRightButton.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.INVISIBLE);

		// Only the left title button is wired here; the confirm button reaches onClick through the
		// @OnClick annotation that ViewUtils.inject processes.
		leftButton.setOnClickListener(this);
	}

	@Override
	@OnClick({ R.id.btn_change_confirm })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_change_confirm:
			String originPass = originPassEdit.getText().toString();
			String newPass = newPassEdit.getText().toString();
			String newConfirm = confirmPassEdit.getText().toString();

			// Lengths below 6 are refused and exactly 6 passes, so "abc12" (5 characters) stops
			// here and nothing is sent.
			if (originPass.length() < 6) {
				Toast.makeText(this, "原密码长度需要大于6个字符",
						Toast.LENGTH_LONG).show();
				break;
			}

			if (newPass.length() < 6) {
				Toast.makeText(this, "新密码长度需要大于6个字符", Toast.LENGTH_LONG)
						.show();
				break;
			}

			// The match is exact and case-sensitive. The checks stop at the first failure, so each
			// tap shows at most one toast.
			if (!newPass.equals(newConfirm)) {
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
				break;
			}
			
			progressBar.setVisibility(View.VISIBLE);
			// The whole window ignores touches and focus is dropped, so the fields and buttons
			// can't be used again while the request is in flight.
			getWindow().setFlags(
			        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			getWindow().getDecorView().clearFocus();
			
			confirmButton
					.setText("");
			new ChangePassword(controller).updatePassword(originPass, newPass)
					.execute();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because window features can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.change_passwd);
		ViewUtils.inject(this);

		controller = new ChangePasswdHandler(this);

		initViews();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
