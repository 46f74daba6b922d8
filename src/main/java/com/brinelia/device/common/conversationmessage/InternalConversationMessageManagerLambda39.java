/*
 * Func1 that looks up each emitted VaultItemRef through the ConversationMessageSystemVaultManager
 * supplied at creation. Its input type matches the output of the header-to-ref Func1 in this
 * package.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.ConversationMessageSystemVaultManager;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda39 implements Func1 {
    private final ConversationMessageSystemVaultManager manager;

    private InternalConversationMessageManagerLambda39(final ConversationMessageSystemVaultManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(final Object o) {
        // Whatever get returns is handed back as is, and a non-ref element fails the cast with
        // ClassCastException.
        return manager.get((VaultItemRef)o);
    }

    public static Func1 lambdaFactory$(final ConversationMessageSystemVaultManager manager) {
        return new InternalConversationMessageManagerLambda39(manager);
    }
}
