/*
 * Transport error callback that ends a PublishSubject: each ErrorInfo is wrapped as a one-element
 * sequence in an ErrorInfoWrapperException and sent as onError, so subscribers of the subject see
 * the transport failure as a stream error.
 */
package com.brinelia.device.common.rx;

import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Transport;

import rx.subjects.PublishSubject;

/**
 * Convenience class to receive and forward transport errors to an {@link PublishSubject}
 */
public class SubscriptionTransportErrorConsumer implements Transport.Consumer<ErrorInfo> {

    private final PublishSubject<?> subject;

    public SubscriptionTransportErrorConsumer(final PublishSubject<?> subject) {
        this.subject = subject;
    }

    @Override
    public void accept(ErrorInfo errorInfo) {
        subject.onError(new ErrorInfoWrapperException(Sequence.create(errorInfo)));
    }

}
