// Stand-in for the xUtils HTTP request callback used by the app; written from the app's calls.
package com.lidroid.xutils.c.a;

import com.lidroid.xutils.b.c;
import com.lidroid.xutils.c.h;

/** Receives the events of one request, all on the request's worker thread. */
public abstract class d<T> {
	/** The request is starting. */
	public abstract void a();

	/** Bytes sent (uploading) or received so far. */
	public abstract void a(long total, long current, boolean uploading);

	/** A 2xx answer arrived. */
	public abstract void a(h<T> response);

	/** A non-2xx answer or an I/O error. */
	public abstract void a(c error, String message);
}
