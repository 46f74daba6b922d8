/*
 * A stateless, shared Func1 that returns the result of calling expend3 on each Triple element.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Triple;

import rx.functions.Func1;

final class InternalConversationManagerLambda27 implements Func1 {
    private static final InternalConversationManagerLambda27 instance = new InternalConversationManagerLambda27();

    private InternalConversationManagerLambda27() {
    }

    @Override
    public Object call(Object obj) {
        // A null element throws NullPointerException, and a non-Triple element throws
        // ClassCastException.
        return ((Triple) obj).expend3();
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
