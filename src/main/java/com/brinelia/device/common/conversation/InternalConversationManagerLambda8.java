/*
 * Pairs a fixed VaultItemRef with each VaultItemHeader by calling the static
 * InternalConversationManager._lambda$list$22, exposed as an RxJava Func1.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.VaultItemHeader;

import rx.functions.Func1;

final class InternalConversationManagerLambda8 implements Func1 {
    private final VaultItemRef vaultItemRef;

    private InternalConversationManagerLambda8(VaultItemRef vaultItemRef) {
        this.vaultItemRef = vaultItemRef;
    }

    @Override
    public Object call(Object obj) {
        // The captured reference is passed first and the incoming header second, and no manager is
        // held because the target is static.
        return InternalConversationManager._lambda$list$22(this.vaultItemRef, (VaultItemHeader) obj);
    }

    public static Func1 lambdaFactory$(VaultItemRef vaultItemRef) {
        return new InternalConversationManagerLambda8(vaultItemRef);
    }
}
