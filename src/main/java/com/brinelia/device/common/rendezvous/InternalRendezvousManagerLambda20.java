/*
 * Stateless rx Func1 that casts each argument to VaultItem and returns
 * RendezvousConverter.toRendezvousDescriptor of it, so vault items become descriptors.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda20 implements Func1 {

    /**
     * No fields, so lambdaFactory$ always hands back this one instance.
     */
    private static final InternalRendezvousManagerLambda20 instance = new InternalRendezvousManagerLambda20();

    private InternalRendezvousManagerLambda20() {
    }

    @Override
    public Object call(final Object vaultItem) {
        return RendezvousConverter.toRendezvousDescriptor((VaultItem) vaultItem);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
