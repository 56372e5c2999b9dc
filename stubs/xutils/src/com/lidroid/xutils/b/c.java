// Stand-in for the xUtils HTTP failure exception used by the app; written from the app's calls.
package com.lidroid.xutils.b;

/** The error handed to a request callback when the request fails. */
public class c extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * No status code, unlike xUtils's HttpException.
	 */
	public c(String message) {
		super(message);
	}

	public c(String message, Throwable cause) {
		super(message, cause);
	}
}
