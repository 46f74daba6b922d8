/*
 * Calls synchronize on the bound InternalConversationManager for each VaultItemRef and returns its
 * result, packaged as an RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;

import rx.functions.Func1;

final class InternalConversationManagerLambda84 implements Func1 {
    private final InternalConversationManager manager;

    private InternalConversationManagerLambda84(InternalConversationManager internalConversationManager) {
        this.manager = internalConversationManager;
    }

    @Override
    public Object call(Object obj) {
        // The manager is captured at construction, so all references passed to one instance are
        // synchronized through that same manager.
        return this.manager.synchronize((VaultItemRef) obj);
    }

    public static Func1 lambdaFactory$(InternalConversationManager manager) {
        return new InternalConversationManagerLambda84(manager);
    }
}
