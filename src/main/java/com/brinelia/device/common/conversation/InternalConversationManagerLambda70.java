/*
 * Passes each RendezvousDesc to InternalConversationManager._lambda$null$47 through a Function1
 * that holds only the manager, so one instance can be reused for many descriptors.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.rendezvous.RendezvousDesc;
import com.brinelia.device.common.utils.Function1;

final class InternalConversationManagerLambda70 implements Function1 {
    private final InternalConversationManager manager;

    private InternalConversationManagerLambda70(InternalConversationManager internalConversationManager) {
        this.manager = internalConversationManager;
    }

    @Override
    public Object apply(Object obj) {
        // The argument is cast before the call, so a wrong type fails here rather than inside the
        // manager.
        return this.manager._lambda$null$47((RendezvousDesc) obj);
    }

    public static Function1 lambdaFactory$(InternalConversationManager manager) {
        return new InternalConversationManagerLambda70(manager);
    }
}
