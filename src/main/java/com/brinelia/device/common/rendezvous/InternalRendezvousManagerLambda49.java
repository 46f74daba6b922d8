/*
 * Func1 that stores each incoming vault item through the captured ConversationSystemVaultManager
 * and emits whatever its put call returns, for use inside an RxJava chain.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.VaultItem;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda49 implements Func1 {
    private final ConversationSystemVaultManager manager;

    private InternalRendezvousManagerLambda49(final ConversationSystemVaultManager manager) {
        this.manager = manager;
    }

    private static Func1 get$Lambda(final ConversationSystemVaultManager manager) {
        return new InternalRendezvousManagerLambda49(manager);
    }

    @Override
    public Object call(final Object item) {
        // An element that is not a VaultItem fails the cast with a ClassCastException before put
        // runs.
        return manager.put((VaultItem) item);
    }

    public static Func1 lambdaFactory$(final ConversationSystemVaultManager manager) {
        return new InternalRendezvousManagerLambda49(manager);
    }
}
