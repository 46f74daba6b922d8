/*
 * Binds an InternalConversationManager into a Func1 that passes each RendezvousDescriptor to the
 * manager's _lambda$synchronize$29 and returns its result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.RendezvousDescriptor;

import rx.functions.Func1;

final class InternalConversationManagerLambda23 implements Func1 {
    private final InternalConversationManager conversationManager;

    private InternalConversationManagerLambda23(InternalConversationManager conversationManager) {
        this.conversationManager = conversationManager;
    }

    private static Func1 get$Lambda(InternalConversationManager conversationManager) {
        return new InternalConversationManagerLambda23(conversationManager);
    }

    @Override
    public Object call(Object obj) {
        // A non-RendezvousDescriptor element throws ClassCastException at this point.
        return this.conversationManager._lambda$synchronize$29((RendezvousDescriptor) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager conversationManager) {
        // Each call builds a new instance holding the given manager.
        return new InternalConversationManagerLambda23(conversationManager);
    }
}
