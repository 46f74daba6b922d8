/*
 * Runs a computation eagerly and wraps its value in an Observable, turning any RuntimeException
 * into an error Observable that carries one general client error.
 */
package com.brinelia.device.common.rx;

import com.brinelia.device.common.utils.Function0;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;

import rx.Observable;

public class ObservableError {

    public static <T> Observable<T> trapError(Function0<T> callable) {
        try {
            return Observable.just(callable.apply());
        } catch (RuntimeException e) {
            // The exception message becomes the error text; the exception's type and stack trace
            // are not kept.
            Sequence<ErrorInfo> errors = Sequence.create(new ErrorInfo(ErrorInfo.GENERAL_CLIENT_ERROR, e.getMessage(), Set.empty()));
            return Observable.error(new ErrorInfoWrapperException(errors));
        }
    }

}
