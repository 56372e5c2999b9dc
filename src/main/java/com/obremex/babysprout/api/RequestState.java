/*
 * The outcome of one request as read from execute; unfinished is the starting value.
 */
package com.obremex.babysprout.api;

/**
 * The state for requesting service
 */
public	enum RequestState {
	unfinished,
	failed,
	successful
}
