/*
 * Implements the project's Function1 as a stateless accessor that returns the inbound queue id of
 * a ConversationKeys argument.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.conversation.ConversationKeys;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationMessageManagerLambda16 implements Function1 {
    private static final InternalConversationMessageManagerLambda16 instance = new InternalConversationMessageManagerLambda16();

    private InternalConversationMessageManagerLambda16() {
    }

    public static Function1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object arg1) {
        // The cast comes first, so any other argument type throws ClassCastException, and a null
        // argument throws NullPointerException on the getter call.
        return ((ConversationKeys) arg1).getInboundQueueId();
    }
}
