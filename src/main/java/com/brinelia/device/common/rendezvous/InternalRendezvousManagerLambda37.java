/*
 * Maps each vault item to a rendezvous descriptor through RendezvousConverter, as a stateless
 * Func1 for RxJava operators.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.VaultItem;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda37 implements Func1 {
    private final static InternalRendezvousManagerLambda37 instance = new InternalRendezvousManagerLambda37();

    private InternalRendezvousManagerLambda37() {}

    @Override
    public Object call(final Object item) {
        // Input that is not a VaultItem fails the cast with a ClassCastException.
        return RendezvousConverter.toRendezvousDesc((VaultItem) item);
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }
}
