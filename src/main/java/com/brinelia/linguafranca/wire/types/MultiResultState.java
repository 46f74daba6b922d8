package com.brinelia.linguafranca.wire.types;

/**
 * The client's handle on a running subscription.
 */
public interface MultiResultState {

    /** Stops the subscription; onError hears of a cancellation that could not be sent. */
    void cancel(Transport.Consumer<ErrorInfo> onError);
}
