/*
 * Acts as an RxJava item callback that hands each emitted VaultItemRef, with a captured
 * PromiseResult, to the static _lambda$null$76.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.common.VaultItemRef;
import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class ConversationMessageLocalServiceImplLambda27 implements Action1 {
    /**
     * The result bound at creation and reused for every item received.
     */
    private final PromiseResult result;

    private ConversationMessageLocalServiceImplLambda27(PromiseResult promiseResult) {
        this.result = promiseResult;
    }

    private static Action1 get$Lambda(PromiseResult promiseResult) {
        return new ConversationMessageLocalServiceImplLambda27(promiseResult);
    }

    @Override
    public void call(Object obj) {
        // Non-VaultItemRef input fails the cast with ClassCastException; null passes through to
        // the handler.
        ConversationMessageLocalServiceImpl._lambda$null$76(this.result, (VaultItemRef) obj);
    }

    public static Action1 lambdaFactory$(PromiseResult promiseResult) {
        return new ConversationMessageLocalServiceImplLambda27(promiseResult);
    }
}
