/*
 * Exposes the static prepareSend as a stateless RxJava Func1 over Pair arguments and returns its
 * result unchanged.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda2 implements Func1 {
    /**
     * One shared instance is enough because the function captures nothing.
     */
    private static final InternalConversationMessageManagerLambda2 instance = new InternalConversationMessageManagerLambda2();

    private InternalConversationMessageManagerLambda2() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object arg) {
        return InternalConversationMessageManager.prepareSend((Pair) arg);
    }
}
