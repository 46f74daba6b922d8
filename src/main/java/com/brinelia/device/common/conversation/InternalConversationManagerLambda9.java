/*
 * Adapts an InternalConversationManager to RxJava's Func1, so a single manager can serve as a
 * mapping function over vault item headers.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.vault.VaultItemHeader;

import rx.functions.Func1;

final class InternalConversationManagerLambda9 implements Func1 {

    private final InternalConversationManager manager;

    private InternalConversationManagerLambda9(InternalConversationManager manager) {
        this.manager = manager;
    }

    static private Func1 newInstance(InternalConversationManager manager) {

        return new InternalConversationManagerLambda9(manager);

    }

    @Override
    public Object call(Object o) {

        // The argument must be a VaultItemHeader or the cast throws ClassCastException; the result
        // is whatever listFromHeader returns.
        return manager.listFromHeader((VaultItemHeader) o);

    }

    public static Func1 create(InternalConversationManager manager) {

        return InternalConversationManagerLambda9.newInstance(manager);

    }

}
