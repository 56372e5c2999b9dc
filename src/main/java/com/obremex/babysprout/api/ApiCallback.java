/*
 * Reports one HttpApiBase request's outcome back to its owner: a reply goes through onResponse
 * first, and a reply that makes it throw takes the error path. With no handler, the result lands
 * in owner.state and done opens for a blocking execute. With a handler, only a message is sent.
 */
package com.obremex.babysprout.api;

import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.b.c;
import com.lidroid.xutils.c.h;

class ApiCallback extends com.lidroid.xutils.c.a.d<String> {
	
	final HttpApiBase owner;

	ApiCallback(HttpApiBase owner) {
		this.owner = owner;
	}

	@Override
	public void a(long total, long current, boolean isUploading) {
	}
	
	@Override
	public void a() {
	}

	@Override
	public void a(c exception, String error) {
		if (owner.handler == null) {
			// state is set before done opens, so the waiting execute reads the final value.
			owner.state = RequestState.failed;
			if (owner.blocking)
				owner.done.open();
		}
		else {
			Message message = new Message();
			message.what = -1;
			message.obj = error;
			owner.handler.sendMessage(message);
		}
		Log.d("HttpApiBase", "Error: " + error);
	}

	@Override
	public void a(h<String> responseInfo) {
		try {
			owner.onResponse(responseInfo.a);
		} catch (RuntimeException e) {
			// An answer the request cannot read takes the failure path.
			a(null, e.getMessage());
			return;
		}
		
		if (owner.handler == null) {
			owner.state = RequestState.successful;
			if (owner.blocking)
				owner.done.open();
		}
		else {
			Message message = new Message();
			message.what = owner.requestCode;
			owner.handler.sendMessage(message);
		}
	}
}
