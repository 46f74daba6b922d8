/*
 * Adapts a Function1 call into InternalConversationManager._lambda$null$66. The manager and a
 * Triple are bound at creation, so each apply supplies only the RequesterKeys argument.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.rendezvous.RequesterKeys;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Triple;

final class InternalConversationManagerLambda62 implements Function1 {
    private final InternalConversationManager manager;
    private final Triple triple;

    private InternalConversationManagerLambda62(InternalConversationManager internalConversationManager, Triple triple) {
        this.manager = internalConversationManager;
        this.triple = triple;
    }

    @Override
    public Object apply(Object obj) {
        // A non-RequesterKeys argument fails this cast with ClassCastException before the manager
        // is reached, while null passes the cast unchanged.
        return this.manager._lambda$null$66(this.triple, (RequesterKeys) obj);
    }

    public static Function1 lambdaFactory$(InternalConversationManager manager, Triple triple) {
        return new InternalConversationManagerLambda62(manager, triple);
    }
}
