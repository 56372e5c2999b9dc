/*
 * Builds a signed PUT to the current user's resource that replaces the password. Old and new
 * passwords are both sent as CryptoUtil.md5Base64 of the login name plus the password, and the
 * reply body is ignored.
 */
package com.obremex.babysprout.api;

import android.os.Handler;

import com.obremex.babysprout.util.CryptoUtil;
import com.obremex.babysprout.util.UserPrefs;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

public class ChangePassword extends HttpApiBase {
	public ChangePassword(){
		super();
	}
	
	public ChangePassword(Handler handler) {
		super(handler);
	}

	public ChangePassword updatePassword(String original, String fresh) {
		f params = new f();
		
		String url = "http://api.growth-log.example/user/" + UserPrefs.getInstance().getUserId();
		params.a("Authorization", buildAuthorization(url));
		String username = UserPrefs.getInstance().getLogin();
		// Both hashes prefix the password with the login saved in UserPrefs, so a changed or empty
		// stored login changes both values.
		String base64OriginalPassword = CryptoUtil.md5Base64(username + original);
		String base64FreshPassword = CryptoUtil.md5Base64(username + fresh);
		params.b("origin", base64OriginalPassword);
		params.b("fresh", base64FreshPassword);
		
		send(d.PUT, url, params);
		setRequestCode(3);

		return this;
	}
	
	@Override
	public void onResponse(String responseInfo) {
	}
}
