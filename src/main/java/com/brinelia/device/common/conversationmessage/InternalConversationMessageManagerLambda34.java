/*
 * Func1 that hands each emitted Pair to manager.synchronizePair, along with two functions captured
 * at creation. The constructor is private, so lambdaFactory$ is the only way to build one. Each
 * factory call yields a fresh instance holding its own three references.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Function2;
import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda34 implements Func1 {
    private final InternalConversationMessageManager manager;
    /**
     * The two functions fill the first and second slots of synchronizePair in this order, so
     * swapping them at the factory call changes which slot each one fills.
     */
    private final Function1 function1;
    private final Function2 function2;

    private InternalConversationMessageManagerLambda34(final InternalConversationMessageManager manager, final Function1 function1, final Function2 function2) {
        this.manager = manager;
        this.function1 = function1;
        this.function2 = function2;
    }

    @Override
    public Object call(final Object o) {
        // A non-Pair element fails with ClassCastException before synchronizePair runs.
        return manager.synchronizePair(function1, function2, (Pair)o);
    }

    public static Func1 lambdaFactory$(final InternalConversationMessageManager manager, final Function1 function1, final Function2 function2) {
        return new InternalConversationMessageManagerLambda34(manager, function1, function2);
    }
}
