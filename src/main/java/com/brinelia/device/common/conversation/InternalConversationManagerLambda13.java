/*
 * Binds an InternalConversationManager into a Func1 that takes Boolean elements and passes each to
 * the manager's _lambda$list$25. Whatever that method returns becomes the operator's output.
 */
package com.brinelia.device.common.conversation;

import rx.functions.Func1;

final class InternalConversationManagerLambda13 implements Func1 {
    private final InternalConversationManager conversationManager;

    private InternalConversationManagerLambda13(InternalConversationManager conversationManager) {
        this.conversationManager = conversationManager;
    }

    private static Func1 get$Lambda(InternalConversationManager conversationManager) {
        return new InternalConversationManagerLambda13(conversationManager);
    }

    @Override
    public Object call(Object obj) {
        // Because Func1 is raw, a non-Boolean element fails this cast with ClassCastException.
        return this.conversationManager._lambda$list$25((Boolean) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager conversationManager) {
        // Each call makes a new instance bound to the given manager, which stays reachable as long
        // as the Func1 does.
        return new InternalConversationManagerLambda13(conversationManager);
    }
}
