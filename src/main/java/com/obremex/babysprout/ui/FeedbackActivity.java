/*
 * Feedback form. Contact and content must both be non-empty. On submit it blocks touch, shows the
 * progress bar and sends both through a Feedback request that reports to FeedbackHandler. The left
 * title view closes the screen, and the right title button, bound by the xUtils OnClick
 * annotation, submits.
 */
package com.obremex.babysprout.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.babysprout.R;
import com.obremex.babysprout.api.Feedback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FeedbackActivity extends Activity implements OnClickListener {
	
	// UI组件
	@ViewInject(R.id.tv_title_left) private TextView leftTitleView;
	@ViewInject(R.id.feedback_contact) private EditText contactInput;
	@ViewInject(R.id.feedback_content) private EditText contentInput;
	@ViewInject(R.id.pb_feedback) ProgressBar progressBar;
	
	public FeedbackHandler presenter;

	/** 绑定UI监听 **/
	private void bindListeners() {
		leftTitleView.setOnClickListener(this);
	}

	/**
	 * The right title button reaches this method through the annotation and the left title view
	 * through bindListeners, so both IDs share the switch.
	 */
	@OnClick(R.id.tv_title_right)
	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_title_left:
				finish();
				break;
			case R.id.tv_title_right:
				String contact = contactInput.getText().toString();
				String content = contentInput.getText().toString();	
				
				// Only an exactly empty string is refused; whitespace alone passes because the
				// input is not trimmed.
				if (contact.equals(""))
					Toast.makeText(this, "求个联系方式～", Toast.LENGTH_LONG).show();
				else if (content.equals(""))
					Toast.makeText(this, "求点意见或者建议～", Toast.LENGTH_LONG).show();
				else {
					progressBar.setVisibility(View.VISIBLE);
					// Blocking touch keeps a second tap from sending the same feedback again while
					// the request runs.
					getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE, LayoutParams.FLAG_NOT_TOUCHABLE);					
					getWindow().getDecorView().clearFocus();
					// 发起请求提交反馈
					new Feedback(presenter).submitFeedback(contact, content)
							.execute();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.feedback);
		
		// 初始化XUtils
		ViewUtils.inject(this);
		// Created after injection and before any click can submit, since every Feedback request is
		// built with this handler.
		presenter = new FeedbackHandler(this);
		
		// 绑定相关UI监听
		bindListeners();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
