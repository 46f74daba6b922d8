/*
 * Binds an InternalConversationManager into a Func1 that takes a List element and hands it to the
 * manager's _lambda$synchronizeAll$27. The method's return value is passed on as the operator's
 * result.
 */
package com.brinelia.device.common.conversation;

import java.util.List;

import rx.functions.Func1;

final class InternalConversationManagerLambda18 implements Func1 {
    private final InternalConversationManager conversationManager;

    private InternalConversationManagerLambda18(InternalConversationManager conversationManager) {
        this.conversationManager = conversationManager;
    }

    private static Func1 get$Lambda(InternalConversationManager conversationManager) {
        return new InternalConversationManagerLambda18(conversationManager);
    }

    @Override
    public Object call(Object obj) {
        // The List is cast raw, so its element type is not checked here.
        return this.conversationManager._lambda$synchronizeAll$27((List) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager conversationManager) {
        // A new instance is created for each manager passed in.
        return new InternalConversationManagerLambda18(conversationManager);
    }
}
