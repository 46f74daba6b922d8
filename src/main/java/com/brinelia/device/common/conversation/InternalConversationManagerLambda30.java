/*
 * A stateless, shared Func1 that returns the result of calling drop4 on each Quadruple element.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Quadruple;

import rx.functions.Func1;

final class InternalConversationManagerLambda30 implements Func1 {
    private static final InternalConversationManagerLambda30 instance = new InternalConversationManagerLambda30();

    private InternalConversationManagerLambda30() {
    }

    @Override
    public Object call(Object obj) {
        // A null element throws NullPointerException, and a non-Quadruple element throws
        // ClassCastException.
        return ((Quadruple) obj).drop4();
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
