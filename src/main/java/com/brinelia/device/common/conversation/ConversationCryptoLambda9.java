/*
 * Wraps a ConversationKeys as a Function0 so that its outbound asymmetric key pair is read only
 * when apply runs.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Function0;

final class ConversationCryptoLambda9 implements Function0 {
    private final ConversationKeys keys;

    ConversationCryptoLambda9(final ConversationKeys keys) {
        this.keys = keys;
    }

    public static Function0 create(final ConversationKeys keys) {
        return new ConversationCryptoLambda9(keys);
    }

    @Override
    public Object apply() {
        // Returns the stored reference as is, which may be null because the constructor does not
        // check it.
        return keys.getOutboundKeyPair();
    }
}
