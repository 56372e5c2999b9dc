/*
 * Base of every request. A subclass's builder calls send to record the method, URL and params and
 * picks a request code, then execute hands them to http together with an ApiCallback. The
 * constructor fixes how the reply is delivered: with no Handler and blocking set, execute waits on
 * done and returns the final RequestState, while a Handler gets a message instead.
 */
package com.obremex.babysprout.api;

import android.os.ConditionVariable;
import android.os.Handler;

import com.obremex.babysprout.util.CryptoUtil;
import com.obremex.babysprout.util.UserPrefs;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;
import com.lidroid.xutils.e_2;

public abstract class HttpApiBase {
	// http request input
	protected d    method = null;
	private String url    = null;
	private f params = null;
	
	// the states
	RequestState state = RequestState.unfinished;
	ConditionVariable done = new ConditionVariable();
	
	Handler handler;
	int requestCode;
	
	boolean blocking;
	
	protected void send(d method, String url, f params) {
		this.method = method;
		this.url    = url;
		this.params = params;
	}
	
	public abstract void onResponse(String responseInfo);
	
	public String buildAuthorization(String url) {
		String tokenSecret = UserPrefs.getInstance().getTokenSecret();
		String accessToken = UserPrefs.getInstance().getAccessToken();
		
		String authorization = "";
		// With no stored token or secret, the header value is the empty string; a null from
		// UserPrefs would throw here.
		if (!tokenSecret.equals("") && !accessToken.equals("")) {
			int timestamp = (int) (System.currentTimeMillis() / 1000);
			
			String sign = CryptoUtil.signWithBase64Key(tokenSecret, url, Integer.toString(timestamp));
			authorization = CryptoUtil.buildAuthorization(accessToken, timestamp, sign);
		}
		return authorization;
	}
	
	// Without a handler, block until the response arrives
	public HttpApiBase() {
		handler = null;
		blocking = true;
	}
	
	public HttpApiBase(Handler handler) {
		this.handler = handler;
		this.blocking = false;
	}
	
	public HttpApiBase(boolean blocking) {
		handler = null;
		this.blocking = blocking;
	}
	
	public void onFinished() {	
	}
	
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public RequestState execute() {
		RequestState state = RequestState.failed;
		e_2 http = new e_2();
		
		// If no builder called send, nothing is sent and failed is returned.
		if (method != null && url != null && params != null) {
			http.a(5000L);
			http.a(5000);
			http.b(5000);
			
			http.a(method, url, params, new ApiCallback(this));
			
			// if it is blocking mode, wait for response
			if ((handler == null) && blocking) {
				done.block();				
			}
			
			// In non-blocking mode this runs as soon as http.a returns, without waiting for a
			// reply.
			onFinished();
			state = this.state;
		}

		return state;
	}
}
