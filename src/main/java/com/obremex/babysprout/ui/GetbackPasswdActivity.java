/*
 * Password reset screen in two steps. The user first requests a verification code for an email,
 * then submits the email, a 6-digit code and a new password typed twice. Code requests go through
 * SendVerificationCode and the reset through ResetPassword, both reporting to
 * GetbackPasswdHandler. Each accepted code request disables the code button and starts the
 * ResendCodeTimer. The left title button returns to login.
 */
package com.obremex.babysprout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.babysprout.R;
import com.obremex.babysprout.api.ResetPassword;
import com.obremex.babysprout.api.SendVerificationCode;
import com.obremex.babysprout.util.EmailValidator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class GetbackPasswdActivity extends Activity implements OnClickListener {
	// UI组件
	@ViewInject(R.id.tv_top_title) private TextView titleView;
	@ViewInject(R.id.btn_title_left) private View titleLeftButton;
	@ViewInject(R.id.btn_title_midright) private View titleMidRightButton;
	@ViewInject(R.id.btn_title_right) private View titleRightButton;
	@ViewInject(R.id.et_email_account) private EditText emailInput;
	@ViewInject(R.id.et_verify_code) private EditText verifyCodeInput;
	@ViewInject(R.id.et_passwd) private EditText passwdInput;
	@ViewInject(R.id.et_passwd_confirm) private EditText passwdConfirmInput;
	@ViewInject(R.id.btn_getback_passwd_confirm) Button confirmButton;
	@ViewInject(R.id.btn_verify_code) Button verifyCodeButton;
	@ViewInject(R.id.pb_getback_passwd) ProgressBar progressBar;
	
	public GetbackPasswdHandler presenter;
	/** 控制验证码重新获取的计时器 **/
	private CountDownTimer countDownTimer = new ResendCodeTimer(this, 60000L, 1000L);
	
	/** 初始化UI组件 **/
	private void initViews() {
		this.titleView.setText("找回密码");
		this.titleMidRightButton.setVisibility(View.INVISIBLE);
		this.titleRightButton.setVisibility(View.INVISIBLE);
		this.titleLeftButton.setOnClickListener(this);
		// The confirm button is bound by the OnClick annotation instead, so all three IDs end in
		// the same onClick.
		this.verifyCodeButton.setOnClickListener(this);
	}
	
	@OnClick(R.id.btn_getback_passwd_confirm)
	@Override
	public void onClick(View v) {
		String email; 
		switch(v.getId()) {
		  case R.id.btn_verify_code:
			  email = emailInput.getText().toString();
			  // The email is not trimmed, so a trailing space reaches the validator as typed.
			  if(!EmailValidator.isValidEmail(email))
				  Toast.makeText(this, "请输入注册时所用的邮箱", Toast.LENGTH_LONG).show();
			  else {
				  // Disabled so repeated taps cannot send another code request.
				  this.verifyCodeButton.setEnabled(false);
				  // The timer was built with 60000 ms total and 1000 ms ticks, so this starts a
				  // one-minute countdown ticking each second, and it starts before the request is
				  // sent.
				  countDownTimer.start();
				  new SendVerificationCode(presenter).sendVerificationCode(email).execute();
			  }
			  break;
		  case R.id.btn_getback_passwd_confirm:
			  email = emailInput.getText().toString();
			  String passwd = this.passwdInput.getText().toString();
			  String passwdConfirm = this.passwdConfirmInput.getText().toString();
			  String verifyCode = this.verifyCodeInput.getText().toString();
			  // Checks run in order and stop at the first failure: email, a code of exactly 6
			  // characters, a password of at least 6, then a matching confirmation; e.g. code
			  // 12345 is refused before the password is looked at.
			  if(!EmailValidator.isValidEmail(email)) {
				  Toast.makeText(this, "请输入注册时所用的邮箱", Toast.LENGTH_LONG).show();
			 }else if (verifyCode.length() != 6)
				  Toast.makeText(this, "请输入正确的6位验证码", Toast.LENGTH_LONG).show();
			  else if (passwd.length() < 6)
				  Toast.makeText(this, "密码长度需要至少6个字符", Toast.LENGTH_LONG).show();
			  else if (!passwd.equals(passwdConfirm))
				  Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
			  else {
				this.progressBar.setVisibility(View.VISIBLE);
				getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);					
				getWindow().getDecorView().clearFocus();
				// The button text is blanked while the progress bar is visible.
				this.confirmButton.setText("");
				// 发起请求修改密码
				new ResetPassword(presenter).resetPassword(email, passwd, verifyCode).execute(); 
			  }
			  break;
		  case R.id.btn_title_left: // 返回登录
			Intent intent = new Intent(this, LoginBBTActivity.class);
			// Login opens with FLAG_ACTIVITY_NEW_TASK and this screen is finished, so it does not
			// stay beneath the login screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			break;
		}
	}

	/** Activity需要完成的第一件事情就是初始化 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.getback_passwd);
		
		// 初始化XUtils
		ViewUtils.inject(this);
		presenter = new GetbackPasswdHandler(this);
		
		// 绑定相关UI监听
		initViews();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {   
		super.onWindowFocusChanged(hasFocus); 
	}	
}
