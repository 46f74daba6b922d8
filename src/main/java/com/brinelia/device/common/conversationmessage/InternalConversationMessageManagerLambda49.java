/*
 * Func1 that applies the static messagesFunctionPair to each emitted Pair, passing a Function2
 * fixed at creation as the first argument. Each factory call yields a new instance.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Function2;
import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda49 implements Func1 {
    /**
     * The only state, reused for every element.
     */
    private final Function2 function;

    private InternalConversationMessageManagerLambda49(final Function2 function) {
        this.function = function;
    }

    @Override
    public Object call(final Object o) {
        // An element that is not a Pair fails the cast with ClassCastException.
        return InternalConversationMessageManager.messagesFunctionPair(function, (Pair)o);
    }

    public static Func1 lambdaFactory$(final Function2 function) {
        return new InternalConversationMessageManagerLambda49(function);
    }
}
