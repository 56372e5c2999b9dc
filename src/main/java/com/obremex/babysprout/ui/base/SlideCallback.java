/*
 * Callback with a single notification that a slide has completed.
 */
package com.obremex.babysprout.ui.base;

public interface SlideCallback {

	void onComplete();
}
