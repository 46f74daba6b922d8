/*
 * Acts as an RxJava error callback: it binds a service instance and a PromiseResult, and passes
 * each Throwable with that result to service._lambda$null$93.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class ConversationMessageLocalServiceImplLambda9 implements Action1 {
    /**
     * Service instance that owns _lambda$null$93, the method that receives each error.
     */
    private final ConversationMessageLocalServiceImpl service;
    /**
     * The pending result handed over alongside every error.
     */
    private final PromiseResult result;

    private ConversationMessageLocalServiceImplLambda9(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, PromiseResult promiseResult) {
        this.service = conversationMessageLocalServiceImpl;
        this.result = promiseResult;
    }

    private static Action1 get$Lambda(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, PromiseResult promiseResult) {
        return new ConversationMessageLocalServiceImplLambda9(conversationMessageLocalServiceImpl, promiseResult);
    }

    @Override
    public void call(Object obj) {
        // The cast assumes an error-callback Throwable; any other object throws ClassCastException
        // before the service is called.
        this.service._lambda$null$93(this.result, (Throwable) obj);
    }

    public static Action1 lambdaFactory$(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, PromiseResult promiseResult) {
        return new ConversationMessageLocalServiceImplLambda9(conversationMessageLocalServiceImpl, promiseResult);
    }
}
