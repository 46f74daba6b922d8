/*
 * A stateless, shared Func1 that forwards each Triple to the static
 * InternalConversationManager._lambda$synchronize$33.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Triple;

import rx.functions.Func1;

final class InternalConversationManagerLambda26 implements Func1 {
    private static final InternalConversationManagerLambda26 instance = new InternalConversationManagerLambda26();

    private InternalConversationManagerLambda26() {
    }

    @Override
    public Object call(Object obj) {
        // No manager instance is needed because the target method is static.
        return InternalConversationManager._lambda$synchronize$33((Triple) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
