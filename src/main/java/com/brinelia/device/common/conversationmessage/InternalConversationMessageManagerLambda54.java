/*
 * Adapts a ConversationMessageSystemVaultManager to the Function1 interface. Applying the function
 * to a vault item stores that item through the manager's put and returns what put returns.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.vault.ConversationMessageSystemVaultManager;

final class InternalConversationMessageManagerLambda54 implements Function1 {

    /**
     * Set once at construction, so every apply call on this instance goes to the same manager.
     */
    private final ConversationMessageSystemVaultManager manager;

    private InternalConversationMessageManagerLambda54(final ConversationMessageSystemVaultManager manager) {
        this.manager = manager;
    }

    private static Function1 get$Lambda(final ConversationMessageSystemVaultManager manager) {
        return new InternalConversationMessageManagerLambda54(manager);
    }

    @Override
    public Object apply(final Object vaultItem) {
        // The argument must be a VaultItem; any other type throws ClassCastException before put is
        // reached.
        return manager.put((VaultItem) vaultItem);
    }

    public static Function1 lambdaFactory$(final ConversationMessageSystemVaultManager manager) {
        return new InternalConversationMessageManagerLambda54(manager);
    }
}
