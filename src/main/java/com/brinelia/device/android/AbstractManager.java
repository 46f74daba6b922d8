/*
 * Base for managers that share an executor and a connectivity check. Subclasses call isOnline,
 * which reports an offline state to the given callback and returns false, and hand work to execute
 * for the injected ExecutorService.
 */
package com.brinelia.device.android;

import java.util.concurrent.ExecutorService;

public abstract class AbstractManager {
    private final ExecutorService mExecutorService;
    private final OnlineChecker mOnlineChecker;

    public AbstractManager(ExecutorService executorService, OnlineChecker onlineChecker) {
        this.mExecutorService = executorService;
        this.mOnlineChecker = onlineChecker;
    }

    protected boolean isOnline(FailureCallback callback) {
        return this.mOnlineChecker.isOnline(callback);
    }

    protected void execute(Runnable runnable)
    {
        this.mExecutorService.execute(runnable);
    }
}
