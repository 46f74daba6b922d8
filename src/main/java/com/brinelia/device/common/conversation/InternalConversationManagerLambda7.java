/*
 * Forwards a Boolean to InternalConversationManager._lambda$list$21 as an RxJava Func1 bound to
 * one manager, returning that method's result unchanged.
 */
package com.brinelia.device.common.conversation;

import rx.functions.Func1;

final class InternalConversationManagerLambda7 implements Func1 {
    private final InternalConversationManager manager;

    private InternalConversationManagerLambda7(InternalConversationManager internalConversationManager) {
        this.manager = internalConversationManager;
    }

    @Override
    public Object call(Object obj) {
        // Values passed to call must be Boolean, and any other type fails here with
        // ClassCastException.
        return this.manager._lambda$list$21((Boolean) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager manager) {
        return new InternalConversationManagerLambda7(manager);
    }
}
