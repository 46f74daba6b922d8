/*
 * Func1 that resolves each VaultItemRef through the captured RendezvousSystemVaultManager and
 * emits the result of its get call.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.RendezvousSystemVaultManager;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda51 implements Func1
{
    private final RendezvousSystemVaultManager manager;

    private InternalRendezvousManagerLambda51(final RendezvousSystemVaultManager manager) {
        this.manager = manager;
    }

    private static Func1 get$Lambda(final RendezvousSystemVaultManager manager) {
        return new InternalRendezvousManagerLambda51(manager);
    }

    @Override
    public Object call(final Object ref) {
        return manager.get((VaultItemRef) ref);
    }

    /**
     * Returns a fresh instance on each call, each bound to the manager passed in and holding that
     * manager for the life of the function.
     */
    public static Func1 lambdaFactory$(final RendezvousSystemVaultManager manager) {
        return new InternalRendezvousManagerLambda51(manager);
    }
}
