/*
 * Turns a server's rendezvous respond result into an Observable: a registered result emits its
 * encrypted responder info, while an unknown-tag or rejected result fails with a general client
 * error describing which case occurred. The visitor dispatches each result variant to exactly one
 * branch.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.EncryptedResponderInfo;
import com.brinelia.common.RendezvousRespondResult;
import com.brinelia.common.RendezvousResponseRegistered;
import com.brinelia.common.RendezvousResponseRejected;
import com.brinelia.common.RendezvousResponseUnknownTag;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;

import rx.Observable;

public class RendezvousRespondValidator {

    public static ErrorInfoWrapperException validationError(final String message) {
        // Wraps the message as a single ErrorInfo with the general client error code and an empty
        // set, inside a Sequence, so subscribers receive it through onError.
        Sequence<ErrorInfo> errors = Sequence.create(new ErrorInfo(ErrorInfo.GENERAL_CLIENT_ERROR, message,
            Set.empty()));
        return new ErrorInfoWrapperException(errors);
    }

    public static Observable<EncryptedResponderInfo> validateRespond(RendezvousRespondResult rendezvousRespondResult) {
        return rendezvousRespondResult.acceptVisitor(new RendezvousRespondResult.Visitor<Observable<EncryptedResponderInfo>>() {

            @Override
            public Observable<EncryptedResponderInfo> visitRendezvousResponseRegistered(RendezvousResponseRegistered rendezvousResponseRegistered) {
                // Emits the encrypted info once, then completes.
                return Observable.just(rendezvousResponseRegistered.getInfo());
            }

            @Override
            public Observable<EncryptedResponderInfo> visitRendezvousResponseUnknownTag(
                    RendezvousResponseUnknownTag rendezvousResponseUnknownTag) {
                // This result carries no responder info, so the stream fails immediately instead
                // of emitting.
                return Observable.error(validationError("Rendezvous respond failure: Unknown tag"));
            }

            @Override
            public Observable<EncryptedResponderInfo> visitRendezvousResponseRejected(RendezvousResponseRejected rendezvousResponseRejected) {
                return Observable.error(validationError("Rendezvous respond failure: Rejected"));
            }

        });
    }

}
