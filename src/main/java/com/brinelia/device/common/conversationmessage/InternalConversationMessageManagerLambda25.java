/*
 * Binds a ConversationCrypto into the project's Function1, so applying it to ConversationKeys
 * yields getSubscribeInboundOwnershipSignature for those keys.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.conversation.ConversationCrypto;
import com.brinelia.device.common.conversation.ConversationKeys;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationMessageManagerLambda25 implements Function1 {
    private final ConversationCrypto crypto;

    private InternalConversationMessageManagerLambda25(ConversationCrypto crypto) {
        this.crypto = crypto;
    }

    /**
     * Each call makes a new wrapper holding the given crypto object, and the wrapper keeps it for
     * its whole life.
     */
    public static Function1 lambdaFactory$(ConversationCrypto crypto) {
        return new InternalConversationMessageManagerLambda25(crypto);
    }

    @Override
    public Object apply(Object arg1) {
        return crypto.getSubscribeInboundOwnershipSignature((ConversationKeys) arg1);
    }
}
