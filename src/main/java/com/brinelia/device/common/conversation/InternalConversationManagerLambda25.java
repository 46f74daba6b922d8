/*
 * Binds an InternalConversationManager into a Func1 that passes each Triple element to the
 * manager's _lambda$synchronize$32 and returns whatever that method yields.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Triple;

import rx.functions.Func1;

final class InternalConversationManagerLambda25 implements Func1 {
    private final InternalConversationManager conversationManager;

    private InternalConversationManagerLambda25(InternalConversationManager conversationManager) {
        this.conversationManager = conversationManager;
    }

    private static Func1 get$Lambda(InternalConversationManager conversationManager) {
        return new InternalConversationManagerLambda25(conversationManager);
    }

    @Override
    public Object call(Object obj) {
        // The Triple is cast raw, so its component types are not checked here.
        return this.conversationManager._lambda$synchronize$32((Triple) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager conversationManager) {
        // Each call makes a new instance tied to the given manager.
        return new InternalConversationManagerLambda25(conversationManager);
    }
}
