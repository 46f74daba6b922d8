/*
 * Adapts a RendezvousSystemVaultManager to a Func1, so each VaultItemRef element is resolved
 * through that manager's get method. The result of get becomes the operator's output.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.RendezvousSystemVaultManager;

import rx.functions.Func1;

final class InternalConversationManagerLambda33 implements Func1 {
    /**
     * Captured at construction; all lookups made by this instance go through this same manager.
     */
    private final RendezvousSystemVaultManager vaultManager;

    private InternalConversationManagerLambda33(RendezvousSystemVaultManager vaultManager) {
        this.vaultManager = vaultManager;
    }

    private static Func1 get$Lambda(RendezvousSystemVaultManager vaultManager) {
        return new InternalConversationManagerLambda33(vaultManager);
    }

    @Override
    public Object call(Object obj) {
        // A non-VaultItemRef element throws ClassCastException, since Func1 is used raw.
        return this.vaultManager.get((VaultItemRef) obj);
    }

    public static Func1 lambdaFactory$(RendezvousSystemVaultManager vaultManager) {
        return new InternalConversationManagerLambda33(vaultManager);
    }
}
