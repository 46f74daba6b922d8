package com.brinelia.linguafranca.wire.types;

import java.util.concurrent.TimeUnit;

/**
 * A result that is known when it is created.
 */
public abstract class ImmediateResult<T> implements Result<T> {

    @Override
    public boolean isSuccess(long timeout, TimeUnit timeUnit) {
        return isSuccess();
    }
}
