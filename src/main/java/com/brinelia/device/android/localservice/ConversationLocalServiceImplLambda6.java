/*
 * Defers a call to leaveConversation: a ConversationLocalServiceImpl and a ByteSequence are
 * captured by lambdaFactory$, and doWithPromise supplies the AuthorizedApi and PromiseResult when
 * it runs. No work happens at construction.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.PromiseResult;

final class ConversationLocalServiceImplLambda6 implements AbstractLocalService.WithPromise {

    private final ConversationLocalServiceImpl impl;

    /**
     * Forwarded without checks; a null value reaches leaveConversation unchanged.
     */
    private final ByteSequence sequence;

    private ConversationLocalServiceImplLambda6(final ConversationLocalServiceImpl impl, final ByteSequence sequence) {
        this.impl = impl;
        this.sequence = sequence;
    }

    private static AbstractLocalService.WithPromise get(final ConversationLocalServiceImpl impl, final ByteSequence sequence) {
        return new ConversationLocalServiceImplLambda6(impl, sequence);
    }

    /**
     * Invoking this again repeats leaveConversation with the same ByteSequence but the api and
     * result of the new invocation.
     */
    @Override
    public void doWithPromise(final AuthorizedApi api, final PromiseResult result) {
        this.impl.leaveConversation(this.sequence, api, result);
    }

    /**
     * Returns a fresh object per call; instances are not reused.
     */
    public static AbstractLocalService.WithPromise lambdaFactory$(final ConversationLocalServiceImpl impl, final ByteSequence sequence) {
        return get(impl, sequence);
    }
}
