/*
 * Immutable routing header of four required fields (return channel id, correlation id, service
 * name and operation name), with equality and hashing over all four. Static helpers make fresh ids
 * of 16 bytes each, drawn from one shared SecureRandom.
 */
package com.brinelia.linguafranca.wire.types;

import java.security.SecureRandom;

/**
 * Says where a message goes and where its answers go back: the return channel, the correlation id
 * that ties answers to their request, and the service and operation invoked.
 */
public class InterchangeHeader {

    private static final SecureRandom random = new SecureRandom();

    private final ByteSequence returnChannelId;
    private final ByteSequence correlationId;
    private final String serviceName;
    private final String operationName;

    public InterchangeHeader(ByteSequence returnChannelId, ByteSequence correlationId, String serviceName, String operationName) {
        if (returnChannelId == null) throw new IllegalArgumentException("returnChannelId must not be null");
        if (correlationId == null) throw new IllegalArgumentException("correlationId must not be null");
        if (serviceName == null) throw new IllegalArgumentException("serviceName must not be null");
        if (operationName == null) throw new IllegalArgumentException("operationName must not be null");
        this.returnChannelId = returnChannelId;
        this.correlationId = correlationId;
        this.serviceName = serviceName;
        this.operationName = operationName;
    }

    /**
     * Sixteen bytes, or 128 bits, drawn fresh on each call; the same length that
     * randomCorrelationId uses.
     */
    public static ByteSequence randomReturnChannelId() {
        return randomBytes(16);
    }

    public static ByteSequence randomCorrelationId() {
        return randomBytes(16);
    }

    /**
     * The shared generator fills a new array, which is then wrapped in a ByteSequence.
     */
    private static ByteSequence randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return new ByteSequence(bytes);
    }

    public ByteSequence getReturnChannelId() {
        return returnChannelId;
    }

    public ByteSequence getCorrelationId() {
        return correlationId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getOperationName() {
        return operationName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InterchangeHeader other = (InterchangeHeader) o;
        // Headers are equal only when all four fields match, so one with a different correlation
        // id is a different header even on the same channel.
        return returnChannelId.equals(other.returnChannelId) && correlationId.equals(other.correlationId)
                && serviceName.equals(other.serviceName) && operationName.equals(other.operationName);
    }

    @Override
    public int hashCode() {
        // Combines the four fields in the same order that equals checks them, so equal headers
        // hash alike.
        int result = returnChannelId.hashCode();
        result = 31 * result + correlationId.hashCode();
        result = 31 * result + serviceName.hashCode();
        result = 31 * result + operationName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Shows the two ids, then the service and operation joined as service.operation.
        return String.format("InterchangeHeader(returnChannelId: %s, correlationId: %s, %s.%s)",
                returnChannelId, correlationId, serviceName, operationName);
    }
}
