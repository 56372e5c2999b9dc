/*
 * Requests an access token by posting the login name, a timestamp and a signature. It then saves
 * the token, secret, user id and login name in UserPrefs along with an expiry value. With a
 * Handler, the result arrives as message 0, or -1 on error.
 */
package com.obremex.babysprout.api;

import android.os.Handler;

import com.obremex.babysprout.util.CryptoUtil;
import com.obremex.babysprout.util.DeviceInfo;
import com.obremex.babysprout.util.UserPrefs;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends HttpApiBase {
	private String loginName;
	
	public Login(Handler handler) {
		super(handler);
	}

	public Login login(String username, String password) {
		f params = new f();

		// Add the mobile info
		String mobileInfo = DeviceInfo.getMobileInfo();
		params.a("X-Mobile-Info", mobileInfo); 
		
		params.b("login", username);
		
		String base64Password = CryptoUtil.md5Base64(username + password);
		int timestamp = (int) (System.currentTimeMillis() / 1000);
		String timestampString = Integer.toString(timestamp);
		
		params.b("timestamp", timestampString);
		// The password itself is never posted: sign is md5Base64 of the timestamp string followed
		// by md5Base64(username + password), so timestamp 5 and hash H give md5Base64("5" + H).
		String sign = CryptoUtil.md5Base64(timestampString + base64Password);
		
		params.b("sign", sign);
		
		send(d.POST, "http://api.growth-log.example/token", params);
		setRequestCode(0);
		// Kept for onResponse, which stores it as the login.
		this.loginName = username;

		return this;
	}

	@Override
	public void onResponse(String responseInfo) {
		String accessToken = "";
		String tokenSecret = "";
		String createTime  = "";
		String userId = "";
		
		try {
			JSONObject json = new JSONObject(responseInfo);
			accessToken = json.getString("accessToken");
			tokenSecret = json.getString("tokenSecret");
			userId = json.getString("userId");
			createTime = json.getString("createTime");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		UserPrefs.getInstance().setAccessToken(accessToken);
		UserPrefs.getInstance().setTokenSecret(tokenSecret);
		UserPrefs.getInstance().setUserId(userId);
		UserPrefs.getInstance().setLogin(loginName);
		
		// Calculate the expire time
		long expireTime = Integer.valueOf(createTime.trim());
		expireTime += 2419200;
		UserPrefs.getInstance().setExpireTime(String.valueOf(expireTime));
	}
}
