// Stand-in for the xUtils HTTP method enum used by the app; written from the app's calls.
package com.lidroid.xutils.c.b;

/** HTTP request methods. */
public enum d {
	/**
	 * Four only; xUtils also has HEAD, OPTIONS, TRACE.
	 */
	GET, POST, PUT, DELETE
}
