// Stand-in for the xUtils database exception used by the app; written from the app's calls.
package com.lidroid.xutils.exception;

/** Thrown when a database operation fails. */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
