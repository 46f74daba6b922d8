/*
 * Acts as an RxJava item callback that forwards each emitted Boolean, together with a captured
 * PromiseResult, to the static _lambda$null$92.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class ConversationMessageLocalServiceImplLambda8 implements Action1 {
    /**
     * The result bound once and passed with every Boolean received.
     */
    private final PromiseResult result;

    private ConversationMessageLocalServiceImplLambda8(PromiseResult promiseResult) {
        this.result = promiseResult;
    }

    private static Action1 get$Lambda(PromiseResult promiseResult) {
        return new ConversationMessageLocalServiceImplLambda8(promiseResult);
    }

    @Override
    public void call(Object obj) {
        // A non-Boolean item throws ClassCastException; a null passes the cast and reaches the
        // handler as null.
        ConversationMessageLocalServiceImpl._lambda$null$92(this.result, (Boolean) obj);
    }

    public static Action1 lambdaFactory$(PromiseResult promiseResult) {
        return new ConversationMessageLocalServiceImplLambda8(promiseResult);
    }
}
