/*
 * Binds a manager and a Triple into a Function1 that hands each Long to _lambda$null$31, passing
 * the bound Triple first.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Triple;

final class InternalConversationManagerLambda82 implements Function1 {
    private final InternalConversationManager manager;
    private final Triple triple;

    private InternalConversationManagerLambda82(InternalConversationManager internalConversationManager, Triple triple) {
        this.manager = internalConversationManager;
        this.triple = triple;
    }

    @Override
    public Object apply(Object obj) {
        // The Triple is captured per instance, so each instance from lambdaFactory$ is tied to one
        // Triple and is not shared.
        return this.manager._lambda$null$31(this.triple, (Long) obj);
    }

    public static Function1 lambdaFactory$(InternalConversationManager manager, Triple triple) {
        return new InternalConversationManagerLambda82(manager, triple);
    }
}
