/*
 * Posts only the trimmed login name, with no Authorization value. The reply body is ignored, and
 * request code 9 marks completion for a Handler.
 */
package com.obremex.babysprout.api;

import android.os.Handler;

import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

public class SendVerificationCode extends HttpApiBase {
	public SendVerificationCode(){
		super();
	}
	
	public SendVerificationCode(Handler handler) {
		super(handler);
	}

	// send verification code
	public SendVerificationCode sendVerificationCode(String username) {
		f params = new f();

		params.b("login", username.trim());
		
		send(d.POST, "http://api.growth-log.example/user/code", params);
		setRequestCode(9);

		return this;
	}

	@Override
	public void onResponse(String responseInfo) {
	}
}
