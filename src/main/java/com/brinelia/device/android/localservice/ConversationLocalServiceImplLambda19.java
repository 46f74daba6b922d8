/*
 * Adapts a captured PromiseResult into an RxJava Action1: lambdaFactory$ builds the object through
 * get, and each call passes the incoming value, cast to List, with that PromiseResult to the
 * static ConversationLocalServiceImpl.getConversationSucceeded.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.util.List;

import rx.functions.Action1;

final class ConversationLocalServiceImplLambda19 implements Action1 {

    private final PromiseResult result;

    private ConversationLocalServiceImplLambda19(final PromiseResult result) {
        this.result = result;
    }

    private static Action1 get(final PromiseResult result) {
        return new ConversationLocalServiceImplLambda19(result);
    }

    /**
     * A value that is not a List throws ClassCastException here, before the static method is
     * reached.
     */
    @Override
    public void call(final Object o) { ConversationLocalServiceImpl.getConversationSucceeded(
                this.result, (List) o);
    }

    /**
     * Every call builds a new instance; nothing is cached or shared between calls.
     */
    public static Action1 lambdaFactory$(final PromiseResult result) {
        return get(result);
    }
}
