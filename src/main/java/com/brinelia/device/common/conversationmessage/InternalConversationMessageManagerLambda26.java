/*
 * Adapts ConversationCrypto.decryptInboundMessage to the project's two-argument Function2, taking
 * the ConversationKeys first and the EncryptedConversationItem second.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.EncryptedConversationItem;
import com.brinelia.device.common.conversation.ConversationCrypto;
import com.brinelia.device.common.conversation.ConversationKeys;
import com.brinelia.device.common.utils.Function2;

final class InternalConversationMessageManagerLambda26 implements Function2 {
    private final ConversationCrypto crypto;

    private InternalConversationMessageManagerLambda26(ConversationCrypto crypto) {
        this.crypto = crypto;
    }

    public static Function2 lambdaFactory$(ConversationCrypto crypto) {
        return new InternalConversationMessageManagerLambda26(crypto);
    }

    @Override
    public Object apply(Object arg1, Object arg2) {
        // Swapping the arguments makes the first cast fail with ClassCastException, and the crypto
        // object captured at construction does the decryption for every call.
        return crypto.decryptInboundMessage((ConversationKeys) arg1, (EncryptedConversationItem) arg2);
    }
}
