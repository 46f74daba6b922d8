/*
 * Ties one InternalRendezvousManager to an rx Func1 whose call casts its argument to Pair and
 * returns that manager's _lambda$create$160 result.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda16 implements Func1 {

    private final InternalRendezvousManager manager;

    /**
     * Private, so the only way to get an instance is lambdaFactory$, which makes a new one for
     * each manager passed.
     */
    private InternalRendezvousManagerLambda16(final InternalRendezvousManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call(final Object pair) {
        return this.manager._lambda$create$160((Pair) pair);
    }

    /**
     * Factory
     */
    public static Func1 lambdaFactory$(final InternalRendezvousManager manager) {
        return new InternalRendezvousManagerLambda16(manager);
    }
}
