/*
 * Login screen. requestToken, bound to the login button by xUtils, trims and validates email and
 * password, blocks the window and runs the Login request with LoginHandler as receiver. The
 * underlined new-user and forgot-password links open RegisterActivity or GetbackPasswdActivity and
 * finish this screen.
 */
package com.obremex.babysprout.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.obremex.babysprout.api.Login;
import com.obremex.babysprout.util.EmailValidator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoginBBTActivity extends Activity implements OnClickListener {
	
	// UI组件
	@ViewInject(R.id.login) private EditText loginInput;
	@ViewInject(R.id.passwd) private EditText passwdInput;
	@ViewInject(R.id.btn_login) Button loginButton;
	@ViewInject(R.id.tv_new_user) private TextView newUserView;
	@ViewInject(R.id.tv_forget_passwd) private TextView forgetPasswdView;
	@ViewInject(R.id.pb_login) ProgressBar progressBar;
	
	public LoginHandler presenter;

	/** 初始化UI 用Html实现TextView的下划线效果 **/
	private void initViews() {
		this.newUserView.setOnClickListener(this);
		// Html.fromHtml turns the u tag into an underline, so the plain text looks like a link.
		this.newUserView.setText(Html.fromHtml("<u>新用户</u>"));  
		this.forgetPasswdView.setOnClickListener(this);
		this.forgetPasswdView.setText(Html.fromHtml("<u>忘记密码?</u>")); 
	}

	/** 绑定UI监听 **/
	@OnClick(R.id.btn_login)
	public void requestToken(View v) {
		// Both fields are trimmed, so leading or trailing spaces neither count toward the
		// 6-character minimum nor get sent.
		String email = loginInput.getText().toString().trim();
		String passwd = passwdInput.getText().toString().trim();
				
		if(!EmailValidator.isValidEmail(email))
			Toast.makeText(this, "请输入有效的账号", Toast.LENGTH_LONG).show();
		else if (passwd.length() < 6)
			Toast.makeText(this, "密码长度需要至少6个字符", Toast.LENGTH_LONG).show();
		else {
			this.progressBar.setVisibility(View.VISIBLE);
			// Touch is blocked and focus dropped while the request runs, so no second login can
			// start from the fields or button.
			getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);					
			getWindow().getDecorView().clearFocus();
			// The button label is emptied while the progress bar shows.
			this.loginButton.setText("");
			new Login(presenter).login(email, passwd).execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		  case R.id.tv_new_user: // 注册
			  intent = new Intent(this, RegisterActivity.class);
			  // Each link finishes this screen after starting the next one, so the screens replace
			  // each other instead of stacking.
			  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  startActivity(intent);
			  finish();
			  break;
		  case R.id.tv_forget_passwd:
			  intent = new Intent(this, GetbackPasswdActivity.class);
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
		setContentView(R.layout.login_babytree);
		
		// 初始化XUtils
		ViewUtils.inject(this);
		presenter = new LoginHandler(this);
		
		// 绑定相关UI监听
		initViews();
	}
}
