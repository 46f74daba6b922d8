/*
 * Stateless rx Func1 that casts each argument to Pair and returns the static
 * InternalRendezvousManager._lambda$activate$172 result for it.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda26 implements Func1 {

    /**
     * No fields means one shared instance is enough, and lambdaFactory$ returns this object every
     * time.
     */
    private static final InternalRendezvousManagerLambda26 instance = new InternalRendezvousManagerLambda26();

    private InternalRendezvousManagerLambda26() {
    }

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager._lambda$activate$172((Pair) pair);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
