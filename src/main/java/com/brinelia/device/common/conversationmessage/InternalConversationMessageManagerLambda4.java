/*
 * Func1 that forwards each emitted Pair to sendPair on the manager bound at creation, returning
 * that method's result unchanged for use wherever an RxJava Func1 is expected.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda4 implements Func1 {
    private final InternalConversationMessageManager manager;

    private InternalConversationMessageManagerLambda4(final InternalConversationMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(final Object o) {
        // Non-Pair elements fail with ClassCastException before sendPair is reached.
        return manager.sendPair((Pair)o);
    }

    public static Func1 lambdaFactory$(final InternalConversationMessageManager manager) {
        return new InternalConversationMessageManagerLambda4(manager);
    }
}
