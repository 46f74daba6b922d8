/*
 * Holds a result that arrives later. fulfil stores it once and releases the latch, and each
 * accessor blocks on the latch, then delegates to the stored result. The volatile field together
 * with the latch makes the stored result visible to waiting threads.
 */
package com.brinelia.linguafranca.wire.types;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A result that is fulfilled later, once; its accessors wait until it is.
 */
public class PromiseResult<T> implements Result<T> {

    private final CountDownLatch fulfilled = new CountDownLatch(1);
    private volatile Result<T> result;

    public synchronized void fulfil(Result<T> result) {
        if (result == null) throw new IllegalArgumentException("result must not be null");
        // fulfil is synchronized so two concurrent calls can't both pass this check; the second
        // gets IllegalStateException.
        if (this.result != null) throw new IllegalStateException("result already fulfilled");
        this.result = result;
        fulfilled.countDown();
    }

    @Override
    public boolean isSuccess() {
        return await().isSuccess();
    }

    @Override
    public boolean isSuccess(long timeout, TimeUnit timeUnit) throws TimeoutException {
        try {
            // If fulfil has not run within the timeout this throws TimeoutException; otherwise the
            // stored result answers.
            if (!fulfilled.await(timeout, timeUnit)) {
                throw new TimeoutException("No result after " + timeout + " " + timeUnit);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing unchecked, so callers can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        return result.isSuccess();
    }

    @Override
    public boolean isFailure() {
        return await().isFailure();
    }

    @Override
    public T getResult() {
        return await().getResult();
    }

    @Override
    public Sequence<ErrorInfo> getErrors() {
        return await().getErrors();
    }

    private Result<T> await() {
        try {
            fulfilled.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Override
    public String toString() {
        // Reads the field without waiting, so toString never blocks.
        return result == null ? "PromiseResult(pending)" : result.toString();
    }
}
