/*
 * Turns a rendezvous creation result into an Observable by visiting its concrete kind. A created
 * result emits its expiry set, while an already-exists result fails the stream with an
 * ErrorInfoWrapperException built by validationError.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousAlreadyExists;
import com.brinelia.common.RendezvousCreateResult;
import com.brinelia.common.RendezvousCreated;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import rx.Observable;

public class RendezvousCreateValidator {

    public static ErrorInfoWrapperException validationError(String message) {
        // Wraps a single general client error with an empty set as its third argument.
        Sequence<ErrorInfo> errors = Sequence.create(new ErrorInfo(ErrorInfo.GENERAL_CLIENT_ERROR, message, Set.empty()));
        return new ErrorInfoWrapperException(errors);
    }

    public static Observable<Set<UtcDateTime>> validateCreate(RendezvousCreateResult rendezvousCreateResult) {
        return rendezvousCreateResult.acceptVisitor(new RendezvousCreateResult.Visitor<Observable<Set<UtcDateTime>>>() {
            @Override
            public Observable<Set<UtcDateTime>> visitRendezvousCreated(RendezvousCreated rendezvousCreated) {
                // Emits the expiry set once and then completes.
                return Observable.just(rendezvousCreated.getExpiresAt());
            }

            @Override
            public Observable<Set<UtcDateTime>> visitRendezvousAlreadyExists(RendezvousAlreadyExists rendezvousAlreadyExists) {
                // The duplicate tag is reported as a stream error for the subscriber rather than
                // thrown from this method.
                return Observable.error(
                        RendezvousCreateValidator.validationError("tag already exist")
                );
            }
        });
    }

}
