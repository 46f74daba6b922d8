/*
 * A stateless, shared Func1 that extracts the VaultItemRef from each VaultItemHeader.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.vault.VaultItemHeader;

import rx.functions.Func1;

final class InternalConversationManagerLambda15 implements Func1 {
    private static final InternalConversationManagerLambda15 instance = new InternalConversationManagerLambda15();

    private InternalConversationManagerLambda15() {
    }

    @Override
    public Object call(Object obj) {
        // Calls a method on the element, so a null element throws NullPointerException.
        return ((VaultItemHeader) obj).getVaultItemRef();
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
