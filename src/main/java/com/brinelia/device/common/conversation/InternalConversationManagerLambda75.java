/*
 * Forwards each ConversationDescriptor to InternalConversationManager._lambda$null$43 on a bound
 * manager, as an RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.ConversationDescriptor;

import rx.functions.Func1;

final class InternalConversationManagerLambda75 implements Func1 {
    private final InternalConversationManager manager;

    private InternalConversationManagerLambda75(InternalConversationManager internalConversationManager) {
        this.manager = internalConversationManager;
    }

    @Override
    public Object call(Object obj) {
        return this.manager._lambda$null$43((ConversationDescriptor) obj);
    }

    /**
     * A new adapter is created per call because it captures the specific manager, so two managers
     * never share an adapter.
     */
    public static Func1 lambdaFactory$(InternalConversationManager manager) {
        return new InternalConversationManagerLambda75(manager);
    }
}
