/*
 * Registration screen. It checks the email format, a password of at least 6 characters and a
 * matching confirmation. It then blocks the window and sends the Register request with
 * RegisterHandler as receiver. The left title button returns to login.
 */
package com.obremex.babysprout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.obremex.babysprout.api.Register;
import com.obremex.babysprout.util.EmailValidator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RegisterActivity extends Activity implements OnClickListener {
	
	// UI组件
	@ViewInject(R.id.tv_top_title) private TextView titleView;
	@ViewInject(R.id.btn_title_left) private View titleLeftButton;
	@ViewInject(R.id.btn_title_midright) private View titleMidRightButton;
	@ViewInject(R.id.btn_title_right) private View titleRightButton;
	@ViewInject(R.id.et_email_account) private EditText emailInput;
	@ViewInject(R.id.et_passwd) private EditText passwdInput;
	@ViewInject(R.id.et_passwd_confirm) private EditText passwdConfirmInput;
	@ViewInject(R.id.btn_register_confirm) Button confirmButton;
	@ViewInject(R.id.pb_register) ProgressBar progressBar;
	
	public RegisterHandler presenter;
	/**
	 * Written on every confirm tap, even when validation fails, so these hold the last values read
	 * from the inputs.
	 */
	String email;
	String passwd;
	
	/** 初始化UI组件 **/
	private void initViews() {
		this.titleView.setText("注    册");
		this.titleMidRightButton.setVisibility(View.INVISIBLE);
		this.titleRightButton.setVisibility(View.INVISIBLE);
		this.titleLeftButton.setOnClickListener(this);
	}

	/**
	 * The confirm button reaches onClick through the annotation, and the left title button through
	 * initViews.
	 */
	@OnClick(R.id.btn_register_confirm)
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		  case R.id.btn_register_confirm:
			  email = emailInput.getText().toString();
			  // Not trimmed, unlike on the login screen, so a password with spaces is checked and
			  // sent as typed.
			  passwd = this.passwdInput.getText().toString();
			  String passwdConfirm = this.passwdConfirmInput.getText().toString();
			  // The first failing check shows its toast and stops; e.g. a valid email with
			  // password 12345 is refused for length before the confirmation is compared.
			  if(!EmailValidator.isValidEmail(email)) {
				  Toast.makeText(this, "请使用有效的email，以便以后找回密码", Toast.LENGTH_LONG).show();
			  }else if(passwd.length() < 6)
				  Toast.makeText(this, "密码长度需要至少6个字符", Toast.LENGTH_LONG).show();
			  else if(!passwd.equals(passwdConfirm))
				  Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
			  else {
				  this.progressBar.setVisibility(View.VISIBLE);
				  getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);					
				  getWindow().getDecorView().clearFocus();
				  // The button label is emptied while the progress bar shows.
				  this.confirmButton.setText("");
				  new Register(presenter).register(email, passwd).execute();
			  }
			  break;
		  case R.id.btn_title_left:
			  Intent intent = new Intent(this, LoginBBTActivity.class);
			  // Login opens with FLAG_ACTIVITY_NEW_TASK and this screen is finished, so it does
			  // not stay beneath the login screen.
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
		setContentView(R.layout.register);
		
		// 初始化XUtils
		ViewUtils.inject(this);
		presenter = new RegisterHandler(this);
		
		// 绑定相关UI监听
		initViews();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {   
		super.onWindowFocusChanged(hasFocus); 
	}	
}
