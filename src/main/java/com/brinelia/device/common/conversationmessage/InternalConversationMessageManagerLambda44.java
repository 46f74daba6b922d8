/*
 * Func1 that resolves each emitted VaultItemRef through the ConversationSystemVaultManager given
 * at creation, returning whatever its get method produces.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda44 implements Func1 {
    private final ConversationSystemVaultManager manager;

    private InternalConversationMessageManagerLambda44(final ConversationSystemVaultManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(final Object o) {
        // A non-ref element fails with ClassCastException. The lookup always goes to the one
        // manager captured at construction.
        return manager.get((VaultItemRef)o);
    }

    public static Func1 lambdaFactory$(final ConversationSystemVaultManager manager) {
        return new InternalConversationMessageManagerLambda44(manager);
    }
}
