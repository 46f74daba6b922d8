/*
 * A value key made of a return channel id, a service name, an operation name and an arguments id.
 * Its equals and hashCode cover all four fields, so instances can key hash-based collections.
 */
package com.brinelia.linguafranca.wire.types;

public class SubscriptionId {

    /**
     * One shared instance for every id built without arguments, so such ids match each other on
     * argsId because it is the same object.
     */
    private static final ArgumentsId noArgsId = new ArgumentsId() { /* no-args marker */ };

    private final ByteSequence returnChannelId;
    private final String  serviceName;
    private final String  operationName;
    private final ArgumentsId argsId;

    /**
     * There are no null checks here, yet equals and hashCode call methods on every field, so all
     * four fields need non-null values.
     */
    public SubscriptionId(ByteSequence returnChannelId, String serviceName, String operationName, ArgumentsId argsId) {
        this.returnChannelId = returnChannelId;
        this.serviceName = serviceName;
        this.operationName = operationName;
        this.argsId = argsId;
    }

    public SubscriptionId(ByteSequence returnChannelId, String serviceName, String operationName) {
        this.returnChannelId = returnChannelId;
        this.serviceName = serviceName;
        this.operationName = operationName;
        this.argsId = noArgsId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubscriptionId that = (SubscriptionId) o;

        if (!operationName.equals(that.operationName)) return false;
        if (!returnChannelId.equals(that.returnChannelId)) return false;
        if (!serviceName.equals(that.serviceName)) return false;
        if (!argsId.equals(that.argsId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = returnChannelId.hashCode();
        // Folds the four field hashes with multiplier 31 in a fixed order, covering the same
        // fields that equals compares.
        result = 31 * result + serviceName.hashCode();
        result = 31 * result + operationName.hashCode();
        result = 31 * result + argsId.hashCode();
        return result;
    }
}
