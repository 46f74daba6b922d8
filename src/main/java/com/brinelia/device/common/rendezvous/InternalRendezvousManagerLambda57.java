/*
 * Stateless Func1 that maps a VaultItem to its rendezvous descriptor through RendezvousConverter.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda57 implements Func1
{
    /**
     * Every lambdaFactory$ call returns this shared singleton, since the function keeps no state.
     */
    private final static InternalRendezvousManagerLambda57 instance = new InternalRendezvousManagerLambda57();

    private InternalRendezvousManagerLambda57() {}

    @Override
    public Object call(final Object item) {
        return RendezvousConverter.toRendezvousDesc((VaultItem) item);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
