/*
 * Deletes the current access token on the server with a signed DELETE, then wipes the token,
 * secret and user id from UserPrefs.
 */
package com.obremex.babysprout.api;

import com.obremex.babysprout.util.UserPrefs;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

public class Logout extends HttpApiBase {
	public Logout(boolean needToBlock) {
		super(needToBlock);
	}

	public Logout logout() {
		f params = new f();

		String url = "http://api.growth-log.example/token/" + UserPrefs.getInstance().getAccessToken();
		params.a("Authorization", buildAuthorization(url));
		
		send(d.DELETE, url, params);
		
		return this;
	}
	
	@Override
	public void onResponse(String responseInfo) {
	}
	
	/**
	 * Runs from execute whether or not the request succeeded, and with needToBlock false it runs
	 * before any reply arrives, so local sign-out never waits on the server.
	 */
	@Override
	public void onFinished() {
		// Clear the stored token and user id
		UserPrefs.getInstance().setAccessToken("");
		UserPrefs.getInstance().setTokenSecret("");
		UserPrefs.getInstance().setUserId("");
	}
}
