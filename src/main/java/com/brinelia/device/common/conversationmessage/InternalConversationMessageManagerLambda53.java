/*
 * Stateless Func1 that hands each emitted Pair to the static messagesLastPair. A single shared
 * instance is returned by the factory.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda53 implements Func1 {


    private InternalConversationMessageManagerLambda53() {
    }

    @Override
    public Object call(final Object o) {
        // The cast throws ClassCastException for an element that is not a Pair.
        return InternalConversationMessageManager.messagesLastPair((Pair)o);
    }

    /**
     * Created once at class initialisation and never replaced.
     */
    private static final InternalConversationMessageManagerLambda53 instance = new InternalConversationMessageManagerLambda53();

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
