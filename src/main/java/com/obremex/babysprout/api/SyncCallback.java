/*
 * Start, success and failure hooks for a sync operation.
 */
package com.obremex.babysprout.api;

public interface SyncCallback {

    void onStart();

    void onSuccess();

    void onFailure();
}
