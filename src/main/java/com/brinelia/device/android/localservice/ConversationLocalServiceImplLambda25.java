/*
 * Routes an incoming error value to listAllFailed on a captured ConversationLocalServiceImpl,
 * together with the PromiseResult captured at construction. The PromiseResult itself is not
 * touched here; what happens to it is up to listAllFailed.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class ConversationLocalServiceImplLambda25 implements Action1 {

    private final ConversationLocalServiceImpl impl;

    private final PromiseResult result;

    private ConversationLocalServiceImplLambda25(final ConversationLocalServiceImpl impl, final PromiseResult result) {
        this.impl = impl;
        this.result = result;
    }

    private static Action1 get(final ConversationLocalServiceImpl impl, final PromiseResult result) {
        return new ConversationLocalServiceImplLambda25(impl, result);
    }

    /**
     * A value that is not a Throwable raises ClassCastException before listAllFailed runs.
     */
    @Override
    public void call(final Object o) { this.impl.listAllFailed(this.result, (Throwable) o);
    }

    public static Action1 lambdaFactory$(final ConversationLocalServiceImpl impl, final PromiseResult result) {
        return get(impl, result);
    }
}
