/*
 * Lazily created singleton that stores login, user id, token secret, access token and expiry time
 * as strings in the private "userInfo" preferences file. Each setter writes one key and commits
 * synchronously; each getter returns an empty string for a missing key. The constructor reads the
 * Application from ContextUtil, so the first getInstance call must come after that Application's
 * onCreate.
 */
package com.obremex.babysprout.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;
	
	private static UserPrefs instance;
	private Context context;
	
	private UserPrefs() {
		context = ContextUtil.getInstance();
		prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// One shared editor serves all setters; making the setters synchronized keeps one thread's
		// put and commit from interleaving with another's.
		editor = prefs.edit();
	}
	
	public static synchronized UserPrefs getInstance() {
		if (instance == null) {
			instance = new UserPrefs();
		}
		return instance;
	}
	
	public synchronized void setLogin(String login) {
		editor.putString("login", login);
		editor.commit();
	}
	
	public String getLogin() {
		return prefs.getString("login", "");
	}
	
	public synchronized void setUserId(String userId) {
		editor.putString("userId", userId);
		editor.commit();
	}
	
	public String getUserId() {
		return prefs.getString("userId", "");
	}
	
	public synchronized void setTokenSecret(String tokenSecret) {
		editor.putString("tokenSecret", tokenSecret);
		editor.commit();
	}
	
	public String getTokenSecret() {
		return prefs.getString("tokenSecret", "");
	}
	
	public synchronized void setAccessToken(String accessToken) {
		editor.putString("accessToken", accessToken);
		editor.commit();
	}
	
	public String getAccessToken() {
		return prefs.getString("accessToken", "");
	}

	public synchronized void setExpireTime(String expireTime) {
		editor.putString("expireTime", expireTime);
		editor.commit();
	}
	
	public String getExpireTime() {
		return prefs.getString("expireTime", "");
	}
}
