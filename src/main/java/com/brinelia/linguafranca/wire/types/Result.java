package com.brinelia.linguafranca.wire.types;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The outcome of an operation: a {@link Success} carrying a value or a {@link Failure} carrying errors.
 * A {@link PromiseResult} is fulfilled later; its accessors wait for it.
 */
public interface Result<T> {

    boolean isSuccess();

    boolean isSuccess(long timeout, TimeUnit timeUnit) throws TimeoutException;

    boolean isFailure();

    T getResult();

    Sequence<ErrorInfo> getErrors();
}
