/*
 * Wraps InternalConversationManager._lambda$null$59 as an RxJava Func1, binding the manager and a
 * Pair so that each call passes only a MultiResultListener.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.types.MultiResultListener;

import rx.functions.Func1;

final class InternalConversationManagerLambda65 implements Func1 {
    private final InternalConversationManager manager;
    private final Pair pair;

    private InternalConversationManagerLambda65(InternalConversationManager internalConversationManager, Pair pair) {
        this.manager = internalConversationManager;
        this.pair = pair;
    }

    @Override
    public Object call(Object obj) {
        // An argument that is not a MultiResultListener fails the cast with ClassCastException,
        // and the manager's result is returned as Object.
        return this.manager._lambda$null$59(this.pair, (MultiResultListener) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager manager, Pair pair) {
        return new InternalConversationManagerLambda65(manager, pair);
    }
}
