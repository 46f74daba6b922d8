/*
 * Wraps a manager as an RxJava Func1 whose call passes its argument, cast to Pair, to sendPair and
 * returns that result unchanged.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda1 implements Func1 {
    private final InternalConversationMessageManager instance;

    private InternalConversationMessageManagerLambda1(InternalConversationMessageManager instance) {
        this.instance = instance;
    }

    public static Func1 lambdaFactory$(InternalConversationMessageManager instance) {
        return new InternalConversationMessageManagerLambda1(instance);
    }

    @Override
    public Object call(Object arg) {
        // An argument that is not a Pair throws ClassCastException here, before sendPair is
        // reached.
        return instance.sendPair((Pair) arg);
    }
}
