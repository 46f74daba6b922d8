/*
 * Acts as an RxJava item callback: each ConversationMessageDesc received is forwarded, together
 * with a captured PromiseResult, to the static _lambda$null$79.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.conversationmessage.ConversationMessageDesc;
import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class ConversationMessageLocalServiceImplLambda25 implements Action1 {
    /**
     * The result shared by every call of this action; it is the same object each time.
     */
    private final PromiseResult result;

    private ConversationMessageLocalServiceImplLambda25(PromiseResult promiseResult) {
        this.result = promiseResult;
    }

    private static Action1 get$Lambda(PromiseResult promiseResult) {
        return new ConversationMessageLocalServiceImplLambda25(promiseResult);
    }

    @Override
    public void call(Object obj) {
        // The cast throws ClassCastException if the emitted object is not a
        // ConversationMessageDesc; a null passes the cast unchanged.
        ConversationMessageLocalServiceImpl._lambda$null$79(this.result, (ConversationMessageDesc) obj);
    }

    public static Action1 lambdaFactory$(PromiseResult promiseResult) {
        return new ConversationMessageLocalServiceImplLambda25(promiseResult);
    }
}
