package com.brinelia.linguafranca.wire.types;

/**
 * Sends a service's answers back to the caller of an operation.
 */
public interface Responder {

    /**
     * One call per answer; several calls for one invocation need isMultiSupported().
     */
    void send(byte[] response, InterchangeHeader interchangeHeader);

    /** Whether this transport can carry more than one answer to one invocation (subscriptions). */
    boolean isMultiSupported();
}
