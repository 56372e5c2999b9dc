/*
 * A single-method callback. InfoPanel sends 0 when its baby page entry is tapped.
 */
package com.obremex.babysprout.task;

/**
 * Reports how a task ended.
 */
public interface TaskCallback {

    void onResult(int resultCode);
}
