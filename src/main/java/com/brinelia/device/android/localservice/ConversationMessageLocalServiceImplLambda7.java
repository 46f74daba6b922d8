/*
 * Binds a service and a ByteSequence into an AbstractLocalService.WithPromise; doWithPromise
 * passes the sequence along with the AuthorizedApi and PromiseResult it receives to
 * service._lambda$delete$94.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.PromiseResult;

final class ConversationMessageLocalServiceImplLambda7 implements AbstractLocalService.WithPromise {
    /**
     * Instance receiving the call; _lambda$delete$94 is not static, so it needs a bound object.
     */
    private final ConversationMessageLocalServiceImpl service;
    /**
     * The sequence chosen when the action is created; each invocation passes this same value, not
     * one given at call time.
     */
    private final ByteSequence sequence;

    private ConversationMessageLocalServiceImplLambda7(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, ByteSequence byteSequence) {
        this.service = conversationMessageLocalServiceImpl;
        this.sequence = byteSequence;
    }

    private static AbstractLocalService.WithPromise get$Lambda(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, ByteSequence byteSequence) {
        return new ConversationMessageLocalServiceImplLambda7(conversationMessageLocalServiceImpl, byteSequence);
    }

    @Override
    public void doWithPromise(AuthorizedApi authorizedApi, PromiseResult promiseResult) {
        // The bound sequence comes first, then the api and promise provided by whoever invokes
        // doWithPromise.
        this.service._lambda$delete$94(this.sequence, authorizedApi, promiseResult);
    }

    public static AbstractLocalService.WithPromise lambdaFactory$(ConversationMessageLocalServiceImpl conversationMessageLocalServiceImpl, ByteSequence byteSequence) {
        return new ConversationMessageLocalServiceImplLambda7(conversationMessageLocalServiceImpl, byteSequence);
    }
}
