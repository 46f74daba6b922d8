/*
 * Stateless Func1 that takes the vault item reference from a VaultItemHeader, turning a stream of
 * headers into a stream of references.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.vault.VaultItemHeader;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda50 implements Func1
{
    /**
     * A single shared instance is enough, since the function holds no state.
     */
    private final static InternalRendezvousManagerLambda50 instance = new InternalRendezvousManagerLambda50();

    private InternalRendezvousManagerLambda50() {}

    @Override
    public Object call(final Object header) {
        return ((VaultItemHeader) header).getVaultItemRef();
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
