/*
 * Sets a new password by a PUT of the trimmed login, CryptoUtil.md5Base64 of the trimmed login
 * plus the new password, and the security code, with no Authorization value. The reply body is
 * ignored.
 */
package com.obremex.babysprout.api;

import android.os.Handler;

import com.obremex.babysprout.util.CryptoUtil;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

public class ResetPassword extends HttpApiBase {
	public ResetPassword(){
		super();
	}
	
	public ResetPassword(Handler handler) {
		super(handler);
	}

	// reset password
	public ResetPassword resetPassword(String username, String password, String securityCode) {
		f params = new f();

		// Trimming both here and in the hash keeps the two consistent, so " x " and "x" hash
		// alike.
		params.b("login", username.trim());
		String base64Password = CryptoUtil.md5Base64(username.trim() + password);
		params.b("fresh", base64Password);
		params.b("code", securityCode);
		
		send(d.PUT, "http://api.growth-log.example/user/code", params);
		setRequestCode(10);

		return this;
	}

	@Override
	public void onResponse(String responseInfo) {
	}
}
