/*
 * Supplies an RxJava Action0 that, when called, passes a captured PromiseResult and Set to the
 * static ConversationLocalServiceImpl.listByTagCompleted.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.PromiseResult;

import java.util.Set;

import rx.functions.Action0;

final class ConversationLocalServiceImplLambda23 implements Action0 {

    private final PromiseResult result;

    /**
     * The reference is kept rather than a snapshot, so listByTagCompleted sees whatever the Set
     * holds when call runs, not its contents at construction.
     */
    private final Set set;

    private ConversationLocalServiceImplLambda23(final PromiseResult result, final Set set) {
        this.result = result;
        this.set = set;
    }

    private static Action0 get(final PromiseResult result, final Set set) {
        return new ConversationLocalServiceImplLambda23(result, set);
    }

    /**
     * No instance is captured because listByTagCompleted is static; calling this twice forwards
     * the same PromiseResult and Set twice.
     */
    @Override
    public void call() {
        ConversationLocalServiceImpl.listByTagCompleted(this.result, this.set);
    }

    public static Action0 lambdaFactory$(final PromiseResult result, final Set set) {
        return get(result, set);
    }
}
