/*
 * A stateless Func1 that maps each VaultItemHeader to its VaultItemRef, using one shared instance.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.vault.VaultItemHeader;

import rx.functions.Func1;

final class InternalConversationManagerLambda10 implements Func1 {
    private static final InternalConversationManagerLambda10 instance = new InternalConversationManagerLambda10();

    private InternalConversationManagerLambda10() {
    }

    @Override
    public Object call(Object obj) {
        // A null element throws NullPointerException, and a non-header element throws
        // ClassCastException.
        return ((VaultItemHeader) obj).getVaultItemRef();
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
