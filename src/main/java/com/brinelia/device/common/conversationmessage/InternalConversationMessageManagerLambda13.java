/*
 * Exposes the static extractPayload as a stateless RxJava Func1 applied to Pair arguments.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda13 implements Func1 {
    /**
     * A single shared instance is returned by every lambdaFactory$ call, since the function
     * carries no state.
     */
    private static final InternalConversationMessageManagerLambda13 instance = new InternalConversationMessageManagerLambda13();

    private InternalConversationMessageManagerLambda13() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object arg) {
        return InternalConversationMessageManager.extractPayload((Pair) arg);
    }
}
