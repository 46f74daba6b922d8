/*
 * Binds one InternalRendezvousManager to an rx Func1 whose call casts its argument to Pair and
 * returns that manager's _lambda$activate$176 result.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda29 implements Func1 {

    private final InternalRendezvousManager manager;

    /**
     * Private, so instances exist only through lambdaFactory$, which allocates a new one for each
     * manager passed.
     */
    private InternalRendezvousManagerLambda29(final InternalRendezvousManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(final Object pair) {
        return this.manager._lambda$activate$176((Pair) pair);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final InternalRendezvousManager manager) {
        return new InternalRendezvousManagerLambda29(manager);
    }
}
