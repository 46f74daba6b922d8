/*
 * Binds a ConversationCrypto into the project's Function1, so applying it to ConversationKeys
 * returns getSubscribeOutboundOwnershipSignature for them.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.conversation.ConversationCrypto;
import com.brinelia.device.common.conversation.ConversationKeys;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationMessageManagerLambda28 implements Function1 {
    private final ConversationCrypto crypto;

    private InternalConversationMessageManagerLambda28(ConversationCrypto crypto) {
        this.crypto = crypto;
    }

    public static Function1 lambdaFactory$(ConversationCrypto crypto) {
        return new InternalConversationMessageManagerLambda28(crypto);
    }

    @Override
    public Object apply(Object arg1) {
        // This differs from the inbound signature wrapper only in the crypto method called; the
        // argument must be ConversationKeys or the cast throws.
        return crypto.getSubscribeOutboundOwnershipSignature((ConversationKeys) arg1);
    }
}
