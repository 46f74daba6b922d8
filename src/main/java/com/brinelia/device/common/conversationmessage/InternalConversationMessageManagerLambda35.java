/*
 * Stateless Func1 that passes each emitted Pair to the static synchronizeStaticPair. Because it
 * captures nothing, one shared instance serves every caller.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda35 implements Func1 {


    private InternalConversationMessageManagerLambda35() {
    }

    @Override
    public Object call(final Object o) {
        // The cast throws ClassCastException for an element that is not a Pair.
        return InternalConversationMessageManager.synchronizeStaticPair((Pair)o);
    }

    /**
     * Created once at class initialisation, and lambdaFactory$ returns this same object on every
     * call.
     */
    private static final InternalConversationMessageManagerLambda35 instance = new InternalConversationMessageManagerLambda35();

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
