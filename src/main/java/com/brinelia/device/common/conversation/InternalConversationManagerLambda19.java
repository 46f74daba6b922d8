/*
 * Binds an InternalConversationManager into a Func1 that receives Boolean elements and forwards
 * each to the manager's _lambda$synchronizeAll$28. That method's result is returned unchanged.
 */
package com.brinelia.device.common.conversation;

import rx.functions.Func1;

final class InternalConversationManagerLambda19 implements Func1 {
    private final InternalConversationManager conversationManager;

    private InternalConversationManagerLambda19(InternalConversationManager conversationManager) {
        this.conversationManager = conversationManager;
    }

    private static Func1 get$Lambda(InternalConversationManager conversationManager) {
        return new InternalConversationManagerLambda19(conversationManager);
    }

    @Override
    public Object call(Object obj) {
        // A non-Boolean element throws ClassCastException here, since the raw Func1 cannot enforce
        // the type.
        return this.conversationManager._lambda$synchronizeAll$28((Boolean) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager conversationManager) {
        // Each call makes a fresh instance holding the given manager.
        return new InternalConversationManagerLambda19(conversationManager);
    }
}
