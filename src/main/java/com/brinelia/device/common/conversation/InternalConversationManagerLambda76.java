/*
 * Stores vault items. Call casts its argument to VaultItem and returns the result of put on the
 * ConversationSystemVaultManager captured at construction.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;

import rx.functions.Func1;

final class InternalConversationManagerLambda76 implements Func1 {
    private final ConversationSystemVaultManager vaultManager;

    private InternalConversationManagerLambda76(ConversationSystemVaultManager conversationSystemVaultManager) {
        this.vaultManager = conversationSystemVaultManager;
    }

    @Override
    public Object call(Object obj) {
        // The result of put is handed on unchanged, so the next stage receives the vault manager's
        // return value rather than the item passed in.
        return this.vaultManager.put((VaultItem) obj);
    }

    public static Func1 lambdaFactory$(ConversationSystemVaultManager conversationSystemVaultManager) {
        return new InternalConversationManagerLambda76(conversationSystemVaultManager);
    }
}
