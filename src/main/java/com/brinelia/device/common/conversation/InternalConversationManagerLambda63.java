/*
 * Binds an InternalConversationManager and a Quadruple into a Function1. Its apply forwards to
 * _lambda$null$63 with the bound Quadruple first and the incoming RequesterKeys second.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.rendezvous.RequesterKeys;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Quadruple;

final class InternalConversationManagerLambda63 implements Function1 {
    private final InternalConversationManager manager;
    private final Quadruple quadruple;

    private InternalConversationManagerLambda63(InternalConversationManager internalConversationManager, Quadruple quadruple) {
        this.manager = internalConversationManager;
        this.quadruple = quadruple;
    }

    @Override
    public Object apply(Object obj) {
        return this.manager._lambda$null$63(this.quadruple, (RequesterKeys) obj);
    }

    /**
     * Returns a fresh instance on every call because the bound manager and Quadruple differ per
     * use, so instances are neither cached nor shared.
     */
    public static Function1 lambdaFactory$(InternalConversationManager manager, Quadruple quadruple) {
        return new InternalConversationManagerLambda63(manager, quadruple);
    }
}
