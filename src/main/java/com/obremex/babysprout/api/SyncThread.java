/*
 * Runs a thread named SyncData that has its own Looper, and builds a SyncHandler on that thread.
 * run() creates the handler and wakes any waiters. getSyncer() waits on the same monitor until the
 * handler exists, so start() must be called first or getSyncer() never returns.
 */
package com.obremex.babysprout.api;

import android.os.Looper;

public class SyncThread extends Thread {
    final SyncManager manager;
    SyncHandler handler;

    public SyncThread(SyncManager manager) {
        super("SyncData");
        this.manager = manager;
    }

    // Blocks until run() has created the handler on this thread's looper
    public SyncHandler getSyncer() {
        synchronized (this) {
            while (handler == null) {
                synchronized (this) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the loop goes back to waiting.
                        e.printStackTrace();
                    }
                }
            }

        }
        return handler;

    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            handler = new SyncHandler(manager);
            notifyAll();
        }
        // Looper.loop() keeps this thread processing messages until its looper quits, so the
        // handler has to be published before this call.
        Looper.loop();
    }
}
