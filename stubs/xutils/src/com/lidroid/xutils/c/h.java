// Stand-in for the xUtils HTTP response holder used by the app; written from the app's calls.
package com.lidroid.xutils.c;

/** A successful answer; field a holds the body. */
public class h<T> {
	/**
	 * Body only, unlike xUtils's ResponseInfo.
	 */
	public T a;

	public h(T body) {
		this.a = body;
	}
}
