/*
 * Turns a RendezvousSystemVaultManager lookup into an rx Func1: call casts its argument to
 * VaultItemRef and returns that manager's get result for the reference.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.vault.RendezvousSystemVaultManager;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda31 implements Func1 {

    /**
     * The vault manager that all lookups through this instance go to, fixed at construction.
     */
    private final RendezvousSystemVaultManager manager;

    private InternalRendezvousManagerLambda31(final RendezvousSystemVaultManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(final Object ref) {
        // A non-VaultItemRef argument throws ClassCastException before the manager is called.
        return this.manager.get((VaultItemRef) ref);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final RendezvousSystemVaultManager manager) {
        return new InternalRendezvousManagerLambda31(manager);
    }
}
