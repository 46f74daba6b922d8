/*
 * Routes an incoming error value to listFailed on a captured ConversationLocalServiceImpl,
 * together with the PromiseResult captured at construction. The PromiseResult is not touched here;
 * what happens to it is decided by listFailed.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class ConversationLocalServiceImplLambda28 implements Action1 {

    private final ConversationLocalServiceImpl impl;

    private final PromiseResult result;

    private ConversationLocalServiceImplLambda28(final ConversationLocalServiceImpl impl, final PromiseResult result) {
        this.impl = impl;
        this.result = result;
    }

    private static Action1 get(final ConversationLocalServiceImpl impl, final PromiseResult result) {
        return new ConversationLocalServiceImplLambda28(impl, result);
    }

    /**
     * A value that is not a Throwable raises ClassCastException before listFailed runs.
     */
    @Override
    public void call(final Object o) { this.impl.listFailed(this.result, (Throwable) o);
    }

    public static Action1 lambdaFactory$(final ConversationLocalServiceImpl impl, final PromiseResult result) {
        return get(impl, result);
    }
}
