/*
 * Binds an InternalRendezvousManager to an rx Func1 that casts each incoming object to
 * RendezvousDescriptor and returns the manager's _lambda$create$157 result for it.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.RendezvousDescriptor;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda14 implements Func1 {

    private final InternalRendezvousManager manager;

    private InternalRendezvousManagerLambda14(final InternalRendezvousManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(final Object descriptor) {
        return this.manager._lambda$create$157((RendezvousDescriptor) descriptor);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final InternalRendezvousManager manager) {
        // Every factory call creates a fresh wrapper tied to the given manager; no instance is
        // shared.
        return new InternalRendezvousManagerLambda14(manager);
    }
}
