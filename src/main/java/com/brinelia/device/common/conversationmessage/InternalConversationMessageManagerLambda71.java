/*
 * Converts a vault item into a conversation message with
 * ConversationMessageConverter.toConversationMessage, exposed as a Function1.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationMessageManagerLambda71 implements Function1 {

    /**
     * The class has no state, so lambdaFactory$ returns this single instance instead of allocating
     * a new one.
     */
    private static final InternalConversationMessageManagerLambda71 instance = new InternalConversationMessageManagerLambda71();

    private InternalConversationMessageManagerLambda71() {}

    @Override
    public Object apply(final Object item) {
        return ConversationMessageConverter.toConversationMessage((VaultItem) item);
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }
}
