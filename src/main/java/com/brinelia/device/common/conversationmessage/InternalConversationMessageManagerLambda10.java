/*
 * Binds a ConversationMessageSystemVaultManager into an RxJava Func1, so a stream of VaultItem
 * values can be mapped through its put method, returning whatever put returns.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.vault.ConversationMessageSystemVaultManager;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda10 implements Func1 {
    private final ConversationMessageSystemVaultManager vaultManager;

    private InternalConversationMessageManagerLambda10(ConversationMessageSystemVaultManager vaultManager) {
        this.vaultManager = vaultManager;
    }

    /**
     * Each call builds a new wrapper around the given vault manager; nothing is cached or shared
     * between wrappers.
     */
    public static Func1 lambdaFactory$(ConversationMessageSystemVaultManager vaultManager) {
        return new InternalConversationMessageManagerLambda10(vaultManager);
    }

    @Override
    public Object call(Object arg) {
        return vaultManager.put((VaultItem) arg);
    }
}
