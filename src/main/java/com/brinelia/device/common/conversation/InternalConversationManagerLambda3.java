/*
 * Binds an InternalConversationManager into a Func1 that forwards each Boolean element to the
 * manager's _lambda$listAll$20. That method's result becomes the operator's output.
 */
package com.brinelia.device.common.conversation;

import rx.functions.Func1;

final class InternalConversationManagerLambda3 implements Func1 {
    private final InternalConversationManager conversationManager;

    private InternalConversationManagerLambda3(InternalConversationManager conversationManager) {
        this.conversationManager = conversationManager;
    }

    private static Func1 get$Lambda(InternalConversationManager conversationManager) {
        return new InternalConversationManagerLambda3(conversationManager);
    }

    @Override
    public Object call(Object obj) {
        // The raw Func1 cannot enforce the Boolean type, so a wrong element type fails here with
        // ClassCastException.
        return this.conversationManager._lambda$listAll$20((Boolean) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager conversationManager) {
        // Each call makes a new instance bound to the given manager.
        return new InternalConversationManagerLambda3(conversationManager);
    }
}
