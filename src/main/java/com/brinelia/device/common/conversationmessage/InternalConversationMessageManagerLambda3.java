/*
 * Exposes the static completeSend as a stateless RxJava Func1 over Pair arguments.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda3 implements Func1 {
    /**
     * It is created once at class load and returned by every lambdaFactory$ call, since there is
     * no captured state.
     */
    private static final InternalConversationMessageManagerLambda3 instance = new InternalConversationMessageManagerLambda3();

    private InternalConversationMessageManagerLambda3() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object arg) {
        return InternalConversationMessageManager.completeSend((Pair) arg);
    }
}
