/*
 * Binds a manager and a Quadruple into a Function1 that forwards each RendezvousResponse to
 * _lambda$null$39, with the bound Quadruple passed first.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.RendezvousResponse;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Quadruple;

final class InternalConversationManagerLambda78 implements Function1 {
    private final InternalConversationManager manager;
    /**
     * Fixed at construction, so every response handled by one instance is processed against the
     * same Quadruple.
     */
    private final Quadruple quadruple;

    private InternalConversationManagerLambda78(InternalConversationManager internalConversationManager, Quadruple quadruple) {
        this.manager = internalConversationManager;
        this.quadruple = quadruple;
    }

    @Override
    public Object apply(Object obj) {
        return this.manager._lambda$null$39(this.quadruple, (RendezvousResponse) obj);
    }

    public static Function1 lambdaFactory$(InternalConversationManager manager, Quadruple quadruple) {
        return new InternalConversationManagerLambda78(manager, quadruple);
    }
}
