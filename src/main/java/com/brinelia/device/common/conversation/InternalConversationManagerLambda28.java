/*
 * A stateless, shared Func1 that hands each Quadruple to the static
 * InternalConversationManager._lambda$synchronize$34 and returns its result.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Quadruple;

import rx.functions.Func1;

final class InternalConversationManagerLambda28 implements Func1 {
    private static final InternalConversationManagerLambda28 instance = new InternalConversationManagerLambda28();

    private InternalConversationManagerLambda28() {
    }

    @Override
    public Object call(Object obj) {
        // The target is static, so no manager is captured and one instance serves every caller.
        return InternalConversationManager._lambda$synchronize$34((Quadruple) obj);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
