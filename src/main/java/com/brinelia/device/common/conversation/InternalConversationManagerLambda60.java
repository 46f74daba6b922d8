/*
 * Adapts put on one ConversationSystemVaultManager to the project's Function1 interface, so
 * VaultItems can be stored wherever a Function1 is accepted. Each apply casts its argument to
 * VaultItem and returns whatever put returns.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;

final /* synthetic */ class InternalConversationManagerLambda60 implements Function1
{
    /**
     * The vault that every put is sent to. It is set once at construction and never replaced.
     */
    private final ConversationSystemVaultManager vaultManager;
    
    private InternalConversationManagerLambda60(final ConversationSystemVaultManager vaultManager) {
        this.vaultManager = vaultManager;
    }
    
    private static Function1 create(final ConversationSystemVaultManager conversationSystemVaultManager) {
        return new InternalConversationManagerLambda60(conversationSystemVaultManager);
    }
    
    @Override
    public Object apply(final Object o) {
        return this.vaultManager.put((VaultItem)o);
    }
    
    /**
     * Builds a new adapter per call, since each captures its own vault manager.
     */
    public static Function1 lambdaFactory$(final ConversationSystemVaultManager conversationSystemVaultManager) {
        return new InternalConversationManagerLambda60(conversationSystemVaultManager);
    }
}
