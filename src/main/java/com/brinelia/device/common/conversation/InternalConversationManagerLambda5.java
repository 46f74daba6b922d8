/*
 * Maps each VaultItemRef in an RxJava stream to the result of get on one
 * ConversationSystemVaultManager, so references become lookups in that vault. A non-VaultItemRef
 * input fails the cast with ClassCastException before the vault is touched.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;

import rx.functions.Func1;

final /* synthetic */ class InternalConversationManagerLambda5 implements Func1
{
    /**
     * The vault queried on every call. It is fixed once in the constructor.
     */
    private final ConversationSystemVaultManager vaultManager;
    
    private InternalConversationManagerLambda5(final ConversationSystemVaultManager vaultManager) {
        this.vaultManager = vaultManager;
    }
    
    private static Func1 create(final ConversationSystemVaultManager conversationSystemVaultManager) {
        return new InternalConversationManagerLambda5(conversationSystemVaultManager);
    }
    
    @Override
    public Object call(final Object o) {
        return this.vaultManager.get((VaultItemRef)o);
    }
    
    /**
     * Creates a separate adapter each time, because each captures its own vault manager.
     */
    public static Func1 lambdaFactory$(final ConversationSystemVaultManager conversationSystemVaultManager) {
        return new InternalConversationManagerLambda5(conversationSystemVaultManager);
    }
}
