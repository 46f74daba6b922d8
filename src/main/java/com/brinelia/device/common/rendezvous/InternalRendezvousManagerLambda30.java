/*
 * Stateless rx Func1 that casts each argument to Pair and returns the static
 * InternalRendezvousManager._lambda$activate$177 result for it.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda30 implements Func1 {

    /**
     * A single shared instance suffices since the class keeps no state; lambdaFactory$ returns
     * this same object on every call.
     */
    private static final InternalRendezvousManagerLambda30 instance = new InternalRendezvousManagerLambda30();

    private InternalRendezvousManagerLambda30() {
    }

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager._lambda$activate$177((Pair) pair);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
