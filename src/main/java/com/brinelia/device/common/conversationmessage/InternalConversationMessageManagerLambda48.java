/*
 * Stateless Func1 that forwards each emitted Pair to the static messagesStaticPair. One shared
 * instance serves all callers.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda48 implements Func1 {


    private InternalConversationMessageManagerLambda48() {
    }

    @Override
    public Object call(final Object o) {
        // The cast throws ClassCastException for an element that is not a Pair.
        return InternalConversationMessageManager.messagesStaticPair((Pair)o);
    }

    /**
     * Initialised once and returned by every lambdaFactory$ call.
     */
    private static final InternalConversationMessageManagerLambda48 instance = new InternalConversationMessageManagerLambda48();

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
