/*
 * Binds one InternalRendezvousManager to an rx Func1, so call casts its argument to Quadruple and
 * returns that manager's _lambda$create$155 result unchanged.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Quadruple;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda12 implements Func1 {

    private final InternalRendezvousManager manager;

    /**
     * Private, so instances come only from lambdaFactory$, which builds a new one per call instead
     * of sharing.
     */
    private InternalRendezvousManagerLambda12(final InternalRendezvousManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(final Object args) {
        return this.manager._lambda$create$155((Quadruple) args);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final InternalRendezvousManager manager) {
        return new InternalRendezvousManagerLambda12(manager);
    }
}
