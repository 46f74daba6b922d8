/*
 * Binds a ConversationSystemVaultManager, not the message vault manager, into an RxJava Func1 that
 * fetches each VaultItemRef it receives with get.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda30 implements Func1 {
    private final ConversationSystemVaultManager vaultManager;

    private InternalConversationMessageManagerLambda30(ConversationSystemVaultManager vaultManager) {
        this.vaultManager = vaultManager;
    }

    /**
     * Each call makes a new wrapper, and the manager passed in is the one every later lookup
     * through it uses.
     */
    public static Func1 lambdaFactory$(ConversationSystemVaultManager vaultManager) {
        return new InternalConversationMessageManagerLambda30(vaultManager);
    }

    @Override
    public Object call(Object ref) {
        return vaultManager.get((VaultItemRef) ref);
    }
}
