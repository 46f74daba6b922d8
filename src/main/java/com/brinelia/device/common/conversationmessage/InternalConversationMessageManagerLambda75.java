/*
 * Supplies one shared, stateless Function1 that casts its argument to an rx Observable and returns
 * what InternalConversationMessageManager._lambda$null$82 gives for it.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.device.common.utils.Function1;

import rx.Observable;

final class InternalConversationMessageManagerLambda75 implements Function1 {
    private static final InternalConversationMessageManagerLambda75 instance;

    static {
        instance = new InternalConversationMessageManagerLambda75();
    }

    private InternalConversationMessageManagerLambda75() {
    }

    @Override
    public Object apply(Object observable) {
        return InternalConversationMessageManager._lambda$null$82((Observable) observable);
    }

    /**
     * Every call returns the same instance, which is safe to share because it holds no fields.
     */
    public static Function1 lambdaFactory$() {
        return instance;
    }
}
