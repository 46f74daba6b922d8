/*
 * Looks up vault items by reference. Apply casts its argument to VaultItemRef and returns the
 * result of get on the ConversationSystemVaultManager captured at construction.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;

final class InternalConversationManagerLambda68 implements Function1 {
    /**
     * Fixed when the instance is built, so every apply on one instance reads from the same vault
     * manager.
     */
    private final ConversationSystemVaultManager vaultManager;

    private InternalConversationManagerLambda68(ConversationSystemVaultManager conversationSystemVaultManager) {
        this.vaultManager = conversationSystemVaultManager;
    }

    @Override
    public Object apply(Object obj) {
        return this.vaultManager.get((VaultItemRef) obj);
    }

    public static Function1 lambdaFactory$(ConversationSystemVaultManager conversationSystemVaultManager) {
        return new InternalConversationManagerLambda68(conversationSystemVaultManager);
    }
}
