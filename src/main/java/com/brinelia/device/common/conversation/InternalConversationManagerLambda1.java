/*
 * Adapts a ConversationSystemVaultManager to an RxJava Func1, so each VaultItemRef passing through
 * an Rx operator is resolved by that manager's get method. lambdaFactory$ binds the manager, and
 * call does one lookup per element.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;

import rx.functions.Func1;

final class InternalConversationManagerLambda1 implements Func1 {
    /**
     * Captured once at construction, so every element handled by this instance goes to the same
     * manager.
     */
    private final ConversationSystemVaultManager vaultManager;

    private InternalConversationManagerLambda1(ConversationSystemVaultManager vaultManager) {
        this.vaultManager = vaultManager;
    }

    private static Func1 get$Lambda(ConversationSystemVaultManager vaultManager) {
        return new InternalConversationManagerLambda1(vaultManager);
    }

    @Override
    public Object call(Object obj) {
        // Func1 is used raw, so the element type is checked only here; a non-VaultItemRef element
        // throws ClassCastException.
        return this.vaultManager.get((VaultItemRef) obj);
    }

    public static Func1 lambdaFactory$(ConversationSystemVaultManager vaultManager) {
        return new InternalConversationManagerLambda1(vaultManager);
    }
}
