package com.brinelia.linguafranca.wire.types;

/**
 * For uniquely identifying a message to/from an endpoint.
 * <p/>
 * Instances must correctly implement hashCode() and equals()
 */
public interface ArgumentsId {

}
