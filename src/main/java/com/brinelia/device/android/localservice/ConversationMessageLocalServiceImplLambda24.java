/*
 * Acts as a no-argument RxJava completion callback that passes a captured PromiseResult and List
 * to the static ConversationMessageLocalServiceImpl._lambda$null$83 when it runs.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.util.List;

import rx.functions.Action0;

final class ConversationMessageLocalServiceImplLambda24 implements Action0 {
    private final PromiseResult result;
    private final List list;

    private ConversationMessageLocalServiceImplLambda24(PromiseResult promiseResult, List list) {
        this.result = promiseResult;
        this.list = list;
    }

    private static Action0 get$Lambda(PromiseResult promiseResult, List list) {
        return new ConversationMessageLocalServiceImplLambda24(promiseResult, list);
    }

    @Override
    public void call() {
        // No value arrives here, so the list is passed in whatever state it has reached when this
        // runs; an empty list is passed as is.
        ConversationMessageLocalServiceImpl._lambda$null$83(this.result, this.list);
    }

    public static Action0 lambdaFactory$(PromiseResult promiseResult, List list) {
        return new ConversationMessageLocalServiceImplLambda24(promiseResult, list);
    }
}
