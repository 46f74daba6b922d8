/*
 * Converts a Guava Optional into an Observable: a present value is emitted as a single item, and
 * an absent one yields either a caller-supplied fallback Observable or an error.
 */
package com.brinelia.device.common.rx;

import com.google.common.base.Optional;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.Sequence;

import rx.Observable;
import rx.functions.Func0;

public final class OptionalObservable {

    public static <T> Observable<T> orElse(Optional<T> optional, Func0<Observable<T>> alternative) {
        if (optional.isPresent()) {
            return Observable.just(optional.get());
        } else {
            // The alternative is built only when the value is absent, so its cost is paid lazily.
            return alternative.call();
        }
    }

    public static <T> Observable<T> orError(Optional<T> optional, final String errorMessage) {
        if (optional.isPresent()) {
            return Observable.just(optional.get());
        } else {
            // Absence becomes one general client error carrying the given message.
            return Observable.error(
                    new ErrorInfoWrapperException(
                            Sequence.create(
                                    new ErrorInfo(ErrorInfo.GENERAL_CLIENT_ERROR, errorMessage)
                            )
                    )
            );
        }
    }

}
