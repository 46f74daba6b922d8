/*
 * Adapts a ConversationSystemVaultManager to Function1, so each argument is treated as a
 * VaultItemRef and looked up through that manager's get.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;

final class InternalConversationMessageManagerLambda76 implements Function1 {
    private final ConversationSystemVaultManager vaultManager;

    private InternalConversationMessageManagerLambda76(ConversationSystemVaultManager vaultManager) {
        this.vaultManager = vaultManager;
    }

    private static Function1 get$Lambda(ConversationSystemVaultManager vaultManager) {
        return new InternalConversationMessageManagerLambda76(vaultManager);
    }

    @Override
    public Object apply(Object ref) {
        // A non-VaultItemRef argument fails the cast with ClassCastException before the manager is
        // reached.
        return this.vaultManager.get((VaultItemRef) ref);
    }

    /**
     * Each call builds a new adapter bound to the given manager. The private get$Lambda does the
     * same.
     */
    public static Function1 lambdaFactory$(ConversationSystemVaultManager vaultManager) {
        return new InternalConversationMessageManagerLambda76(vaultManager);
    }
}
