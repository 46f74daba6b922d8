/*
 * Func1 that applies the static listIndexedPair to each emitted Pair, supplying a Function1 fixed
 * at creation as the first argument. Every factory call builds a new instance.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda42 implements Func1 {
    /**
     * This is the only state, and it is shared by all elements the instance maps.
     */
    private final Function1 function;

    private InternalConversationMessageManagerLambda42(final Function1 function) {
        this.function = function;
    }

    @Override
    public Object call(final Object o) {
        // The cast throws ClassCastException if the element is not a Pair.
        return InternalConversationMessageManager.listIndexedPair(function, (Pair)o);
    }

    public static Func1 lambdaFactory$(final Function1 function) {
        return new InternalConversationMessageManagerLambda42(function);
    }
}
