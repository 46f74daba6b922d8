/*
 * Applies the static InternalConversationManager._lambda$null$41 to each Quadruple as a stateless
 * RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Quadruple;

import rx.functions.Func1;

final class InternalConversationManagerLambda73 implements Func1 {
    /**
     * The target is static and nothing is captured, so every lambdaFactory$ call returns this
     * single shared instance.
     */
    private static final InternalConversationManagerLambda73 instance = new InternalConversationManagerLambda73();

    private InternalConversationManagerLambda73() {
    }

    @Override
    public Object call(Object obj) {
        return InternalConversationManager._lambda$null$41((Quadruple) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
