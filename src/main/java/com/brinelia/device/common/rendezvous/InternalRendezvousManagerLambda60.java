/*
 * Defers reading the inbound public key: it holds a ConversationKeys and calls getInboundPublicKey
 * on it each time apply() runs, not once at construction.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.conversation.ConversationKeys;
import com.brinelia.device.common.utils.Function0;

final class InternalRendezvousManagerLambda60 implements Function0 {
    private final ConversationKeys conversationKeys;

    private InternalRendezvousManagerLambda60(ConversationKeys conversationKeys) {
        this.conversationKeys = conversationKeys;
    }

    private static Function0 getLambda(ConversationKeys conversationKeys) {
        return new InternalRendezvousManagerLambda60(conversationKeys);
    }

    @Override
    public Object apply() {
        // The key is fetched at call time, so the result is whatever getInboundPublicKey returns
        // at that moment.
        return this.conversationKeys.getInboundPublicKey();
    }

    public static Function0 lambdaFactory$(ConversationKeys conversationKeys) {
        return new InternalRendezvousManagerLambda60(conversationKeys);
    }
}
