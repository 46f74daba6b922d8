package com.brinelia.linguafranca.wire.types;

/**
 * Receives each result of a subscription.
 */
public interface MultiResultListener<T> {
    void accept(Result<T> result);
}
