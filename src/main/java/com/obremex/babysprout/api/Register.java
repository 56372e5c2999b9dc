/*
 * Creates an account by posting the login name and CryptoUtil.md5Base64 of the login name plus the
 * password, with no Authorization value. Results reach the Handler as message 1, or -1 on error.
 */
package com.obremex.babysprout.api;

import android.os.Handler;

import com.obremex.babysprout.util.CryptoUtil;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends HttpApiBase {
	
	public Register(Handler handler) {
		super(handler);
	}

	// Register with user name and password
	public Register register(String username, String password) {
		f params = new f();
		
		params.b("login", username);
		String base64Password = CryptoUtil.md5Base64(username + password);
		params.b("pass", base64Password);
		
		send(d.POST, "http://api.growth-log.example/user", params);
		
		setRequestCode(1);

		return this;
	}

	/**
	 * Reads login and userId only to check the reply. A JSONException is printed, not rethrown, so
	 * a malformed reply still counts as success.
	 */
	@Override
	public void onResponse(String responseInfo) {
    	try {
			JSONObject json = new JSONObject(responseInfo);
			json.getString("login");
			json.getString("userId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
