/*
 * Stateless rx Func1 that casts each argument to Pair and returns the static
 * InternalRendezvousManager._lambda$activate$167 result.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.device.common.utils.Pair;

import rx.functions.Func1;

final class InternalRendezvousManagerLambda23 implements Func1 {

    /**
     * The class holds no state, so this single shared instance is what lambdaFactory$ returns on
     * every call.
     */
    private static final InternalRendezvousManagerLambda23 instance = new InternalRendezvousManagerLambda23();

    private InternalRendezvousManagerLambda23() {
    }

    @Override
    public Object call(final Object pair) {
        return InternalRendezvousManager._lambda$activate$167((Pair) pair);
    }

    /**
     * Returns the shared instance
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }
}
