/*
 * Turns a Result, awaited with a timeout, into an RxJava 1 Observable that emits its one value and
 * completes, or fails with an ErrorInfoWrapperException built from the Result's errors. The wait
 * runs inside each subscribe call, so the subscribing thread blocks unless a scheduler moves the
 * subscription elsewhere.
 */
package com.brinelia.device.common.rx;

import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.Result;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;

/**
 * Utility class to convert {@link Result} to an {@link Observable}
 */
public final class ResultObservable {

    /**
     * One minute, used when the caller gives no timeout.
     */
    private static final long DEFAULT_TIMEOUT_MILLIS = 60_000L;

    public static <T extends Comparable<T>> Observable<T> from(Result<T> result) {
        return from(result, DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    public static <T extends Comparable<T>> Observable<T> from(Result<T> result, long timeout, TimeUnit timeUnit) {
        return Observable.create(subscriber -> {
            try {
                if (subscriber.isUnsubscribed()) return;
                if (result.isSuccess(timeout, timeUnit)) {
                    subscriber.onNext(result.getResult());
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new ErrorInfoWrapperException(result.getErrors()));
                }
            } catch (TimeoutException e) {
                // A subscriber that left during the wait gets no error.
                if (subscriber.isUnsubscribed()) return;
                subscriber.onError(e);
            }
        });
    }

}
