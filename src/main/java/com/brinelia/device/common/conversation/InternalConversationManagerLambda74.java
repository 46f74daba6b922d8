/*
 * Routes each incoming Triple to InternalConversationManager._lambda$null$42 on the manager bound
 * at creation, packaged as an RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.utils.Triple;

import rx.functions.Func1;

final class InternalConversationManagerLambda74 implements Func1 {
    private final InternalConversationManager manager;

    private InternalConversationManagerLambda74(InternalConversationManager internalConversationManager) {
        this.manager = internalConversationManager;
    }

    @Override
    public Object call(Object obj) {
        // A non-Triple argument fails the cast with ClassCastException, while a null one is passed
        // through to the manager method.
        return this.manager._lambda$null$42((Triple) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager manager) {
        return new InternalConversationManagerLambda74(manager);
    }
}
