/*
 * Exposes the static extractPayloadKeys as a stateless RxJava Func1 that takes a Pair and returns
 * what that method returns.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda14 implements Func1 {
    private static final InternalConversationMessageManagerLambda14 instance = new InternalConversationMessageManagerLambda14();

    private InternalConversationMessageManagerLambda14() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object arg) {
        // A non-Pair argument throws ClassCastException before extractPayloadKeys runs.
        return InternalConversationMessageManager.extractPayloadKeys((Pair) arg);
    }
}
