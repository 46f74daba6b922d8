/*
 * Converts a vault item into a conversation descriptor with
 * ConversationConverter.toConversationDescriptor, wrapped as a stateless Function1.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.conversation.ConversationConverter;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationMessageManagerLambda74 implements Function1 {

    private static final InternalConversationMessageManagerLambda74 instance = new InternalConversationMessageManagerLambda74();

    private InternalConversationMessageManagerLambda74() {}

    @Override
    public Object apply(final Object item) {
        // The argument must be a VaultItem; otherwise the cast throws ClassCastException before
        // any conversion.
        return ConversationConverter.toConversationDescriptor((VaultItem) item);
    }

    public static Function1 lambdaFactory$() {
        // Every call returns the same instance, so repeated requests share one object.
        return instance;
    }
}
