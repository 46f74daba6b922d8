/*
 * Makes an RxJava Action1 that casts each emitted value to Boolean and passes it, with the
 * captured PromiseResult, to the static ConversationLocalServiceImpl._lambda$null$72.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import rx.functions.Action1;

final class ConversationLocalServiceImplLambda9 implements Action1 {

    private final PromiseResult result;

    private ConversationLocalServiceImplLambda9(PromiseResult result) {
        this.result = result;
    }

    private static Action1 get(final PromiseResult result) {
        return new ConversationLocalServiceImplLambda9(result);
    }

    /**
     * If a value is not a Boolean, the cast throws ClassCastException before the target method
     * runs.
     */
    @Override
    public void call(final Object o) { ConversationLocalServiceImpl._lambda$null$72(result, (java.lang.Boolean) o);
    }

    public static Action1 lambdaFactory$(final PromiseResult result) {
        return get(result);
    }
}
