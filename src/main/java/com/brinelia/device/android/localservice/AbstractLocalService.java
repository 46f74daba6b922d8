package com.brinelia.device.android.localservice;

import android.util.Log;

import com.brinelia.device.android.transport.PerThreadApi;
import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.Failure;
import com.brinelia.linguafranca.wire.types.PromiseResult;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractLocalService {

    protected interface WithPromise<T> {
        void doWithPromise(AuthorizedApi api, PromiseResult<T> promiseResult);
    }

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    final private Lock lock = new ReentrantLock();

    /**
     * The API comes from the calling thread's container. func may fulfil the promise at once or
     * later, and the promise is returned either way.
     */
    protected <T> PromiseResult<T> createPromiseResult(final WithPromise<T> func) {
        final AuthorizedApi api = PerThreadApi.getApiContainer().getApi();
        final PromiseResult<T> promiseResult = new PromiseResult<>();
        func.doWithPromise(api, promiseResult);
        return promiseResult;
    }

    protected <T> T withAuthorizedApi(Function1<AuthorizedApi, T> func) {
        final AuthorizedApi api = PerThreadApi.getApiContainer().getApi();
        return func.apply(api);
    }

    /**
     * Utility to convert an exception to a Failure.
     * Only for an ErrorInfoWrapperException can it be successfully handled.
     * All others should be logged and a generic failure returned
     */
    protected <T> Failure<T> toFailure(final Throwable throwable) {
        // Only this type carries ErrorInfo values to pass through. Anything else becomes one
        // GENERAL_CLIENT_ERROR with the exception message appended.
        if (throwable instanceof ErrorInfoWrapperException) {
            ErrorInfoWrapperException e = (ErrorInfoWrapperException) throwable;
            return new Failure<T>(e.getErrors());
        } else {
            final String message = "Expected an ErrorInfoWrapperException but got a unknown exception instead.";
            Log.e(AbstractLocalService.class.getSimpleName(), message, throwable);
            return new Failure<>(
                    Sequence.create(
                            new ErrorInfo(ErrorInfo.GENERAL_CLIENT_ERROR, "Unexpected error. See logs for more information." + throwable.getMessage(), Set.empty())
                    )
            );
        }
    }

    /**
     * Remove the channel stored with the given channelId and, if no other entry
     * refers to the same value, return the result of the callback invoked with it.
     */
    protected boolean onLastRef(final Map<ByteSequence, ByteSequence> refs, final ByteSequence channelId, final Function1<ByteSequence, Boolean> cb) {
        // The entry stays removed even when the callback is not run. An unknown channelId yields
        // false without calling the callback.
        final ByteSequence ref = refs.remove(channelId);
        if (ref != null) {
            int counter = 0;
            // count the remaining entries referring to the same value
            for (ByteSequence value : refs.values()) {
                if (ref.equals(value)) {
                    counter++;
                }
            }

            // nowhere else used
            if (counter == 0) {
                // Example: with {a->x, b->x}, removing a leaves one x, so this returns false.
                // Removing b next leaves none and runs the callback with x.
                return cb.apply(ref);
            }
        }
        return false;
    }

    /**
     * There is one lock per instance. Because it is reentrant, a nested withLock on the same
     * thread does not block.
     */
    protected void withLock(final Runnable runnable) {
        try {
            lock.lock();
            runnable.run();
        } finally {
            lock.unlock();
        }
    }

}
