/*
 * Binds a ConversationMessageSystemVaultManager into an RxJava Func1 that passes each VaultItemRef
 * it receives to delete and returns the result of that call.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.ConversationMessageSystemVaultManager;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda15 implements Func1 {
    private final ConversationMessageSystemVaultManager vaultManager;

    private InternalConversationMessageManagerLambda15(ConversationMessageSystemVaultManager vaultManager) {
        this.vaultManager = vaultManager;
    }

    /**
     * Returns a fresh wrapper on every call, each holding its own reference to the given manager.
     */
    public static Func1 lambdaFactory$(ConversationMessageSystemVaultManager vaultManager) {
        return new InternalConversationMessageManagerLambda15(vaultManager);
    }

    @Override
    public Object call(Object arg) {
        return vaultManager.delete((VaultItemRef) arg);
    }
}
