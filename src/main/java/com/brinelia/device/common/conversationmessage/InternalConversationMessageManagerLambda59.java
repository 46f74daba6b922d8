/*
 * Wraps a ConversationMessageSystemVaultManager as an RxJava Func1. An operator that invokes call
 * with a vault item stores that item through put and receives put's result.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.vault.ConversationMessageSystemVaultManager;

import rx.functions.Func1;

final class InternalConversationMessageManagerLambda59 implements Func1 {

    private final ConversationMessageSystemVaultManager manager;

    private InternalConversationMessageManagerLambda59(final ConversationMessageSystemVaultManager manager) {
        this.manager = manager;
    }

    private static Func1 get$Lambda(final ConversationMessageSystemVaultManager manager) {
        return new InternalConversationMessageManagerLambda59(manager);
    }

    @Override
    public Object call(final Object vaultItem) {
        // A non-VaultItem argument fails the cast with ClassCastException, so put never runs.
        return manager.put((VaultItem) vaultItem);
    }

    /**
     * Each call builds a new instance bound to the given manager, because the function carries
     * that manager as state.
     */
    public static Func1 lambdaFactory$(final ConversationMessageSystemVaultManager manager) {
        return new InternalConversationMessageManagerLambda59(manager);
    }
}
