/*
 * Pairs a fixed VaultItemHeader with each incoming VaultItemHeader by calling the static
 * InternalConversationManager._lambda$null$23, as an RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.device.common.vault.VaultItemHeader;

import rx.functions.Func1;

final class InternalConversationManagerLambda85 implements Func1 {
    private final VaultItemHeader header;

    private InternalConversationManagerLambda85(VaultItemHeader vaultItemHeader) {
        this.header = vaultItemHeader;
    }

    @Override
    public Object call(Object obj) {
        // The header captured at creation goes first and the incoming one second, so which header
        // is bound decides the argument order.
        return InternalConversationManager._lambda$null$23(this.header, (VaultItemHeader) obj);
    }

    public static Func1 lambdaFactory$(VaultItemHeader vaultItemHeader) {
        return new InternalConversationManagerLambda85(vaultItemHeader);
    }
}
