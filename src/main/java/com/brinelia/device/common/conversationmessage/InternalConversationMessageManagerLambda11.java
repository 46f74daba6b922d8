/*
 * Binds a ConversationMessageSystemVaultManager into an RxJava Func1 that looks up each incoming
 * VaultItemRef with get and returns the lookup result as it is.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.ConversationMessageSystemVaultManager;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda11 implements Func1 {
    private final ConversationMessageSystemVaultManager vaultManager;

    private InternalConversationMessageManagerLambda11(ConversationMessageSystemVaultManager vaultManager) {
        this.vaultManager = vaultManager;
    }

    public static Func1 lambdaFactory$(ConversationMessageSystemVaultManager vaultManager) {
        return new InternalConversationMessageManagerLambda11(vaultManager);
    }

    @Override
    public Object call(Object ref) {
        // The untyped argument is cast to VaultItemRef, so any other type throws
        // ClassCastException before the lookup.
        return vaultManager.get((VaultItemRef) ref);
    }
}
