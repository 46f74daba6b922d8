/*
 * Stateless Func1 that forwards each emitted Pair to the static listIndexedStaticPair. One shared
 * instance is returned by every factory call.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda43 implements Func1 {


    private InternalConversationMessageManagerLambda43() {
    }

    @Override
    public Object call(final Object o) {
        // The cast throws ClassCastException for an element that is not a Pair.
        return InternalConversationMessageManager.listIndexedStaticPair((Pair)o);
    }

    /**
     * Created once at class initialisation.
     */
    private static final InternalConversationMessageManagerLambda43 instance = new InternalConversationMessageManagerLambda43();

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
