/*
 * Refreshes the stored access token with a PUT request that carries an Authorization header, then
 * parses the JSON reply into UserPrefs. refreshToken() builds the request from the current access
 * token and tags it with request code 12. onResponse stores the new token, the secret, the user id
 * and an expiry time computed from the creation time.
 */
package com.obremex.babysprout.api;

import android.os.Handler;

import com.obremex.babysprout.util.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest extends HttpApiBase {

    public TokenRequest(Handler handler) {
        super(handler);
    }

    public TokenRequest refreshToken() {
        // The current access token forms the last path segment, so a token must already be stored
        // before calling.
        String url = "http://api.growth-log.example/token/" + UserPrefs.getInstance().getAccessToken();

        com.lidroid.xutils.c.f params = new com.lidroid.xutils.c.f();
        params.a("Authorization", buildAuthorization(url));

        send(com.lidroid.xutils.c.b.d.PUT, url, params);
        setRequestCode(12);
        return this;
    }

    @Override
    public void onResponse(String response) {
        String accessToken = "";
        String tokenSecret = "";
        String createTime = "";
        String userId = "";

        // getString throws at the first missing field; the request then fails and the stored
        // token is left as it was.
        try {

            JSONObject token = new JSONObject(response);

            accessToken = token.getString("accessToken");
            tokenSecret = token.getString("tokenSecret");
            userId = token.getString("userId");
            createTime = token.getString("createTime");

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        UserPrefs.getInstance().setAccessToken(accessToken);
        UserPrefs.getInstance().setTokenSecret(tokenSecret);
        UserPrefs.getInstance().setUserId(userId);
        // createTime must be decimal text within int range, or Integer.valueOf throws
        // NumberFormatException after the token, the secret and the user id have already been
        // stored.
        int create = Integer.valueOf(createTime.trim());

        // token expires 28 days (in seconds) after creation
        long expireTime = (create + 2419200);

        // Stored as decimal text; for example, createTime "1000" gives "2420200".
        UserPrefs.getInstance().setExpireTime(String.valueOf(expireTime));
    }
}
