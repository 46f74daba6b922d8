/*
 * Stateless Func1 that converts a VaultItem to a rendezvous descriptor through
 * RendezvousConverter, with the same body as the other item-to-descriptor adapters in this
 * package.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda52 implements Func1
{
    private final static InternalRendezvousManagerLambda52 instance = new InternalRendezvousManagerLambda52();

    private InternalRendezvousManagerLambda52() {}

    @Override
    public Object call(final Object item) {
        return RendezvousConverter.toRendezvousDesc((VaultItem) item);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
