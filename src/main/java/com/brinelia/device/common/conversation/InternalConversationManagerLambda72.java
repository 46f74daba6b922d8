/*
 * Hands each Quadruple it receives to InternalConversationManager._lambda$null$40 on the bound
 * manager, as an RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Quadruple;

import rx.functions.Func1;

final class InternalConversationManagerLambda72 implements Func1 {
    private final InternalConversationManager manager;

    private InternalConversationManagerLambda72(InternalConversationManager internalConversationManager) {
        this.manager = internalConversationManager;
    }

    @Override
    public Object call(Object obj) {
        // The Quadruple arrives as the call argument rather than being captured, so one instance
        // serves every value it is applied to.
        return this.manager._lambda$null$40((Quadruple) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager manager) {
        return new InternalConversationManagerLambda72(manager);
    }
}
