/*
 * Posts the user's contact email and feedback text with a signed Authorization value. With a
 * non-null Handler, the result arrives as message 11, or -1 on error.
 */
package com.obremex.babysprout.api;

import android.os.Handler;

import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

public class Feedback extends HttpApiBase {
	
	public Feedback(Handler handler) {
		super(handler);
	}

	public Feedback submitFeedback(String email, String content) {
		f params = new f();
		
		params.a("Authorization", buildAuthorization("http://api.growth-log.example/feedback"));
		
		params.b("contact", email);
		params.b("content", content);
		
		send(d.POST, "http://api.growth-log.example/feedback", params);
		setRequestCode(11);

		return this;
	}

	@Override
	public void onResponse(String responseInfo) {
	}
}
