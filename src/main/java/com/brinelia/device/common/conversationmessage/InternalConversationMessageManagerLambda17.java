/*
 * Adapts the manager's listInbound into a two-argument Function2 that takes ConversationKeys first
 * and a wire Set second and returns the listing result.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.conversation.ConversationKeys;
import com.brinelia.device.common.utils.Function2;
import com.brinelia.linguafranca.wire.types.Set;

final class InternalConversationMessageManagerLambda17 implements Function2 {
    private final InternalConversationMessageManager instance;

    private InternalConversationMessageManagerLambda17(InternalConversationMessageManager instance) {
        this.instance = instance;
    }

    public static Function2 lambdaFactory$(InternalConversationMessageManager instance) {
        return new InternalConversationMessageManagerLambda17(instance);
    }

    @Override
    public Object apply(Object arg1, Object arg2) {
        // Argument order matters: arg1 must be the ConversationKeys and arg2 the Set, otherwise
        // the casts throw ClassCastException.
        return instance.listInbound((ConversationKeys) arg1, (Set) arg2);
    }
}
